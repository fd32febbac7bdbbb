/*
 * Declares the native account calls and their callback codes. TVSCallBack consumes 8000 and 8001
 * itself, passing them to AccountManager on the calling thread instead of posting them to a
 * handler thread.
 */
package com.tencent.ai.sdk.jni;

public class AccountInterface {

    public static final int AISDK_CMD_ACCOUNT_REPORT_RELATION_SUCCESS = 8000;
    public static final int AISDK_CMD_ACCOUNT_REPORT_RELATION_FAIL = 8001;
    public static final int AISDK_CMD_ACCOUNT_REFRESH_TOKEN_FAIL = 8002;

    public native int aisdkReportRelation(String guid, String openId);
    public native int aisdkSetAccount(int accountType, String guid, String stoken, String openId, String appId, String language, long linkerTimeout, int connectionCycle);
    public native int aisdkSetAccountByClientId(String clientId, int linkerTimeout);
    public native void aisdkClearAccount();
    public native String aisdkGetAccount();

}
