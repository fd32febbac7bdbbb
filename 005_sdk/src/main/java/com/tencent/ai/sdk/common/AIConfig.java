/*
 * Process-wide static store for the app key, token and device name, read through getters; validity
 * depends only on the key and token.
 */
package com.tencent.ai.sdk.common;

import android.text.TextUtils;

import com.tencent.ai.sdk.utils.AiLog;

public class AIConfig {

    private static String appKey = null;
    private static String token = null;
    private static String deviceName = null;

    public static void setConfig(String appKey, String token, String deviceName) {
        // appkey and token are credentials and are not written to the log
        AiLog.debug("AIConfigParser", "deviceName = " + deviceName);
        // All three values are set together or cleared together, so one empty or null argument
        // leaves every field null.
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(token)
                || TextUtils.isEmpty(deviceName)) {
            AIConfig.appKey = null;
            AIConfig.token = null;
            AIConfig.deviceName = null;
        } else {
            AIConfig.appKey = appKey;
            AIConfig.token = token;
            AIConfig.deviceName = deviceName;
        }
    }

    public static boolean isConfigValid() {
        // The device name is not checked, so a config set only through setAppKeyAndToken can be
        // valid.
        if (isEmpty(AIConfig.appKey) || isEmpty(AIConfig.token)) {
            return false;
        }
        return true;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static String getToken() {
        return token;
    }

    public static String getDeviceName() {
        return deviceName;
    }

    /**
     * 设置设备唯一表示
     */
    public static void setDeviceName(String deviceName) {
        AIConfig.deviceName = deviceName == null ? "" : deviceName;
    }

    /**
     * 设置appkey和token
     */
    public static void setAppKeyAndToken(String appKey, String token) {
        // Null becomes an empty string, which isConfigValid still rejects.
        AIConfig.appKey = appKey == null ? "" : appKey;
        AIConfig.token = token == null ? "" : token;
    }

    /**
     * True for null or a zero-length string; whitespace counts as non-empty.
     */
    public static boolean isEmpty(String info) {
        return info == null || "".equals(info);
    }


}
