/*
 * Declares the native interface for offline speech recognition. It covers loading its three
 * libraries, setup with a mode and TVSCallBack, voice-activity silence settings, start, audio
 * input, stop or cancel, dictionary management from UserInfo, and log levels. Its nine callback
 * codes, 5000 to 5008, are the ones TVSCallBack sends to the offline thread and the
 * VoiceOfflineListenerKey listener.
 */
package com.tencent.ai.sdk.jni;

import com.tencent.ai.sdk.utils.LibraryUtils;

public class VoiceOfflineInterface {

    private static boolean isLoadSuccess = false;

    static {
        isLoadSuccess = LibraryUtils.loadLibrary("tvad") == 0;
        if (isLoadSuccess) {
            isLoadSuccess = LibraryUtils.loadLibrary("sword_asr") == 0;
        }
        if (isLoadSuccess) {
            isLoadSuccess = LibraryUtils.loadLibrary("t_vof") == 0;
        }
    }

    public static final int AISDK_CMD_OFFLINE_RECO_START = 5000;
    public static final int AISDK_CMD_OFFLINE_RECO_SPEECH_START = AISDK_CMD_OFFLINE_RECO_START + 1;
    public static final int AISDK_CMD_OFFLINE_RECO_SPEECH_END = AISDK_CMD_OFFLINE_RECO_START + 2;
    public static final int AISDK_CMD_OFFLINE_RECO_RESULT = AISDK_CMD_OFFLINE_RECO_START + 3;
    public static final int AISDK_CMD_OFFLINE_RECO_INTERMEDIATE_RESULT = AISDK_CMD_OFFLINE_RECO_START + 4;
    public static final int AISDK_CMD_OFFLINE_RECO_DATA_VOLUME = AISDK_CMD_OFFLINE_RECO_START + 5;
    public static final int AISDK_CMD_OFFLINE_RECO_CANCELED = AISDK_CMD_OFFLINE_RECO_START + 6;
    public static final int AISDK_CMD_OFFLINE_RECO_TIMEOUT = AISDK_CMD_OFFLINE_RECO_START + 7;
    public static final int AISDK_CMD_OFFLINE_RECO_ERROR = AISDK_CMD_OFFLINE_RECO_START + 8;

    /**
     * These error values, 5000 to 5002, share numbers with the first three command codes, so a
     * bare number does not tell which one is meant.
     */
    private static final int SRSDK_ERROR_OFFLINE_RECO_NOT_STARTED = 5000;
    private static final int SRSDK_ERROR_OFFLINE_RECO_CREATE_HANDLE_FAILED = 5001;
    private static final int SRSDK_ERROR_OFFLINE_RECO_NOT_FIND_FAILED = 5002;

    /**
     * Accepts exactly the nine codes 5000 to 5008.
     */
    public static boolean cmd(int cmd) {
        return cmd == AISDK_CMD_OFFLINE_RECO_START || cmd == AISDK_CMD_OFFLINE_RECO_SPEECH_START || cmd == AISDK_CMD_OFFLINE_RECO_SPEECH_END
                || cmd == AISDK_CMD_OFFLINE_RECO_RESULT || cmd == AISDK_CMD_OFFLINE_RECO_INTERMEDIATE_RESULT || cmd == AISDK_CMD_OFFLINE_RECO_DATA_VOLUME
                || cmd == AISDK_CMD_OFFLINE_RECO_CANCELED || cmd == AISDK_CMD_OFFLINE_RECO_TIMEOUT || cmd == AISDK_CMD_OFFLINE_RECO_ERROR;
    }

    public boolean isLoadSuccess() {
        return isLoadSuccess;
    }

    public native int aisdkStartOfflineInitVoice(String mode, TVSCallBack cb);

    public native void aisdkStartOfflineSetVadSilTime(int vad_sil_time);

    public native void aisdkStartOfflineSetVadSilTimeout(int vad_sil_timeout);

    public native int aisdkStartOfflineStartVoice(String recordFileName, boolean needAQ, String eng_model);

    public native int aisdkStartOfflineAppendAudioData(byte[] bytes, int len);

    public native int aisdkCancelOfflineVoice2Text();

    public native int aisdkStartOfflineStopVoice();

    public native int aisdkStartOfflineCreateDict();

    public native int aisdkStartOfflineUpdateDict(String text, UserInfo userInfo);

    public native int aisdkStartOfflineSetTvwKeyWords(UserInfo userInfo);

    public native int aisdkStartOfflineReleaseDict();

    public native void aisdkSetLogLevel(String token, int level_console, int level_file);
}
