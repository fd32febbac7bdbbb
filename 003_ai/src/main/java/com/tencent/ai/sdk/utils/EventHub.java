/*
 * Integer event codes numbered consecutively from 0x00 to 0x10, each value distinct, so a new code
 * must take an unused value such as 0x11 to avoid clashing with an existing event.
 */
package com.tencent.ai.sdk.utils;

public class EventHub {
	public static final int DOBBY_EVENT_ON_SEMANTIC_START = 0x00000000;	//	听见说话
	public static final int DOBBY_EVENT_ON_SEMANTIC_END = 0x00000001;	//  说话结束
	public static final int DOBBY_EVENT_ANALYS_END = 0x00000002;		//	分析说话
	public static final int DOBBY_SEMANTIC_SERVER = 0x00000003;       //  Seman的server错误
	public static final int DOBBY_SEMANTIC_SERVER_WITH_SLOT = 0x00000004;	// 将slot数据回给app
	public static final int DOBBY_EVENT_SEMANTIC_RESULT = 0x00000005;  //  返回语义结果
	public static final int DOBBY_EVENT_SERVICE_RESULT = 0x00000006;   //  返回业务结果
	public static final int DOBBY_EVENT_SERVICE_REQUEST = 0x00000007;  //  发起业务请求
	public static final int DOBBY_EVENT_SERVICE_OTHER = 0x00000008;	   //  发送其它数据给服务(包括client端播报)
	public static final int DOBBY_EVENT_SEND_VOICE = 0x00000009;	   //  发送录音数据
	public static final int VOICE_MVW_ANALYZE = 0x0000000A;	//  mvw 唤醒 
	public static final int VOICE_VOLUMN_CHANGE = 0x0000000B;
	public static final int VOICE_SEND_MUSIC = 0x0000000C;  //音乐
	public static final int VOICE_SEND_FM = 0x0000000D;	//FM
	public static final int TSR_VOICE_BOTH_TIMEOUT = 0x0000000E;	//tsr返回语音重复回答用户
	public static final int TSR_SEMANTIC_BOTH_TIMEOUT = 0x0000000F;	//tsr返回语音，同时返回语义同一个类型时处理
	public static final int SEMANTIC_SEND_EX = 0x00000010;
}
