/*
 * Wraps the native offline wake-word engine: init, start, audio input, cancel, and reading the
 * version, sensitivity and score. Load status comes from CommonInterface. Each call first checks
 * that status and returns a fallback if it is false: 10000 for int calls, an empty string for the
 * version, 0f for float reads. Calls inside a try block catch only Exception, so an
 * UnsatisfiedLinkError or other Error from native code still reaches the caller. The static cmd
 * method recognizes the three wakeup command ids defined in WakeupConst.
 */
package com.tencent.ai.sdk.jni;

import android.support.annotation.NonNull;

import com.tencent.ai.sdk.atw.WakeupConst;
import com.tencent.ai.sdk.utils.Logger;

public class WakeupInterface {

	private static String TAG = "WakeupInterface";

	public static boolean cmd(int cmdId) {
		return cmdId == WakeupConst.AISDK_CMD_WAKEUP_RECO_START
				|| cmdId == WakeupConst.AISDK_CMD_WAKEUP_RECO_RESULT
				|| cmdId == WakeupConst.AISDK_CMD_WAKEUP_RECO_ERROR;
	}

	/**
	 * Static here, so callers can check the load state without an instance.
	 */
	public static boolean isLoadSuccess() {
		return CommonInterface.isLoadSuccess();
	}

	public int init(@NonNull String ftsDir) {
		if (!isLoadSuccess()) {
			return 10000;
		}
		try {
			return aisdkInitOfflineWakeup(ftsDir);
		} catch (Exception e) {
			Logger.error(TAG, "cannot call native method", e);
		}
		return 10000;
	}

	/**
	 * The session id and energyTime become the two arguments of the native start call, in that
	 * order.
	 */
	public int start(String sessionId, int energyTime) {
		if (!isLoadSuccess()) {
			return 10000;
		}
		try {
			return aisdkStartOfflineWakeup(sessionId, energyTime);
		} catch (Exception e) {
			Logger.error(TAG, "cannot call native method", e);
		}
		return 10000;
	}

	/**
	 * No try block, so exceptions from the native append reach the caller.
	 */
	public int appendAudio(@NonNull byte[] audioArray, int byteLen) {
		if (!isLoadSuccess()) {
			return 10000;
		}
		return aisdkInputOfflineWakeupAudioData(audioArray, byteLen);
	}

	public int cancel() {
		if (!isLoadSuccess()) {
			return 10000;
		}
		try {
			return aisdkCancelOfflineWakeup();
		} catch (Exception e) {
			Logger.error(TAG, "cannot call native method", e);
		}
		return 10000;
	}

	/**
	 * Returns an empty string both when loading failed and when the native call throws, so callers
	 * cannot tell these cases apart.
	 */
	public String getVersion() {
		if (!isLoadSuccess()) {
			return "";
		}
		try {
			return aisdkGetWakeupVersion();
		} catch (Exception e) {
			Logger.error(TAG, "cannot call native method", e);
		}
		return "";
	}

	/**
	 * A 0f result can mean a real reading, a failed load or a caught exception.
	 */
	public float getSensitive() {
		if (!isLoadSuccess()) {
			return 0f;
		}
		try {
			return aisdkGetWakeupSensitive();
		} catch (Exception e) {
			Logger.error(TAG, "cannot call native method", e);
		}
		return 0f;
	}

	/**
	 * The native return code is only logged and never returned, so callers cannot detect a
	 * rejected value.
	 */
	public void setSensitive(float value) {
		if (!isLoadSuccess()) {
			return;
		}
		try {
			int ret = aisdkSetWakeupSensitive(value);
			Logger.debug(TAG, "setSensitive:value=" + value + ",ret=" + ret);
		} catch (Exception e) {
			Logger.error(TAG, "cannot call native method", e);
		}
	}

	/**
	 * Same fallback as getSensitive: 0f when loading failed or the native call throws.
	 */
	public float getScore() {
		if (!isLoadSuccess()) {
			return 0f;
		}
		try {
			return aisdkGetWakeupScore();
		} catch (Exception e) {
			Logger.error(TAG, "cannot call native method", e);
		}
		return 0f;
	}

	private native int aisdkInitOfflineWakeup(String amrWeightPath);

	private native int aisdkSwitchModelWakeup(String amrWeightPath);

	private native int aisdkStartOfflineWakeup(String data, int triggerType);

	private native int aisdkInputOfflineWakeupAudioData(byte[] audioArray, int byteLen);

	private native int aisdkCancelOfflineWakeup();

	private native String aisdkGetWakeupVersion();

	private native float aisdkGetWakeupSensitive();

	private native int aisdkSetWakeupSensitive(float value);

	private native float aisdkGetWakeupScore();

}
