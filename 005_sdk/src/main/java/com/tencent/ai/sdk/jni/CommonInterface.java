/*
 * Gathers the result codes, configuration keys and configuration values of the native jtaisdk SDK,
 * and declares its general native calls: callback registration, init, QUA, channel, response
 * version, config get and set, release, version and device info. Configuration values are strings,
 * so each *_VALUE_* constant is the string form of a code meant for aisdkSetConfig with the
 * matching key. The library is loaded once in a static block, and isLoadSuccess reports whether
 * that load succeeded.
 */
package com.tencent.ai.sdk.jni;

import com.tencent.ai.sdk.utils.LibraryUtils;

public class CommonInterface {
    /**
     * Result codes for the native calls; 0 means success and the others name the kind of failure.
     */
    public static final int AISDK_RESULT_OK = 0;/*!< 请求成功 */

    public static final int AISDK_ERROR_COMMON_UNKNOWN_ERROR = 1; /*!< 未知错误 */

    // 语音识别
    public static final int AISDK_ERROR_COMMON_NOT_INITIALIZED = 2;/*!< 尚未完成初始化 */
    public static final int AISDK_ERROR_COMMON_INTERNAL_ERROR = 3;/*!< 系统内部错误 */
    public static final int AISDK_ERROR_COMMON_VOICE_TIMEOUT = 4;/*!< 语音超时 */

    // 网络相关错误
    public static final int AISDK_ERROR_COMMON_NETWORK_FAIL = 5;/*!< 发标失败 */
    public static final int AISDK_ERROR_COMMON_NETWORK_RESPONSE_FAIL = 6;/*!< 网络回包出错 */
    public static final int AISDK_ERROR_COMMON_NETWORK_TIMEOUT = 7;/*!< 网络请求超时 */

    // 其他错误
    public static final int AISDK_ERROR_COMMON_PARAM_INVALID = 9;/*!< 参数错误 */
    public static final int AISDK_ERROR_COMMOM_SERVICE_RESP = 10;
    public static final int AISDK_ERROR_COMMON_BAD_PERFORMANCE = 11;/*!< 设备性能不足 */
    public static final int AISDK_ERROR_COMMON_APPKEY_NOT_SET = 12;
    /**
     * Config keys sit between this begin marker (0) and AISDK_CONFIG_COMMON_END (999); both
     * isAiConfig overloads also accept the begin value 0 itself as a key.
     */
    public static final int AISDK_CONFIG_COMMON_BEGIN = 0;

    public static final int AISDK_CONFIG_ENV_TYPE = 1;
    public static final int AISDK_CONFIG_TTS_TYPE = 2;
    public static final int AISDK_CONFIG_AUDIO_FORMAT = 3;
    public static final int AISDK_CONFIG_REQ_TIMEOUT = 4; // 网络请求超时时间
    public static final int AISDK_CONFIG_VAD_RATION = 5; // VAD音量统计次数
    public static final int AISDK_CONFIG_LOG_LEVEL = 6;
    public static final int AISDK_CONFIG_VOICE_ENGINE = 7;
    public static final int AISDK_CONFIG_TTS_ENGINE = 8;
    public static final int AISDK_CONFIG_LBS_DATA = 9; // LBS数据
    public static final int AISDK_CONFIG_ASR_DOMAIN = 10; // 语音识别领域
    public static final int AISDK_CONFIG_CHAT_BOT = 11;
    public static final int AISDK_CONFIG_APP_KEY_AND_TOKEN = 12;
    public static final int AISDK_CONFIG_LOG_SYNC = 14;
    public static final int AISDK_CONFIG_GUID = 15;
    public static final int AISDK_CONFIG_QUA = 16;
    public static final int AISDK_CONFIG_LOG_TIME_FORMAT = 17;
    public static final int AISDK_CONFIG_NETWORK_TYPE = 18;
    public static final int AISDK_CONFIG_NETWORK_STATUS = 19;
    public static final int AISDK_CONFIG_CHANNEL_ID = 20;
    public static final int AISDK_CONFIG_RSP_VERSION = 21;
    public static final int AISDK_CONFIG_LOG_MAX_SIZE = 22; // 日志的最大大小

    public static final int AISDK_CONFIG_COMMON_END = 999;

    public static final String AISDK_CONFIG_VALUE_ENABLE = "1";
    public static final String AISDK_CONFIG_VALUE_DISABLE = "0";

    public static final String AISDK_CONFIG_VALUE_ENV_TYPE_FORMAL = "0";
    public static final String AISDK_CONFIG_VALUE_ENV_TYPE_TEST = "1";

    public static final String AISDK_CONFIG_VALUE_TTS_TYPE_MP3 = "0";
    public static final String AISDK_CONFIG_VALUE_TTS_TYPE_WAV = "1";
    public static final String AISDK_CONFIG_VALUE_TTS_TYPE_AMR = "2";

    /**
     * Log level strings rise with verbosity, from "1" for NONE up to "5" for DEBUG.
     */
    public static final String AISDK_CONFIG_VALUE_LOG_LEVEL_DEBUG = "5";
    public static final String AISDK_CONFIG_VALUE_LOG_LEVEL_INFO = "4";
    public static final String AISDK_CONFIG_VALUE_LOG_LEVEL_WARN = "3";
    public static final String AISDK_CONFIG_VALUE_LOG_LEVEL_ERROR = "2";
    public static final String AISDK_CONFIG_VALUE_LOG_LEVEL_NONE = "1";

