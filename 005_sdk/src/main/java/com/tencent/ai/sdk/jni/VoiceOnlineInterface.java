/*
 * Lists the callback codes for online speech recognition (6000 to 6010) and declares the native
 * calls to initialize, start with a user id and sample rate, feed audio, cancel and stop.
 * TVSCallBack uses cmd to send these codes to its online thread and then on to the OneShot or
 * SemanticOffline listener.
 */
package com.tencent.ai.sdk.jni;

public class VoiceOnlineInterface {
    public static final int AISDK_CMD_ONLINE_RECO_START = 6000;
    public static final int AISDK_CMD_ONLINE_RECO_SPEECH_START = AISDK_CMD_ONLINE_RECO_START + 1;
    public static final int AISDK_CMD_ONLINE_RECO_SPEECH_END = AISDK_CMD_ONLINE_RECO_START + 2;
    public static final int AISDK_CMD_ONLINE_RECO_RESULT = AISDK_CMD_ONLINE_RECO_START + 3;
    public static final int AISDK_CMD_ONLINE_RECO_INTERMEDIATE_RESULT = AISDK_CMD_ONLINE_RECO_START + 4;
    public static final int AISDK_CMD_ONLINE_RECO_DATA_VOLUME = AISDK_CMD_ONLINE_RECO_START + 5;
    public static final int AISDK_CMD_ONLINE_RECO_CANCELED = AISDK_CMD_ONLINE_RECO_START + 6;
    public static final int AISDK_CMD_ONLINE_RECO_TIMEOUT = AISDK_CMD_ONLINE_RECO_START + 7;
    public static final int AISDK_CMD_ONLINE_RECO_ERROR = AISDK_CMD_ONLINE_RECO_START + 8;
    /**
     * Although these two codes (6009 and 6010) are private, cmd still accepts them, so they are
     * routed like the public ones.
     */
    private static final int AISDK_CMD_ONLINE_RECO_SPEECH_TIMEOUT = AISDK_CMD_ONLINE_RECO_START + 9;
    private static final int AISDK_CMD_ONLINE_RECO_FULL_MODE_FINISHED = AISDK_CMD_ONLINE_RECO_START + 10;

    private static final int AISDK_RESULT_CODE_ONLINE_OK = 0;
    private static final int AISDK_RESULT_CODE_ONLINE_CANCELED_BY_WAKEUP = 1;

    /**
     * These error values reuse 6000 and 6001, the same numbers as the first two command codes.
     */
    public static final int AISDK_ERROR_ONLINE_RECO_NOT_STARTED = 6000;
    public static final int AISDK_ERROR_ONLINE_RECO_CREATE_HANDLE_FAILED = 6001;

    /**
     * Accepts all eleven codes from 6000 to 6010.
     */
    public static boolean cmd(int cmd) {
        return cmd == AISDK_CMD_ONLINE_RECO_START || cmd == AISDK_CMD_ONLINE_RECO_SPEECH_START || cmd == AISDK_CMD_ONLINE_RECO_SPEECH_END
                || cmd == AISDK_CMD_ONLINE_RECO_RESULT || cmd == AISDK_CMD_ONLINE_RECO_INTERMEDIATE_RESULT || cmd == AISDK_CMD_ONLINE_RECO_DATA_VOLUME
                || cmd == AISDK_CMD_ONLINE_RECO_CANCELED || cmd == AISDK_CMD_ONLINE_RECO_TIMEOUT || cmd == AISDK_CMD_ONLINE_RECO_ERROR
                || cmd == AISDK_CMD_ONLINE_RECO_SPEECH_TIMEOUT || cmd == AISDK_CMD_ONLINE_RECO_FULL_MODE_FINISHED;
    }

    public native int aisdkInitOnlineVoice2Text(String type);

    public native int aisdkStartOnlineVoice2Text(String userId, int sampleRate);

    public native int aisdkInputOnlineVoice2TextAudioData(byte[] data, int len);

    public native int aisdkCancelOnlineVoice2Text();

    public native int aisdkStopOnlineVoice2Text();
}
