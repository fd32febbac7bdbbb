/*
 * Integer keys for online speech recognition settings, numbered from 6000 within the 6000–6999
 * range, plus flag bits for recognize requests.
 */
package com.tencent.ai.sdk.settings;

public class VoiceConfig {
    //#################################在线语音###############################
    private static final int AISDK_CONFIG_VOICE_ONLINE_BEGIN                = 6000;
    // 动态设置语音在线超时时间
    public static final int AISDK_CONFIG_VOICE_ONLINE_TIMEOUT   = AISDK_CONFIG_VOICE_ONLINE_BEGIN + 1;

    public static final int AISDK_CONFIG_VOICE_ONLINE_ENABLE_CLOUDVAD            = 6003;  // 开启/关闭后端寻边点,1:开启，0：关闭
    public static final int AISDK_CONFIG_VOICE_ONLINE_ENABLE_CALCULATE_VOLUME     = 6004;  // 是否需要计算音量，1：计算，0：不计算
    public static final int AISDK_CONFIG_VOICE_VAD_SILENT_MAX                              = 6005;  // 设置静音断句时间门限(ms)
    public static final int AISDK_CONFIG_VOICE_ONLINE_LANGUAGE_TYPE                          = 6006;  // 在线ASR语言类型
    public static final int AISDK_CONFIG_VOICE_ONLINE_SAVE_SPEECH                = 6007;  // fsm内部调试接口，开启后虽能保存pcm录音文件
    public static final int AISDK_CONFIG_VOICE_ONLINE_SIL_TIMEOUT                             = 6008; // 静音超时(ms),即用户说话前静音多长时间后超时
    public static final int AISDK_CONFIG_VOICE_ONLINE_SIL_TIME             = 6009; // 后端判停结束时的最长静音时间(静音超过那么多，就停止录音）
    public static final int AISDK_CONFIG_VOICE_ONLINE_USER_LOCAL_VAD                             = 6010; // 使用本地（精细化）vad
    public static final int AISDK_CONFIG_VOICE_ONLINE_AUDIO_PACKET_SIZE            = 6011; // 上传音频分片大小（byte）
    public static final int AISDK_CONFIG_VOICE_ENV_TYPE                         = 6012; // 用于设置精细化所在地图环境
    public static final int AISDK_CONFIG_VOICE_ONLINE_IGNORE_WAKEUP_WHEN_RECO = 6013; // 在录音的过程中，是否忽略连续唤醒，1：忽略，0：终止忽略
    public static final int AISDK_CONFIG_VOICE_ONLINE_INPUT_ENCODED_DATA       = 6014; // 已经编码的数据


    private static final int AISDK_CONFIG_VOICE_ONLINE_END                            = 6999;

    //###################### 在线语音flag标识 ###############################
    public static final int AISDK_FLAG_ONLINE_RECO_FULL_MODE                            = 0x01; //全双工recognize请求
    public static final int AISDK_FLAG_ONLINE_RECO_MANUAL_MODE                             = 0x02; //手动模式，user_local_vad为false时需要此flag配合使用，此后端判停无效

    /**
     * These context bits differ from SemanticConfig's flags of the same name: clearing the
     * previous session is 0x04 here but 0x01 there, so the two sets must not be mixed.
     */
    public static final int AISDK_FLAG_ONLINE_SEMANTIC_CLEAR_PREV_SESSION  = 0x04; //清上下文模式

    /**
     * Likewise, ending the current session is 0x08 here but 0x02 in SemanticConfig.
     */
    public static final int AISDK_FLAG_ONLINE_SEMANTIC_EXIT_CUR_SESSION      = 0x08; //清对话保持模式
}
