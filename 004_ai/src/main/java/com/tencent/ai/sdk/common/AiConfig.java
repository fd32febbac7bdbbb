/*
 * Keeps the SDK's app key, token, device name and serial number in process-wide static fields.
 * setConfig stores all four or, when any of them is null or empty, clears all four. The single
 * setters change fields one at a time with no such rule, so a partial configuration is possible.
 * isConfigValid requires key, token and serial number but not the device name.
 */
package com.tencent.ai.sdk.common;

import android.text.TextUtils;

import com.tencent.ai.sdk.utils.Logger;

public class AiConfig {
    private static String appKey = null;
    private static String token = null;
    private static String appName;
    private static String serialNumber = null;

    /**
     * 设置配置信息，任一参数为空时清空全部配置
     *
     * @param appKey 申请的app key
     * @param token 申请的app key 对应的token
     * @param appName 设备名
     * @param serialNumber 设备唯一序列号
     */
    public static void setConfig(String appKey, String token, String appName, String serialNumber) {
        // The token is logged as *** unless it is empty, in which case its null or empty value is
        // printed.
        Logger.info("AIConfigParser", "appkey = " + appKey + ", token = "
                + (TextUtils.isEmpty(token) ? token : "***")
                + ", deviceName = " + appName + ", deviceSerialNum = " + serialNumber);
        if (!TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(token)
                && !TextUtils.isEmpty(appName) && !TextUtils.isEmpty(serialNumber)) {
            AiConfig.appKey = appKey;
            AiConfig.token = token;
            AiConfig.appName = appName;
            AiConfig.serialNumber = serialNumber;
        } else {
            AiConfig.appKey = null;
            AiConfig.token = null;
            AiConfig.appName = null;
            AiConfig.serialNumber = null;
        }
    }

    /**
     * 判断配置是否正确
     *
     * @return 返回正确或者错误
     */
    public static boolean isConfigValid() {
        // Null and empty count alike here, so setters that turn null into an empty string give the
        // same result as storing null.
        if (isEmpty(appKey) || isEmpty(token) || isEmpty(serialNumber))
            return false;
        return true;
    }

    /**
     * 获取AppKey
     *
     * @return 返回当前App Key
     */
    public static String getAppKey() {
        return appKey;
    }

    /**
     * 获取当前AppKey对应的Token
     *
     * @return 返回当前Token.
     */
    public static String getToken() {
        return token;
    }

    /**
     * 获取当前的App Name.
     *
     * @return 返回当前App Name
     */
    public static String getAppName() {
        return appName;
    }

    /**
     * 获取当前的设备唯一序列号。
     *
     * @return 返回当前的设备唯一序列号。
     */
    public static String getSerialNum() {
        return serialNumber;
    }

    // 设置设备名、AppKey/Token和序列号
    public static void setDeviceName(String deviceName) {
        // Null becomes empty here and in setAppKeyAndToken, so the getters return an empty string;
        // setSerialNum stores null as given.
        if (deviceName == null) deviceName = "";
        AiConfig.appName = deviceName;
    }

    public static void setAppKeyAndToken(String appKey, String token) {
        if (appKey == null) appKey = "";
        if (token == null) token = "";
        AiConfig.appKey = appKey;
        AiConfig.token = token;
    }

    public static void setSerialNum(String serialNum) {
        AiConfig.serialNumber = serialNum;
    }

    public static boolean isEmpty(String str) {
        return str == null || "".equals(str);
    }
}
