/*
 * Wraps the native online speech-recognition functions. Unlike the offline wrapper, it takes its
 * load status from CommonInterface. The int methods return 10000 when that status is false. Init,
 * start, cancel and stop also catch failures from the native call, log them and return 10000. The
 * static cmd method recognizes the online command ids.
 */
package com.tencent.ai.sdk.jni;

import android.support.annotation.NonNull;

import com.tencent.ai.sdk.utils.Logger;

public class VoiceOnlineInterface {

	private final static String TAG = "VoiceOnlineInterface";

	// 判断是否为在线识别的 cmd id
	public static boolean cmd(int cmdId) {
		// Matches exactly the ids 6000 to 6014 inclusive; 6015 returns false.
		return cmdId == 6000
				|| cmdId == 6001
				|| cmdId == 6002
				|| cmdId == 6003
				|| cmdId == 6004
				|| cmdId == 6005
				|| cmdId == 6006
				|| cmdId == 6007
				|| cmdId == 6008
				|| cmdId == 6009
				|| cmdId == 6010
				|| cmdId == 6011
				|| cmdId == 6012
				|| cmdId == 6013
				|| cmdId == 6014
				;
	}

	public boolean isLoadSuccess() {
		return CommonInterface.isLoadSuccess();
	}

	public int initVad(@NonNull String vadRes) {
		if (!isLoadSuccess()) {
			return 10000;
		}
		// UnsatisfiedLinkError is an Error, not an Exception, so it needs its own catch; both
		// paths log and fall through to return 10000.
		try {
			return aisdkInitOnlineVoice2Text(vadRes);
		} catch (UnsatisfiedLinkError ex) {
			Logger.error(TAG, "cannot call native method", ex);
		} catch (Exception e) {
			Logger.error(TAG, "cannot call native method", e);
		}
		return 10000;
	}

    public int start(String sessionId, int nlpType) {
        if (!isLoadSuccess()) {
            return 10000;
        }
		try {
			return aisdkStartOnlineVoice2Text(sessionId, nlpType);
		} catch (UnsatisfiedLinkError ex) {
			Logger.error(TAG, "cannot call native method", ex);
		} catch (Exception e) {
			Logger.error(TAG, "cannot call native method", e);
		}
		return 10000;
	}

	/**
	 * Has no try block, unlike the other native calls here, so any error thrown by the native
	 * append reaches the caller.
	 */
	public int appendAudio(@NonNull byte[] audioArray, int byteLen) {
		if (!isLoadSuccess()) {
			return 10000;
		}
		return aisdkInputOnlineVoice2TextAudioData(audioArray, byteLen);
	}

	public int cancel() {
		if (!isLoadSuccess()) {
			return 10000;
		}
		try {
			return aisdkCancelOnlineVoice2Text();
		} catch (UnsatisfiedLinkError ex) {
			Logger.error(TAG, "cannot call native method", ex);
		} catch (Exception e) {
			Logger.error(TAG, "cannot call native method", e);
		}
		return 10000;
	}

	public int stop() {
		if (!isLoadSuccess()) {
			return 10000;
		}
		try {
			return aisdkStopOnlineVoice2Text();
		} catch (UnsatisfiedLinkError ex) {
			Logger.error(TAG, "cannot call native method", ex);
		} catch (Exception e) {
			Logger.error(TAG, "cannot call native method", e);
		}
		return 10000;
	}

	public int setOnlineVoiceContext(int contextType, String contextData){
		if (!isLoadSuccess()) {
			return 10000;
		}
		return  10000;
	}


	private native int aisdkInitOnlineVoice2Text(String tvsDir);
	private native int aisdkStartOnlineVoice2Text(String sessionId, int nlpType);
	private native int aisdkInputOnlineVoice2TextAudioData(byte[] audioArray, int byteLen);
	private native int aisdkCancelOnlineVoice2Text();
	private native int aisdkStopOnlineVoice2Text();

}
