/*
 * Wraps the native account interface in a lazily created process-wide singleton: set, get and
 * clear calls reach AccountInterface only after CommonInterface reports its library loaded, and
 * otherwise return 20002, an empty account or do nothing. It also reports a relation keyed by a
 * GUID on a background thread, tracked by a three-state report flag. aisdkReportRelation moves the
 * flag from idle to in-progress when the native call returns 0. The public onReportSuccess and
 * onReportFailed then set it to complete or back to idle, and the failure path retries while
 * mTryCount is below 3.
 */
package com.tencent.ai.account;

import android.text.TextUtils;

import com.tencent.ai.sdk.control.EnvironmentManager;
import com.tencent.ai.sdk.control.SpeechManager;
import com.tencent.ai.sdk.jni.AccountInterface;
import com.tencent.ai.sdk.jni.CommonInterface;
import com.tencent.ai.sdk.utils.GuidUtils;
import com.tencent.ai.sdk.utils.Logger;

public class AccountManager {
    private static final String TAG = "AccountManager";
    private static AccountManager sInstance;
    private AccountInterface mInterface;

    private AccountManager() {
        mInterface = new AccountInterface();
    }

    /**
     * Double-checked creation: only the first call constructs the AccountInterface, and later
     * calls return the same instance.
     */
    public static AccountManager getInstance() {
        if (sInstance == null) {
            synchronized (AccountManager.class) {
                if (sInstance == null) {
                    sInstance = new AccountManager();
                }
            }
        }
        return sInstance;
    }

    public int aisdkSetAccount(AISDKAccount accountParams) {
        if (!CommonInterface.isLoadSuccess()) {
            return 20002;
        }

        // The load check runs first, so a null request returns 20002 instead of throwing while the
        // native library is not loaded.
        if (accountParams == null)
            throw new RuntimeException("request is null!");

        // The boolean refresh flag crosses to native code as 1 or 0.
        return mInterface.aisdkSetAccount(accountParams.getAccountType(),
                                          accountParams.getAppId(),
                                          accountParams.getOpenId(),
                                          accountParams.getRefreshToken(),
                                          accountParams.getAccessToken(),
                                          accountParams.getQbId(),
                                          accountParams.getExpireTime(),
                                          accountParams.getIsNeedRefresh() ? 1 : 0);
    }

    private static final int REPORT_IDEL_FLAG = 0;
    private static final int REPORT_ING_FLAG = 1;
    private static final int REPORT_COMPLETE_FLAG = 2;
    private String mQbGuid = "";
    /**
     * Idle allows a new report, while in-progress and complete make aisdkReportRelation return at
     * once. Once the flag has left idle, only onReportFailed puts it back, so a completed report
     * is not repeated.
     */
    private int report = REPORT_IDEL_FLAG;

    private Object mLock = new Object();
    /**
     * Fetches the GUID once and caches it in mQbGuid. While the application is unavailable or the
     * fetch gave an empty string, it returns the cached value, which may be empty, and the next
     * call tries again.
     */
    private String requestQbGuid() {
        synchronized (EnvironmentManager.class) {
            if (SpeechManager.getApplication() != null && TextUtils.isEmpty(mQbGuid)) {
                mQbGuid = GuidUtils.getGuid(SpeechManager.getApplication());
            }
        }
        return mQbGuid;
    }

    public void onReportSuccess() {
        mTryCount = 0;
        report = REPORT_COMPLETE_FLAG;

        Logger.error(TAG, "aisdkReportRelation success, qbGuid:" + mQbGuid);
    }

    /**
     * Caps automatic retries for a run of failures; it is reset by onReportSuccess or by a report
     * started with clean set to true.
     */
    private int mTryCount = 0;
    public void onReportFailed() {
        Logger.error(TAG, "aisdkReportRelation faile, qbGuid:" + mQbGuid);

        report = REPORT_IDEL_FLAG;
        // Retries pass clean=false so the counter survives. For example, failures seen with counts
        // 0, 1 and 2 each start a retry, and the fourth failure starts none.
        if (mTryCount < 3) {
            aisdkReportRelation(false);
            mTryCount++;
        }
    }

    public void aisdkReportRelation(final boolean clean) {
        Logger.error(TAG, "aisdkReportRelation:" + report);
        // Cheap check before spawning a thread; it is repeated on the thread and again under mLock
        // because the flag can change in between.
        if (report != REPORT_IDEL_FLAG) return;

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (report != REPORT_IDEL_FLAG) return;
                try {
                    // Waits 100 ms before reporting; an interrupt only prints its stack trace and
                    // the report goes on.
                    Thread.currentThread().sleep(100);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                synchronized (mLock) {
                    if (clean) mTryCount = 0;
                    if (report != REPORT_IDEL_FLAG) return;
                    // Up to three back-to-back attempts. An empty GUID skips the native call and
                    // leaves the flag idle, so the loop tries again; a native return of 0 marks
                    // the report in progress and ends the loop.
                    for (int i = 0; i < 3; i++) {
                        String qbGuid = requestQbGuid();
                        if (!TextUtils.isEmpty(qbGuid)) {
                            int ret = mInterface.aisdkReportRelation(qbGuid, "");
                            report = ret == 0 ? REPORT_ING_FLAG : REPORT_IDEL_FLAG;
                        }

                        if (report != REPORT_IDEL_FLAG) {
                            if (report == REPORT_ING_FLAG) {
                                Logger.error(TAG, "aisdkReportRelation ing, qbGuid:" + qbGuid);
                            }
                            break;
                        }

                        // 最后一次尝试仍失败
                        if (i + 1 >= 3) {
                            Logger.error(TAG, "aisdkReportRelation faile, qbGuid:" + mQbGuid);
                        }
                    }
                }
            }
        }).start();
    }

    public int aisdkSetAccountByClientId(String clientId, boolean isNeedRefresh) {
        if (!CommonInterface.isLoadSuccess()) {
            return 20002;
        }

        // Same load check as aisdkSetAccount; isNeedRefresh is sent as 1 or 0.
        return mInterface.aisdkSetAccountByClientId(clientId, isNeedRefresh ? 1 : 0);
    }

    /**
     * Never returns null: an unloaded library or an empty native string yields a default
     * AISDKAccount, and otherwise the native JSON is parsed into it.
     */
    public AISDKAccount aisdkGetAccount() {
        AISDKAccount sdkAccount = new AISDKAccount();
        if (!CommonInterface.isLoadSuccess()) {
            return sdkAccount;
        }

        String accountStr = mInterface.aisdkGetAccount();
        if (!TextUtils.isEmpty(accountStr)) {
            sdkAccount.parseJson(accountStr);
        }

        return sdkAccount;
    }

    public void aisdkClearAccount() {
        if (CommonInterface.isLoadSuccess()) {
            mInterface.aisdkClearAccount();
        }
    }
}
