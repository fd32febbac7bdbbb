/*
 * Wraps a native account interface as a lazily created singleton. Setting, reading and clearing
 * the account each check first that the native library loaded, and fall back to code 20002 or an
 * empty account. Relation reporting runs on a background thread and moves the report field between
 * idle, in progress and complete, while onReportSuccess and onReportFailed close out each attempt.
 */
package com.tencent.ai.account;

import android.text.TextUtils;

import com.tencent.ai.sdk.control.EnvironmentManager;
import com.tencent.ai.sdk.control.SpeechManager;
import com.tencent.ai.sdk.jni.AccountInterface;
import com.tencent.ai.sdk.jni.CommonInterface;
import com.tencent.ai.sdk.utils.LogUtils;
import com.tencent.ai.sdk.utils.QBGuidUtil;

public class AccountManager {

	private static final String TAG = "AccountManager";

	private static final int REPORT_IDEL_FLAG = 0;
	private static final int REPORT_ING_FLAG = 1;
	private static final int REPORT_COMPLETE_FLAG = 2;
	private static AccountManager sInstance;
	private AccountInterface mInterface;

	private String mQbGuid = "";
	/**
	 * Holds one of the REPORT_* flags, and only 0 (idle) lets a new report start.
	 */
	private int report = 0; // default
	private Object mLock = new Object();
	/**
	 * Counts retries made by onReportFailed, capped at 3, and is reset by a success or a clean
	 * report request.
	 */
	private int mTryCount = 0;

	private AccountManager() {
		mInterface = new AccountInterface();
	}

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

	/**
	 * The load check comes before the null check, so a null account returns 20002 instead of
	 * throwing when the library is not loaded.
	 */
	public int aisdkSetAccount(AISDKAccount account) {
		// 20002: native library not loaded
		int ret = 20002;
		if (!CommonInterface.isLoadSuccess()) {
			return ret;
		}
		if (account == null) {
			throw new RuntimeException("request is null!");
		}

		// The boolean refresh flag crosses to native code as 1 or 0.
		ret = mInterface.aisdkSetAccount(account.getAccountType(),
				account.getAppId(), account.getOpenId(),
				account.getRefreshToken(), account.getAccessToken(),
				account.getQbId(), account.getExpireTime(),
				account.getIsNeedRefresh() ? 1 : 0);

		return ret;
	}

	/**
	 * Loads the guid only while the cached value is empty, so an empty result is retried on the
	 * next call.
	 */
	private String requestQbGuid() {
		synchronized (EnvironmentManager.class) {
			if (SpeechManager.getApplication() != null
					&& TextUtils.isEmpty(mQbGuid)) {
				mQbGuid = QBGuidUtil.loadDexFile(SpeechManager
						.getApplication());
			}
		}
		return mQbGuid;
	}

	public void onReportSuccess() {
		mTryCount = 0;
		report = REPORT_COMPLETE_FLAG;
		LogUtils.e(TAG, "aisdkReportRelation success, qbGuid:" + mQbGuid);
	}

	/**
	 * Resets to idle so that the retry below passes the report guard; the retry passes
	 * clean=false, so the count keeps growing.
	 */
	public void onReportFailed() {
		LogUtils.e(TAG, "aisdkReportRelation faile, qbGuid:" + mQbGuid);
		report = REPORT_IDEL_FLAG;
		if (mTryCount < 3) {
			aisdkReportRelation(false);
			mTryCount++;
		}
	}

	public void aisdkReportRelation(boolean clean) {
		LogUtils.e(TAG, "aisdkReportRelation:" + report);
		// Checked again after the 100 ms sleep and under mLock, so callers that arrive after a
		// report has begun return early.
		if (report != 0) {
			return;
		}
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (report != 0) {
					return;
				}

				try {
					Thread.currentThread();
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				synchronized (mLock) {
					if (clean) {
						mTryCount = 0;
					}
					if (report != 0) {
						return;
					}
					int i = 0;
					int ret = 0;
					String qbGuid = "";
					// Up to three attempts, skipping the native call while the guid is empty; a
					// native 0 sets in-progress and ends the loop, and otherwise the failure is
					// logged on the third pass.
					while (i < 3) {
						qbGuid = requestQbGuid();
						if (!TextUtils.isEmpty(qbGuid)) {
							ret = mInterface.aisdkReportRelation(qbGuid, "");
							report = ret == 0 ? REPORT_ING_FLAG : 0;
						}
						if (report != 0) {
							break;
						}
						if (i >= 2) {
							LogUtils.e(TAG, "aisdkReportRelation faile, qbGuid:" + mQbGuid);
						}
						i++;
					}
					if (report == REPORT_ING_FLAG) {
						LogUtils.e(TAG, "aisdkReportRelation ing, qbGuid:" + qbGuid);
					}
				}
			}
		}).start();
	}

	public int aisdkSetAccountByClientId(String clientId, int isNeedRefresh) {
		int ret = 20002;
		if (!CommonInterface.isLoadSuccess()) {
			return ret;
		}
		ret = mInterface.aisdkSetAccountByClientId(clientId, isNeedRefresh);
		return ret;
	}

	/**
	 * Returns an unfilled account when the library is not loaded or native code gives an empty
	 * string.
	 */
	public AISDKAccount aisdkGetAccount() {
		AISDKAccount aisdkAccount = new AISDKAccount();
		if (!CommonInterface.isLoadSuccess()) {
			return aisdkAccount;
		}
		String account = mInterface.aisdkGetAccount();
		if (!TextUtils.isEmpty(account)) {
			aisdkAccount.parseJson(account);
		}
		return aisdkAccount;
	}

	public void aisdkClearAccount() {
		if (CommonInterface.isLoadSuccess()) {
			mInterface.aisdkClearAccount();
		}
	}
}
