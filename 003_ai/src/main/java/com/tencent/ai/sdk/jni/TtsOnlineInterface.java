package com.tencent.ai.sdk.jni;

import android.support.annotation.NonNull;

/**
 * @Desc TTS online
 */
public class TtsOnlineInterface {

    /**
     * Online TTS configuration codes lie between 4000 and 4999.
     */
    public static final int AISDK_CONFIG_TTS_ONLINE_BEGIN = 4000;
    // 音量控制
    public static final int AISDK_CONFIG_TTS_VOLUME = 4001;
    // 环境类型
    public static final int AISDK_CONFIG_TTS_ENV_TYPE = 4002;
    // 角色ID
    public static int AISDK_CONFIG_TTS_ROLE = 4003;
    // 需要设置的有效范围边界
    public static int AISDK_CONFIG_TTS_ONLINE_END = 4999;
    /**    AI CMD   **/

    public static final int AISDK_CMD_TTS_RESULT = AISDK_CONFIG_TTS_ONLINE_BEGIN;
    /**
     * The result and error commands share values with the begin marker and the volume config code,
     * 4000 and 4001; commands and config codes are told apart by context, not by value.
     */
    public static final int AISDK_CMD_TTS_ERROR = AISDK_CONFIG_TTS_ONLINE_BEGIN + 1;

    /**    TTS code  **/

    public static final int AISDK_RESULT_CODE_TTS_DATA = 0;
    public static final int AISDK_RESULT_CODE_TTS_LAST_DATA = 1;

    /**
     * Only volume, environment type and role count as TTS configuration; the begin and end markers
     * do not.
     */
    public static boolean isTTSConfig(final int code) {
        return AISDK_CONFIG_TTS_ROLE == code || AISDK_CONFIG_TTS_ENV_TYPE == code || AISDK_CONFIG_TTS_VOLUME == code;
    }

    public static boolean cmd(final int command) {
        return command == AISDK_CMD_TTS_RESULT || command == AISDK_CMD_TTS_ERROR;
    }

    public boolean isLoadSuccess() {
        // Online TTS needs plugin 5 along with the common library.
        return CommonInterface.isLoadSuccess() && CommonInterface.isPluginAvailable(CommonInterface.PLUGIN_TTS_ONLINE);
    }

    /**
     * start TTS
     * @param text text that synthesize
     * @param resId key of this synthesis
     * @return errorCode
     */
    public int text2Speech(@NonNull final String text, final String resId) {
        if (!isLoadSuccess()) {
            return 10000;
        }
        // resId is passed as a string and comes back as the callback key.
        return aisdkText2Speech(text, resId);
    }

    /**
     * stop TTS
     * @return errorCode
     */
    public int cancel() {
        if (!isLoadSuccess()) {
            return 10000;
        }
        return aisdkCancelText2Speech();
    }

    /**
     * start TTS
     * @param text text that synthesize
     * @param resId key of this synthesis
     * @return errorCode
     */
    private native int aisdkText2Speech(String text, String resId);

    /**
     * stop TTS
     * @return errorCode
     */
    private native int aisdkCancelText2Speech();
}
