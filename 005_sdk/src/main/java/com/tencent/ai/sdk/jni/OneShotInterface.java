/*
 * Declares the native one-shot calls: init with a temporary app key and QUA, start with a sign or
 * for online voice-to-text, feed audio, cancel and stop. The static cmd check tells whether a
 * callback command is one of the two one-shot codes, 13000 or 13001.
 */
package com.tencent.ai.sdk.jni;

/**
 * OneShot底层接口
 */
public class OneShotInterface {
    public static int AISDK_CMD_ONE_SHOT_START = 13000;

    public static int AISDK_CMD_ONE_SHOT_STOP = AISDK_CMD_ONE_SHOT_START + 1;

    public static boolean cmd(int cmd) {
        return (cmd == AISDK_CMD_ONE_SHOT_START) || (cmd == AISDK_CMD_ONE_SHOT_STOP);
    }

    public native int aisdkInitOneShot(String tempAppKey, String qua);

    public native int aisdkStartOneShot(String sign, int timeout);

    public native int aisdkStartOneShotOnlineVoice2Text(int timeout);

    public native int aisdkInputOneShotAudioData(byte[] voidData, int datalen);

    public native int aisdkCancelOneShot(boolean voiceBack);

    public native int aisdkStopOneShot();
}
