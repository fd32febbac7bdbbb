/*
 * Holds the callback codes for online speech synthesis (4000 result, 4001 error), which
 * TVSCallBack routes to its online thread, and declares the native calls that start and cancel
 * synthesis.
 */
package com.tencent.ai.sdk.jni;

public class TtsOnlineInterface {

    public static final int AISDK_CMD_TTS_RESULT = 4000;
    public static final int AISDK_CMD_TTS_ERROR = AISDK_CMD_TTS_RESULT + 1;
    public static final int AISDK_RESULT_CODE_TTS_DATA = 0; /* 并非最后一个 tts 数据块 */
    public static final int AISDK_RESULT_CODE_TTS_LAST_DATA = 1;  /* 最后一个 tts 数据块 */

    public static boolean cmd(int cmd) {
        return cmd == AISDK_CMD_TTS_RESULT || cmd == AISDK_CMD_TTS_ERROR;
    }

    public native int aisdkText2Speech(String userId, String text);

    public native int aisdkCancelText2Speech();
}
