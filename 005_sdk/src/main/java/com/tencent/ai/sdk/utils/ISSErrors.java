/*
 * Groups integer result codes by source: CE codes from 20000, TTS player codes from 21000,
 * synchronous ISS results (0, -1, -2 and values in the 10000 range) and small asynchronous ISS
 * error codes. The asynchronous codes 1 to 12 reuse small values, so a number can only be read
 * correctly when its source is known.
 */
package com.tencent.ai.sdk.utils;

public interface ISSErrors {
	//**************** CE错误码 Begin ****************
	public static final int INVALID_SESSION = 20000;//无效的会话ID
	/**
	 * TvwSolution's reportError calls use 20000 for a successful and 20001 for a failed keyword
	 * update, the same numbers as these two constants.
	 */
	public static final int REMOTE_EXCEPTION = 20001;//远程调用的时候抛出异常callback
	public static final int BIND_FAILED = 20002;//无法绑定调用isservice
	//**************** CE错误码 End ****************
	
	
	//**************** Not Pius native Wrapper回调之外的错误码 ****************
	public static final int TTS_PLAYER_SUCCESS = 21000;	//成功
	public static final int TTS_PLAYER_UNINIT = 21004;	//ISS没有init
	public static final int TTS_PLAYER_INITED_NOTSTART = 21005; //初始化了，没有启动
	// **************以下是ISS的回调起始为10000**************
	public static final int ISS_SUCCESS = 0;				//成功
	public static final int ISS_ERROR_FAIL = -1;			//失败
	public static final int ISS_ERROR_EXCEPTION = -2;		//jni抛出异常
	public static final int ISS_ERROR_INVALID_CALL = 10000;	//非法的接口调用
	public static final int ISS_ERROR_INVALID_JSON_FMT = 10001;	//非法的json调用
	public static final int ISS_ERROR_INVALID_JSON_INFO = 10002;	//非法的json调用
	public static final int ISS_ERROR_OUT_OF_MEMORY = 10101;	//存储空间不足
	/**
	 * TvwSolution.initTvw returns this value for an empty resource path.
	 */
	public static final int ISS_ERROR_FILE_NOT_FOUND = 10102;	//找不到指定的文件
	public static final int ISS_ERROR_INIT_SDCARD_UNAVAILABLE = 10103;	//SD卡不可读
	public static final int ISS_ERROR_ACCESS = 10105;	//访问被拒绝
	public static final int ISS_ERROR_INVALID_PARA = 10106;	//操作句柄无效
	/**
	 * Each TvwSolution method that needs a successful initTvw returns this value until then.
	 */
	public static final int ISS_ERROR_NOT_INIT = 10111;	//iss 没有initialize
	public static final int ISS_ERROR_ALREADY_EXIST = 10121;	//已经存在
	public static final int ISS_ERROR_MSG_PARAM_ERROR = 10303;	//消息体参数错误
	// **************以下是ISS的异步回调错误码**************
	public static final int ISS_ERROR_UNKNOWN_ERROR = 1;	//未知错误
	public static final int ISS_ERROR_NOT_INITIALIZED = 2;	//未初始化
	public static final int ISS_ERROR_INTERNAL_ERROR = 3;	//内部错误
	public static final int ISS_ERROR_VOICE_TIMEOUT = 4;	//录音超时
	public static final int ISS_ERROR_NETWORK_FAIL = 5;	//联网失败
	public static final int ISS_ERROR_NETWORK_RESPONSE_FAIL = 6;	//联网错误(回包错误)
	public static final int ISS_ERROR_NETWORK_TIMEOUT = 7;	//联网超时
	public static final int ISS_ERROR_COMMON_PARAM_INVALID = 9; //输入参数错误
	public static final int ISS_ERROR_COMMOM_SERVICE_RESP = 10;  //服务错误
	public static final int ISS_ERROR_COMMON_BAD_PERFORMANCE = 11;
	public static final int ISS_ERROR_COMMON_APPKEY_NOT_SET = 12;
	/**
	 * Listed with the asynchronous codes, although its value lies in the synchronous 10000 range.
	 */
	public static final int ISS_ERROR_SERVICE_ERROR = 10304;  //服务不可用，设备不可用
}
