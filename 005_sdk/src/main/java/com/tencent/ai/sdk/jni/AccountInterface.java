/*
 * Declares the native account calls of the jtaisdk library: setting an account from token fields
 * or from a client id, clearing and reading it, and reporting a relation chain. The library is
 * loaded once when the class initializes, and isLoadSuccess tells whether that load returned 0.
 */
package com.tencent.ai.sdk.jni;

import com.tencent.ai.sdk.utils.LibraryUtils;

public class AccountInterface {

    public static final int AISDK_CMD_ACCOUNT_REPORT_RELATION_SUCCESS = 8000;
    public static final int AISDK_CMD_ACCOUNT_REPORT_RELATION_FAIL = 8001;
    public static final int AISDK_CMD_ACCOUNT_REFRESH_TOKEN_FAIL = 8002;

    private static boolean isLoadSuccess = false;
    static {
        // Any non-zero return from loadLibrary leaves the flag false for every instance.
        isLoadSuccess = (LibraryUtils.loadLibrary("jtaisdk") == 0);
    }
    
	public boolean isLoadSuccess() {
        return isLoadSuccess;
    }
	
	public native int aisdkSetAccount(int type, String openId, String accessToken, String refreshToken, String expiredIn, String platformSite, long timeStamp, int clientType);
	
	/*
	 * 设置账号
	 * @param openId				openId
	 * @param type					账号类型
	 * @return 					
	 */
	public native int aisdkSetAccountByClientId(String openId, int type);
	
	public native void aisdkClearAccount();

	/**
	 * 获取账号
	 * @return 					账号字符串
	 */
	public native String aisdkGetAccount();
	
	/*
	 * 上传关系链
	 * @param serviceId				服务Id
	 * @param relations				关系链
	 * @return 					成功时为0
	 */
	public native int aisdkReportRelation(String serviceId, String relations);
	
}
