/*
 * Holds native wakeup command ids and error codes. Commands derive from the start id: result is
 * 7001, error 7002 and canceled 7003, and MvwSolution compares incoming commands with these. Error
 * codes run from 7000 to 7011 and overlap the command ids, so a number must be read as a command
 * or an error by where it comes from; 0 is the OK result code.
 */
package com.tencent.ai.sdk.atw;

public class WakeupConst {

    /**
     * 唤醒识别命令
     */
    public static int AISDK_CMD_WAKEUP_RECO_START = 7000;
    /**
     * Computed once at class initialisation, so later assignments to the start id do not move this
     * or the error id.
     */
    public static int AISDK_CMD_WAKEUP_RECO_RESULT = AISDK_CMD_WAKEUP_RECO_START + 1;
    public static int AISDK_CMD_WAKEUP_RECO_ERROR = AISDK_CMD_WAKEUP_RECO_START + 2;
    public static final int AISDK_CMD_WAKEUP_RECO_CANCELED = AISDK_CMD_WAKEUP_RECO_START + 3;

    public static final int AISDK_ERROR_WAKEUP_RECO_FAILED = 7000;
    public static final int AISDK_ERROR_WAKEUP_RECO_NOT_STARTED = 7001;
    public static final int AISDK_ERROR_WAKEUP_RECO_CREATE_HANDLE_FAILED = 7002;
    public static final int AISDK_ERROR_WAKEUP_RECO_MODULE_UNAVAILABLE = 7003;
    public static final int AISDK_ERROR_WAKEUP_RECO_CREATE_HANDLE_FAILED_DETAIL = 7004;
    public static final int AISDK_ERROR_WAKEUP_RECO_CREATE_HANDLE_FAILED_DETAIL_OTHER = 7005;
    public static final int AISDK_ERROR_WAKEUP_RECO_CREATE_HANDLE_FAILED_DETAIL_MISMATCH_MODEL_MD5 = 7006;
    public static final int AISDK_ERROR_WAKEUP_RECO_CREATE_HANDLE_FAILED_DETAIL_READ_MODEL_FAIL = 7007;
    public static final int AISDK_ERROR_WAKEUP_RECO_CREATE_HANDLE_FAILED_DETAIL_MODEL_OR_CONFIG_FILE_NOT_EXIST = 7008;
    public static final int AISDK_ERROR_WAKEUP_RECO_CREATE_HANDLE_FAILED_DETAIL_UNSUPPORTED_PCM_FORMAT = 7009;
    public static final int AISDK_ERROR_WAKEUP_RECO_CREATE_HANDLE_FAILED_DETAIL_FAIL_CREATE_DECODER = 7010;
    public static final int AISDK_ERROR_WAKEUP_RECO_FATAL = 7011;
    public static final int AISDK_RESULT_CODE_WAKEUP_OK = 0;



}
