/*
 * Holds one piece of extension content for the native SDK: a data type code from the E_AIDATATYPE
 * constants plus either a text or a binary payload. Which payload is set depends on the
 * constructor used, and the other stays null.
 */
package com.tencent.ai.sdk.jni;

public class AISDKExtContent {
	public static final int E_AIDATATYPE_TEXT = 1;		// 文本
	public static final int E_AIDATATYPE_IMAGE = 2;		// 图片
	public static final int E_AIDATATYPE_VOICE = 3;		// 语音
	public static final int E_AIDATATYPE_VIDEO = 4;		// 视频
	
	public int dataType;		 // 扩展内容数据类型
	public String text;		// 文本内容
	public byte[] data;		// 二进制内容
	
	public AISDKExtContent(int type, String text) {
		this.dataType = type;
		this.text = text;
	}
	
	public AISDKExtContent(int type, byte[] data) {
		this.dataType = type;
		this.data = data;
	}
	
	public int getDataType() {
		return dataType;
	}
	public String getText() {
		return text;
	}
	public byte[] getData() {
		return data;
	}
}
