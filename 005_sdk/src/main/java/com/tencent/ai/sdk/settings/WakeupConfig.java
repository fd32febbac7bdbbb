/*
 * Integer keys for wakeup settings, offset from 7000 within the 7000–7999 range: the timeout key
 * is 7001 and the speech-saving key is 7002.
 */
package com.tencent.ai.sdk.settings;

public class WakeupConfig {
    //#################################################唤醒词###############################################
    private static final int AISDK_CONFIG_WAKEUP_BEGIN                      = 7000;





    public static final int AISDK_CONFIG_WAKEUP_TIMEOUT         = AISDK_CONFIG_WAKEUP_BEGIN + 1; //   设置唤醒超时时间

    public static final int AISDK_CONFIG_WAKEUP_SAVE_SPEECH     = AISDK_CONFIG_WAKEUP_BEGIN + 2; //  fsm内部调试接口，开启后虽能保存pcm录音文件

    private static final int AISDK_CONFIG_WAKEUP_END                         = 7999;

}
