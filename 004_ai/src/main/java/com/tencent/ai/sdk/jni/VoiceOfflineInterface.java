/*
 * Wraps the native offline speech-recognition functions behind plain Java methods. A static
 * initializer loads three native libraries in a fixed order and keeps one shared flag telling
 * whether all of them loaded. Each public method except the log-level call checks that flag first:
 * on failure the int methods return 10000 and the setters do nothing, and otherwise the arguments
 * go to the matching native method and its result comes back. The static cmd method tells callers
 * whether a command id belongs to this offline path.
 */
package com.tencent.ai.sdk.jni;

import android.support.annotation.NonNull;

import com.tencent.ai.sdk.utils.LibraryLoader;

public class VoiceOfflineInterface {

	private static boolean isLoadSuccess = false;

	// 判断是否为离线识别的 cmd id
	public static boolean cmd(int cmdId) {
		// Matches exactly the ids 5000 to 5008 inclusive, so 5009 or 4999 returns false.
		return cmdId == 5000
				|| cmdId == 5001
				|| cmdId == 5002
				|| cmdId == 5003
				|| cmdId == 5004
				|| cmdId == 5005
				|| cmdId == 5006
				|| cmdId == 5007
				|| cmdId == 5008
				;
	}

	static {
		// Each later library is loaded only if every earlier one returned 0, so the flag ends true
		// only when all three loads report 0.
		isLoadSuccess = LibraryLoader.loadLibrary("tvad") == 0;
		if (isLoadSuccess) {
			isLoadSuccess = LibraryLoader.loadLibrary("sword_asr")  == 0;
		}
		if (isLoadSuccess) {
			isLoadSuccess = LibraryLoader.loadLibrary("t_vof")  == 0;
		}
	}

	public VoiceOfflineInterface() {
	}

	/**
	 * Reads the static flag, so every instance reports the same load result.
	 */
	public boolean isLoadSuccess() {
		return isLoadSuccess;
	}

	/**
	 * Returns 10000 without touching native code when loading failed; the callback object is
	 * handed to native init unchanged.
	 */
	public int init(@NonNull String modePathRoot,
					@NonNull String modelPathTvw, TVSCallBack callBack) {
		if (!isLoadSuccess()) {
			return 10000;
		}
		return aisdkStartOfflineInitVoice(modePathRoot,modelPathTvw,callBack);
	}

	/**
	 * Silently ignored when the libraries did not load, so the caller gets no sign that the value
	 * was not applied.
	 */
	public void setVadSilTime(final int iVadSilTime){
		if (!isLoadSuccess()) {
			return;
		}
		aisdkStartOfflineSetVadSilTime(iVadSilTime);
	}

	public void setVadSilTimeout(final int ms){
		if (!isLoadSuccess()) {
			return;
		}
		aisdkStartOfflineSetVadSilTimeout(ms);
	}


	public int start(String sessionId, boolean pushTtsSpeak, String recoNlpTag) {
        if (!isLoadSuccess()) {
            return 10000;
        }

		return aisdkStartOfflineStartVoice(sessionId, pushTtsSpeak, recoNlpTag);
	}

	/**
	 * The array and byte count are forwarded unchanged to native code; this method does not
	 * compare them.
	 */
	public int appendAudio(@NonNull byte[] audioArray, int byteLen) {
		if (!isLoadSuccess()) {
			return 10000;
		}
		return aisdkStartOfflineAppendAudioData(audioArray, byteLen);
	}

	public int cancel() {
		if (!isLoadSuccess()) {
			return 10000;
		}
		return aisdkCancelOfflineVoice2Text();
	}

	/*
	 * 停止语音识别
	 */
	public int stop() {
		if (!isLoadSuccess()) {
			return 10000;
		}
		return aisdkStartOfflineStopVoice();
	}

	public int createDict() {
		if (!isLoadSuccess()) {
			return 10000;
		}
		return aisdkStartOfflineCreateDict();
	}

	/**
	 * Forwards the vocabulary file name and user info to native code; returns 10000 instead when
	 * loading failed.
	 */
	public int updateDict(String vocabFileName, UserInfo userInfo) {
		if (!isLoadSuccess()) {
			return 10000;
		}
		return aisdkStartOfflineUpdateDict(vocabFileName, userInfo);
	}

	public int setKeywords(UserInfo userInfo) {
		if (!isLoadSuccess()) {
			return 10000;
		}
		return aisdkStartOfflineSetTvwKeyWords(userInfo);
	}

	public int releaseDict() {
		if (!isLoadSuccess()) {
			return 10000;
		}
		return aisdkStartOfflineReleaseDict();
	}


	// 设置SDK日志级别
	public native void aisdkSetLogLevel(String szLogPath, int logLevel, int action);

	// 初始化语音识别
	private native int aisdkStartOfflineInitVoice(String modelPathRoot, String modelPathTvw,TVSCallBack callBack);
	private native void aisdkStartOfflineSetVadSilTime(final int iVadSilTime);
	private native void aisdkStartOfflineSetVadSilTimeout(final int ms);

	// 启动语音识别
	private native int aisdkStartOfflineStartVoice(String sessionId, boolean pushTtsSpeak, String nlpTag);

	// 输入语音音频数据
	private native int aisdkStartOfflineAppendAudioData(byte[] audioArray, int byteLen);

	// 取消本次语音识别
	private native int aisdkCancelOfflineVoice2Text();

	// 停止语音识别
	private native int aisdkStartOfflineStopVoice();

	// 创建离线识别字典
	private native int aisdkStartOfflineCreateDict();
	private native int aisdkStartOfflineUpdateDict(String vocabFileName, UserInfo userInfo);
	private native int aisdkStartOfflineSetTvwKeyWords(UserInfo userInfo);
	// 释放离线识别字典
	private native int aisdkStartOfflineReleaseDict();

}
