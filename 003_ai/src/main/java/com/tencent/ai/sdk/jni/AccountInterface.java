/*
 * Declares native calls that set, clear, read and report the SDK account. Unlike the other
 * wrappers, each call goes straight to native code with no library-load check.
 */
package com.tencent.ai.sdk.jni;

public class AccountInterface {
    //accesstoken格式是token:xxx
    public native int aisdkSetAccount(int iType, String openid, String accessToken,
                                      String clientid, String meta, String imei, long expire, int flag);

    //直接通过clientid设置账号,type可为aisdk_device_type,aisdk_app_type.
    public native int aisdkSetAccountByClientId(String clientid, int type);

    public native void aisdkClearAccount();

    public native String aisdkGetAccount();

    public native int aisdkReportRelation(String openid, String clientid);
}
