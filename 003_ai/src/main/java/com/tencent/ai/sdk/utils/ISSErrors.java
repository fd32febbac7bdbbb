/*
 * Integer status codes in separate numeric bands: 200xx for interface call failures, 210xx for TTS
 * player states, 0 for success, negative and 1 to 10 for general failures, and 10xxx for call and
 * parameter errors. Callers should compare against the named constants, not ranges, because a
 * success value sits among the 2xxxx codes.
 */
package com.tencent.ai.sdk.utils;

public interface ISSErrors {
	// 接口调用异常类错误码
	public static final int INVALID_SESSION = 20000; 	// 无效的session
	public static final int REMOTE_EXCEPTION = 20001;	// RemoteException导致的Error
	public static final int BIND_FAILED = 20002;		// 绑定service失败
	/**
	 * Although declared among the interface errors, 21000 marks TTS player success, as opposed to
	 * 21004 and 21005.
	 */
	public static final int TTS_PLAYER_SUCCESS = 21000;
	public static final int TTS_PLAYER_UNINIT = 21004;
	public static final int TTS_PLAYER_INITED_NOTSTART = 21005;
		
	// ISS返回错误码
    public static final int ISS_SUCCESS = 0;
	public static final int ISS_ERROR_FAIL = -1; 				// 失败
	public static final int ISS_ERROR_EXCEPTION = -2; 			// 失败
	public static final int ISS_ERROR_INVALID_CALL = 10000; 	// 无效调用
	public static final int ISS_ERROR_INVALID_JSON_FMT = 10001; 		// JSON格式错误
	public static final int ISS_ERROR_INVALID_JSON_INFO = 10002; 	// JSON配置信息错误
	public static final int ISS_ERROR_OUT_OF_MEMORY = 10101; 		// 内存不足
	public static final int ISS_ERROR_FILE_NOT_FOUND = 10102; 		// 未找到文件
	public static final int ISS_ERROR_INIT_SDCARD_UNAVAILABLE = 10103; 	// SDCard不可用
	public static final int ISS_ERROR_ACCESS = 10105; 				// 拒绝访问
	public static final int ISS_ERROR_INVALID_PARA = 10106; 		// 无效参数
	public static final int ISS_ERROR_NOT_INIT = 10111; 			// 未经初始化
	public static final int ISS_ERROR_ALREADY_EXIST = 10121; 		// 已经存在(重复调用)
	public static final int ISS_ERROR_MSG_PARAM_ERROR = 10303; 	// 调用API与所需参数不相符
	/**
	 * Codes 1 to 10 form a second, smaller set beside the 10xxx codes, e.g.
	 * ISS_ERROR_NOT_INITIALIZED is 2 while ISS_ERROR_NOT_INIT is 10111.
	 */
	public static final int ISS_ERROR_UNKNOWN_ERROR = 1; 		// 未知错误
	public static final int ISS_ERROR_NOT_INITIALIZED = 2; 	// SDK尚未初始化，没有及时调用initialize接口通知SDK初始化
	public static final int ISS_ERROR_INTERNAL_ERROR = 3;	// SDK在初始化或者运行过程中由于内存申请问题等导致的内部错误
	public static final int ISS_ERROR_NO_VOICE_RESULT = 4; // 未识别到语音结果，类似用户说了一段静音
	public static final int ISS_ERROR_NETWORK_FAIL = 5; // 搜索或者识别过程中网络通信失败
	public static final int ISS_ERROR_NETWORK_RESPONSE_FAIL = 6; // 网络正常，但服务器在规定时间内返回失败
	public static final int ISS_ERROR_NETWORK_TIMEOUT = 7; // 搜索或者识别过程中网络通信超时
	public static final int ISS_ERROR_COMMON_PARAM_INVALID = 9; // 参数设置错误（控件或API接口，一般为内部的参数设置错误）
	public static final int ISS_ERROR_COMMOM_SERVICE_RESP = 10;
	public static final int ISS_ERROR_SERVICE_ERROR = 10304;//服务异常
}
