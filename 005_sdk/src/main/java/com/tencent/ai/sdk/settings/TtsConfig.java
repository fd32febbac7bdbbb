/*
 * Integer keys for online TTS settings in the 4000–4999 range, with a check for whether a key
 * belongs to TTS.
 */
package com.tencent.ai.sdk.settings;

public class TtsConfig {

    //#################################在线TTS###############################
    private static final int AISDK_CONFIG_TTS_ONLINE_BEGIN                   = 4000;
    public static final int AISDK_CONFIG_TTS_VOLUME = 4001;
    //用于设置精细化所在地图环境
    public static final int AISDK_CONFIG_TTS_ENV_TYPE           = 4002;


    //#################################在线TTS###############################
    // 音色，此处的值是对应的线上值，与sdk层不同
    public static int AISDK_CONFIG_TTS_ROLE   = AISDK_CONFIG_TTS_ONLINE_BEGIN + 3;
    private static int AISDK_CONFIG_TTS_ONLINE_END                           = 4999;

    /**
     * True only for 4001, 4002 and the role key, which is 4003 as initialized; other numbers in
     * the range, such as 4000, give false.
     */
    public static boolean isTTSConfig(int config) {
        if (TtsConfig.AISDK_CONFIG_TTS_ROLE == config) {
            return true;
        } else if (AISDK_CONFIG_TTS_ENV_TYPE == config) {
            return true;
        } else if (AISDK_CONFIG_TTS_VOLUME == config) {
            return true;
        }
        return  false;
    }
}
