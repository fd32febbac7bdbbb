/*
 * Lazily reads the host app's version name and version code from the package manager and caches
 * them in statics. The getters fall back to "1.0" when the lookup fails.
 */
package com.tencent.ai.sdk.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tencent.ai.sdk.control.SpeechManager;

/**
 * 设备工具类
 *
 */
public class DeviceUtils {
	private static String VERSION_NAME = null;
	private static String VERSION_NUMBER = null;

	public static void initEnv() {
		// The lookup repeats only while either value is null; a failure resets both, so the next
		// getter call tries again.
		if ((VERSION_NUMBER == null) || (VERSION_NAME == null)) {
			try {
				PackageManager packageManager = SpeechManager.getApplication().getPackageManager();
				PackageInfo packInfo = packageManager.getPackageInfo(SpeechManager.getApplication().getPackageName(), 0);
				VERSION_NAME = packInfo.versionName;
				VERSION_NUMBER = String.valueOf(packInfo.versionCode);
			} catch (Exception localException) {
				VERSION_NAME = null;
				VERSION_NUMBER = null;
			}
		}
	}

	public static String getVersionName() {
		initEnv();
		return VERSION_NAME == null ? "1.0" : VERSION_NAME;
	}
	
	public static String getVersionNumber() {
		initEnv();
		return VERSION_NUMBER == null ? "1.0" : VERSION_NUMBER;
	}
}
