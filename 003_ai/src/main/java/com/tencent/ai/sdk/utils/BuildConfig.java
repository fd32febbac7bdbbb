package com.tencent.ai.sdk.utils;

import com.tencent.ai.sdk.control.SpeechManager;

/**
 * SDK编译配置信息
 *
 */
public class BuildConfig {
	
	/**
	 * DEBUG模式标志
	 */
	public final static boolean DEBUG_MODEL = true;
	
	/**
	 * SDK版本号定义
	 */
	private static final String ANDROID_VERSION = "9.9.170925";
	
	public static String getVersion() {
		return "android_" + ANDROID_VERSION + "--linux_" + SpeechManager.getInstance().getVersion();
	}
}
