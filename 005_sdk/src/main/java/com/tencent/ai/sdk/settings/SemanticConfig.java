/*
 * Integer keys, flag bits and request-type codes for online semantic understanding. The keys sit
 * in the 2000–2999 range, so the environment-type key is 2001.
 */
package com.tencent.ai.sdk.settings;

/**
 * 语义理解配置
 */
public class SemanticConfig {
    //#################################在线语义###############################
    private static int AISDK_CONFIG_SEMANTIC_ONLINE_BEGIN     = 2000;
    //用于设置精细化所在地图环境,1为户外，2为景区，3为园区，4为楼宇，0为其他
    public static int AISDK_CONFIG_SEMANTIC_ENV_TYPE             = AISDK_CONFIG_SEMANTIC_ONLINE_BEGIN + 1;

    private static final int AISDK_CONFIG_SEMANTIC_ONLINE_END                 = 2999;

    //#################################在线语义：Flag标识###############################
    public static int AISDK_FLAG_SEMANTIC_CLEAR_PREV_SESSION                      = 0x01;    // 清理语义上下文
    /**
     * The flags are separate bits and can be combined with OR. For example, 0x01 | 0x08 = 0x09
     * clears the previous context and also forces session cleanup.
     */
    public static int AISDK_FLAG_SEMANTIC_EXIT_CUR_SESSION                        = 0x02;    // 结束语义session，当前语义规则会结束
    public static int AISDK_FLAG_SEMANTIC_NOT_ASR                                 = 0x04;
    public static int AISDK_FLAG_SEMANTIC_FORCE_CLEAR_SESSION                 = 0x08; //  强制清理session
    public static int AISDK_FLAG_SEMANTIC_NOT_SAVE_CURRENT_SESSION             = 0x10; // 不保存当前session

    //#################################在线语义：语义协议###############################
    public static int AISDK_SEMANTIC_REQ_TYPE_TEXT        = 0x01;    // 直接请求文本
    /**
     * Request types are plain sequential codes, not bits: 0x03 equals 0x01 | 0x02, so they cannot
     * be combined with OR.
     */
    public static int AISDK_SEMANTIC_REQ_TYPE_SEMANTIC                            = 0x02;
    public static int AISDK_SEMANTIC_REQ_TYPE_COMPLEX_SEMANTIC                    = 0x03;
    private static final int AISDK_SEMANTIC_REQ_TYPE_RESOURCE_URL                 = 0x04;   // 直接播放资源
    private static final int AISDK_SEMANTIC_REQ_TYPE_TEXT_EX                      = 0x05;
}
