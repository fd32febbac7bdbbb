/*
 * Keeps the app key, token and device name in static fields that are shared across the process.
 * They are filled either all at once by setSemanticConfig or one at a time by setAppkeyToken and
 * setDeviceName, then read back through the getters. isLoadAppSuccess reports whether the key and
 * token are both non-empty.
 */
package com.tencent.ai.sdk.content;

import android.text.TextUtils;

import com.tencent.ai.sdk.utils.LogUtils;

/**
 * 用于相关配置信息的解析和获取
 */
public class AIConfigParser {
    private static final String TAG = "AIConfigParser";

    private static String DINGDANG_APP_KEY = null;
    private static String DINGDANG_APP_TOKEN = null;
    private static String DINGDANG_DEVICE_NAME = null;

    public static void setSemanticConfig(final String appkey, final String token, final String deviceName) {
        // The token is logged only as "***", or as empty; the key and device name are logged as
        // given.
        LogUtils.d(TAG, "appkey = " + appkey + ", token = " + (TextUtils.isEmpty(token) ? "" : "***") + ", deviceName = " + deviceName);
        // All or nothing: if any of the three is null or empty, all three are cleared to null. For
        // example, a valid key and token with an empty device name leaves isLoadAppSuccess false.
        if (TextUtils.isEmpty(appkey) || TextUtils.isEmpty(token) || TextUtils.isEmpty(deviceName)) {
            DINGDANG_APP_KEY = null;
            DINGDANG_APP_TOKEN = null;
            DINGDANG_DEVICE_NAME = null;
        } else {
            DINGDANG_APP_KEY = appkey;
            DINGDANG_APP_TOKEN = token;
            DINGDANG_DEVICE_NAME = deviceName;
        }
    }

    /**
     * 校验是否加载appkey和appToken成功
     *
     * @return 当且仅当appkey和apptoken不为空时，返回true
     */
    public static boolean isLoadAppSuccess() {
        // The device name is not checked here, and both null and "" count as missing.
        if (isStrEmpty(DINGDANG_APP_KEY) || isStrEmpty(DINGDANG_APP_TOKEN)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 获取appkey
     */
    public static String getAppKey() {
        return DINGDANG_APP_KEY;
    }

    /**
     * 获取apptoken
     */
    public static String getAppToken() {
        return DINGDANG_APP_TOKEN;
    }

    /**
     * 获取deviceName
     */
    public static String getDeviceName() {
        return DINGDANG_DEVICE_NAME;
    }

    /**
     * 设置deviceName，为null时设为""
     * @param deviceName
     */
    public static void setDeviceName(String deviceName) {
        // Unlike setSemanticConfig, this touches only the device name, and null becomes "" rather
        // than null.
        DINGDANG_DEVICE_NAME = deviceName == null ? "" : deviceName;
    }
    
    public static void setAppkeyToken(String appKey, String token) {
        // Null becomes "", which isStrEmpty still treats as empty, so isLoadAppSuccess stays
        // false.
        DINGDANG_APP_KEY = appKey == null ? "" : appKey;
        DINGDANG_APP_TOKEN = token == null ? "" : token;
    }

    public static boolean isStrEmpty(String str) {
        if ((str == null) || ("".equals(str))) {
            return true;
        } else {
            return false;
        }
    }
}
