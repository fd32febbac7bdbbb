package com.tencent.ai.sdk.utils;

/**
 * 错误码
 * 
 */
public class ResponseCode {
	
	// 初始化so错误
	public static int ERROR_CODE_INIT_SO = -101;
	
	// 初始化jni错误
	public static int ERROR_CODE_INIT_JNI = -102;
	
	// 连续说话没有获取sessionid，没有注册
	public static int ERROR_CODE_VOICE_CONTINUE_GET_SESSION = -201;
	
	// WUP异常
	public static int ERROR_CODE_WUP_EXCEPTION = -202;
}
