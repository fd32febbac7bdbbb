/*
 * Holds one account's fields as a mutable bean. The setters fill it before it is handed over, and
 * parseJson refills it from a JSON reply, so one instance can be built by hand or read back. Every
 * field starts at zero, false or an empty string, so an account that was never set reads as type 0
 * with empty strings.
 */
package com.tencent.ai.account;

import org.json.JSONObject;

/**
 * Account handed to the engine by AccountManager.aisdkSetAccount and read back by aisdkGetAccount.
 * The getters give the native arguments in order; parseJson reads the engine's account JSON,
 * whose keys are the field names below.
 */
public class AISDKAccount {
    private int accountType = 0;
    private String appId = "";
    private String openId = "";
    private String refreshToken = "";
    private String accessToken = "";
    private String qbId = "";
    /**
     * A plain long with no unit applied here; the number from the caller or the JSON is stored
     * unchanged, so 7200 stays 7200.
     */
    private long expireTime = 0;
    private boolean isNeedRefresh = false;

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getQbId() {
        return qbId;
    }

    public void setQbId(String qbId) {
        this.qbId = qbId;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public boolean getIsNeedRefresh() {
        return isNeedRefresh;
    }

    public void setIsNeedRefresh(boolean isNeedRefresh) {
        this.isNeedRefresh = isNeedRefresh;
    }

    /**
     * Missing keys keep their current values; text that is not a JSON object changes nothing.
     */
    public void parseJson(String json) {
        try {
            // Null or non-object text throws here, and the empty catch leaves every field as it
            // was.
            JSONObject object = new JSONObject(json);
            // Each opt call falls back to the field's current value. Parsing {"openId":"o2"} over
            // an account whose appId is "a" changes only openId and keeps appId "a".
            accountType = object.optInt("accountType", accountType);
            appId = object.optString("appId", appId);
            openId = object.optString("openId", openId);
            refreshToken = object.optString("refreshToken", refreshToken);
            accessToken = object.optString("accessToken", accessToken);
            qbId = object.optString("qbId", qbId);
            expireTime = object.optLong("expireTime", expireTime);
            isNeedRefresh = object.optBoolean("isNeedRefresh", isNeedRefresh);
        } catch (Exception e) {
        }
    }
}
