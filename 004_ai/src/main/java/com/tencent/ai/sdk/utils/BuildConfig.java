package com.tencent.ai.sdk.utils;

import com.tencent.ai.sdk.control.SpeechManager;

/**
 * 编译版本
 * 设置：版本号等配置
 */
public class BuildConfig {
    /** debug模式开关 */
    public static final boolean DEBUG_MODEL = true;

    /** Android端版本号 */
    private static final String ANDROID_VERSION = "9.9.170925";

    /**
     * 获取版本
     * @return 格式: android_&lt;Android版本&gt;--linux_&lt;Linux版本&gt;
     */
    public static String getVersion() {
        StringBuilder version = new StringBuilder("android_");
        version.append(ANDROID_VERSION);
        version.append("--linux_");
        version.append(SpeechManager.getInstance().getLinuxVersion());
        return version.toString();
    }
}