    public static final String AISDK_CONFIG_VALUE_WIFI = "0";
    public static final String AISDK_CONFIG_VALUE_APN_CMWAP = "1";
    public static final String AISDK_CONFIG_VALUE_APN_CMNET = "2";
    public static final String AISDK_CONFIG_VALUE_APN_UNWAP = "3";
    public static final String AISDK_CONFIG_VALUE_APN_UNNET = "4";
    public static final String AISDK_CONFIG_VALUE_APN_CTWAP = "5";
    public static final String AISDK_CONFIG_VALUE_APN_CTNET = "6";
    public static final String AISDK_CONFIG_VALUE_APN_3GWAP = "7";
    public static final String AISDK_CONFIG_VALUE_APN_3GNET = "8";

    public static final String AISDK_CONFIG_VALUE_AIVOICEENGINETYPE_NONE = "0"; /*!< none */
    public static final String AISDK_CONFIG_VALUE_AIVOICEENGINETYPE_BAIDU = "1";/*!< 百度  */
    public static final String AISDK_CONFIG_VALUE_AIVOICEENGINETYPE_WX = "2";/*!< 微信 */
    public static final String AISDK_CONFIG_VALUE_AIVOICEENGINETYPE_IFLY = "3"; /*!< 讯飞  */
    public static final String AISDK_CONFIG_VALUE_AIVOICEENGINETYPE_YIYA = "4";/*!< 易蚜 */
    public static final String AISDK_CONFIG_VALUE_AIVOICEENGINETYPE_BETA = "5"; /*!< 内测 */

    /**
     * Message "what" value under which JNI callback data is posted;
     * OneShotListenerKey.handleMessage uses it to tell a TVSCallBack.MsgData message apart from an
     * audio packet message, which has what 10.
     */
    public static final int AISDK_CALLBACK_MSGID = -999;

    /**
     * Compares the key with the decimal string of each accepted constant, so only exact forms
     * match: "1" is accepted but " 1" and "01" are not, and a null key returns false. Accepted
     * keys are 0 through 8 and the ASR domain key 10.
     */
    public static boolean isAiConfig(String key) {
        return (String.valueOf(AISDK_CONFIG_COMMON_BEGIN).equals(key))
                || (String.valueOf(AISDK_CONFIG_ENV_TYPE).equals(key))
                || (String.valueOf(AISDK_CONFIG_TTS_TYPE).equals(key))
                || (String.valueOf(AISDK_CONFIG_AUDIO_FORMAT).equals(key))
                || (String.valueOf(AISDK_CONFIG_REQ_TIMEOUT).equals(key))
                || (String.valueOf(AISDK_CONFIG_VAD_RATION).equals(key))
                || (String.valueOf(AISDK_CONFIG_LOG_LEVEL).equals(key))
                || (String.valueOf(AISDK_CONFIG_VOICE_ENGINE).equals(key))
                || (String.valueOf(AISDK_CONFIG_TTS_ENGINE).equals(key))
                || (String.valueOf(AISDK_CONFIG_ASR_DOMAIN).equals(key));
    }

    /**
     * Int form of the same check, but it accepts 0 through 8 only. For example, isAiConfig("10")
     * returns true while isAiConfig(10) returns false.
     */
    public static boolean isAiConfig(int key) {
        return ((AISDK_CONFIG_COMMON_BEGIN == key) || (AISDK_CONFIG_ENV_TYPE == key)
                || (AISDK_CONFIG_TTS_TYPE == key) || (AISDK_CONFIG_AUDIO_FORMAT == key)
                || (AISDK_CONFIG_REQ_TIMEOUT == key) || (AISDK_CONFIG_VAD_RATION == key)
                || (AISDK_CONFIG_LOG_LEVEL == key) || (AISDK_CONFIG_VOICE_ENGINE == key)
                || (AISDK_CONFIG_TTS_ENGINE == key));
    }

    // 加载库
    private static boolean isLoadSuccess = false;
    static {
        // Runs once per class load, and every instance shares the result; a non-zero code from
        // loadLibrary leaves the flag false.
        isLoadSuccess = (LibraryUtils.loadLibrary("jtaisdk") == 0);
    }

    /**
     * 动态库是否加载成功
     * 
     * @return 是否
     */
    public boolean isLoadSuccess() {
        return isLoadSuccess;
    }

    /**
     * 安卓侧JNI回调设置
     * 
     * @param callback
     *            JNI回调
     * @return 0 成功；其他 失败
     */
    public native int aisdkSetCallback(TVSCallBack callback);

    /**
     * 初始化
     * 
     * @param appid
     *            appId
     * @param appkey
     *            key
     * @param authToken
     *            Token
     * @param extra
     *            扩展参数，保留
     * @return 0 成功；其他 失败
     */
    public native int aisdkInit(String appid, String appkey, String authToken, String extra);

    /**
     * Passes device and build identity strings to the native layer; it returns nothing, so there
     * is no result code to check.
     */
    public native void aisdkSetQUA(String platform, String imei, String mac, String version,
            String sdkversion, String uniqueId);

    public native int aisdkSetChannel(String channelid);

    public native int aisdkSetRspVersion(int rspversion);

    /**
     * Sets one configuration entry by its AISDK_CONFIG_* key. The value is always passed as a
     * string, numeric settings included, for example AISDK_CONFIG_VALUE_LOG_LEVEL_DEBUG for
     * AISDK_CONFIG_LOG_LEVEL.
     */
    public native int aisdkSetConfig(int key, String val);

    /**
     * Reads back a configuration entry as a string, using the same int keys that aisdkSetConfig
     * takes.
     */
    public native String aisdkGetConfig(int key);

    public native int aisdkRelease();

    public native String aisdkGetVersion();

    public native int aisdkRecvSendDeviceInfo(String deviceType, String deviceId, String userid,
            String deviceName, String devVer);

}
