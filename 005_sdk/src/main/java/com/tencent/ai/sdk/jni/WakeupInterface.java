/*
 * Declares the native interface for offline wake-word detection: initialize from a path, start
 * with an engine name and uid, feed audio, and cancel. Its callback codes start at 7000, and
 * TVSCallBack routes the ones cmd accepts to its online thread and the WakeupSolution listener.
 */
package com.tencent.ai.sdk.jni;

import com.tencent.ai.sdk.utils.LibraryUtils;

public class WakeupInterface {

    static {
        // The load result is not kept, so unlike the offline voice and TTS interfaces there is no
        // flag to check.
        LibraryUtils.loadLibrary("twakeup");
    }

    /**
     * These three codes are public, non-final and can be reassigned. CANCELED is computed from the
     * base once, at class initialization.
     */
    public static int AISDK_CMD_WAKEUP_RECO_START = 7000;
    public static int AISDK_CMD_WAKEUP_RECO_RESULT = AISDK_CMD_WAKEUP_RECO_START + 1;
    public static int AISDK_CMD_WAKEUP_RECO_ERROR = AISDK_CMD_WAKEUP_RECO_START + 2;
    public static final int AISDK_CMD_WAKEUP_RECO_CANCELED = AISDK_CMD_WAKEUP_RECO_START + 3;

    public static final int AISDK_ERROR_WAKEUP_RECO_FAILED = 7000;
    public static final int AISDK_ERROR_WAKEUP_RECO_NOT_STARTED = 7001;
    public static final int AISDK_ERROR_WAKEUP_RECO_CREATE_HANDLE_FAILED = 7002;
    public static final int AISDK_ERROR_WAKEUP_RECO_MODULE_UNAVAILABLE = 7003;
    private static final int AISDK_ERROR_WAKEUP_RECO_CREATE_HANDLE_FAILED_DETAIL = 7004;
    private static final int AISDK_ERROR_WAKEUP_RECO_CREATE_HANDLE_FAILED_DETAIL_OTHER = 7005;
    private static final int AISDK_ERROR_WAKEUP_RECO_CREATE_HANDLE_FAILED_DETAIL_MISMATCH_MODEL_MD5 = 7006;
    private static final int AISDK_ERROR_WAKEUP_RECO_CREATE_HANDLE_FAILED_DETAIL_READ_MODEL_FAIL = 7007;
    private static final int AISDK_ERROR_WAKEUP_RECO_CREATE_HANDLE_FAILED_DETAIL_MODEL_OR_CONFIG_FILE_NOT_EXIST = 7008;
    private static final int AISDK_ERROR_WAKEUP_RECO_CREATE_HANDLE_FAILED_DETAIL_UNSUPPORTED_PCM_FORMAT = 7009;
    private static final int AISDK_ERROR_WAKEUP_RECO_CREATE_HANDLE_FAILED_DETAIL_FAIL_CREATE_DECODER = 7010;
    private static final int AISDK_ERROR_WAKEUP_RECO_FATAL = 7011;

    private static final int AISDK_RESULT_CODE_WAKEUP_OK = 0;

    /**
     * Accepts 7000 to 7002 only. 7003 (CANCELED) returns false, so TVSCallBack neither treats it
     * as online nor sends it through the wakeup branch.
     */
    public static boolean cmd(int cmd) {
        return cmd == AISDK_CMD_WAKEUP_RECO_START || cmd == AISDK_CMD_WAKEUP_RECO_RESULT || cmd == AISDK_CMD_WAKEUP_RECO_ERROR;
    }

    public native int aisdkInitOfflineWakeup(String path);

    public native int aisdkStartOfflineWakeup(String eng_name, int uid);

    public native int aisdkInputOfflineWakeupAudioData(byte[] bytes, int len);

    public native int aisdkCancelOfflineWakeup();
}
