/*
 * Sends login-related WUP requests, each tagged with an operation ID from 100 to 109, and handles
 * their responses in onReceiveAllData. For most operations it hands the raw bytes to
 * WupDataFactory, then reads the resulting status from WxInfoManager or QQOpenInfoManager and
 * reports it to an AuthorizeListener on the owning Activity's UI thread. A successful WX auth or
 * refresh chains into a QBId request, and a successful QBId response chains into a GUID report.
 * Tokens are saved to the "tokendata" preferences, and saving one platform's tokens clears the
 * other's. setOwnActivity and setAuthorizeListener must be called before any listener-notifying
 * response or error arrives.
 */
package com.tencent.ai.tvs;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.qq.jce.wup.UniPacket;
import com.tencent.ai.tvs.env.ELoginPlatform;
import com.tencent.ai.tvs.info.LoginInfoManager;
import com.tencent.ai.tvs.info.QQOpenInfoManager;
import com.tencent.ai.tvs.info.WxInfoManager;

import qrom.component.wup.QRomComponentWupManager;
import qrom.component.wup.QRomWupReqExtraData;
import qrom.component.wup.QRomWupRspExtraData;

public class LoginWupManager extends QRomComponentWupManager
{
	/**
	 * Taken from the application once, when the singleton is built, and used for every preference
	 * write made by the response callbacks.
	 */
	private final Context mContext = LoginApplication.getInstance().getApplicationContext();

	private static LoginWupManager mInstance = null;

	/**
	 * Creates the single instance lazily; every request method below also sends through this
	 * instance.
	 */
	public static LoginWupManager getInstance()
	{
		if (null == mInstance)
		{
			mInstance = new LoginWupManager();
		}

		return mInstance;
	}
	
	public void setOwnActivity(Activity inActivity)
	{
		this.mOwnActivity = inActivity;
	}

	private LoginWupManager()
	{
	}

	/**
	 * Falls back to asking the application again when the field is null, so the base class always
	 * gets a context.
	 */
	public void startup()
	{
		Context localContext = null;

		if (null == mContext)
			localContext = LoginApplication.getInstance().getApplicationContext();
		else
			localContext = mContext;

		this.startup(localContext);
	}

	public void setAuthorizeListener(AuthorizeListener inListener)
	{
		mAuthorizeListener = inListener;
	}

	private AuthorizeListener mAuthorizeListener;
	
	private Activity mOwnActivity;

	/**
	 * inRequestType is the first argument given to requestWupNoRetry, which the request methods
	 * set to the platform ordinal or 0; the branches here treat 0 as WX and 1 as QQOpen. Operation
	 * 103 has no case, so its response is not dispatched.
	 */
	@Override
	public void onReceiveAllData(int inRequestType, int inRequestID, int inOperID, QRomWupReqExtraData inReqExtraData, QRomWupRspExtraData inRspExtraData, String inExtra, byte[] inFullData)
	{
		switch (inOperID)
		{
		case 100:
		{
			// Parsing must come first, because the checks below read idCenterCode from the manager
			// that this dispatch fills in.
			WupDataFactory.dispatchQBIdResponse(inFullData, inRequestType);

			LoginInfoManager outManager = null;

			if (0 == inRequestType)
			{
				outManager = WxInfoManager.getInstance();

				if (outManager.idCenterCode == 200)
				{
					mOwnActivity.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							mAuthorizeListener.onSuccess(AuthorizeListener.WX_TVSIDRECV_TYPE);
						}
					});
					
					// Runs on the calling thread right after posting the callback, so the GUID
					// report (operation 109) does not wait for the listener.
					reportQBGUID(ELoginPlatform.WX);
				}
				else
				{
					mOwnActivity.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							// Error 2 means a WX QBId failure and 3 a QQOpen one; onReceiveError
							// sends the same codes for failed requests.
							mAuthorizeListener.onError(2);
						}
					});
				}
			}
			else if (1 == inRequestType)
			{
				outManager = QQOpenInfoManager.getInstance();

				if (outManager.idCenterCode == 200)
				{
					mOwnActivity.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							mAuthorizeListener.onSuccess(AuthorizeListener.QQOPEN_TVSIDRECV_TYPE);
							// Saves the tokens only after the listener has run, on the UI thread;
							// this also wipes any stored WX tokens.
							writeQQOpenTokenInfo(mContext);
						}
					});
					
					reportQBGUID(ELoginPlatform.QQOpen);
				}
				else
				{
					mOwnActivity.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							mAuthorizeListener.onError(3);
						}
					});
				}
			}
		}
			break;

		case 101:
		{
			// Unlike operation 100, a retrieve only updates the manager and notifies no listener.
			WupDataFactory.dispatchQBIdResponse(inFullData, inRequestType);
		}
			break;
			
		case 102:
		{
			WupDataFactory.dispatchWXCombineCheckResponse(inFullData);
		}
			break;

		case 104:
		{
			WupDataFactory.dispatchTokenVerifyResponse(inFullData, inRequestType);
			
			LoginInfoManager outManager = null;
			
			if (0 == inRequestType)
			{
				outManager = WxInfoManager.getInstance();
			}
			else if (1 == inRequestType)
			{
				outManager = QQOpenInfoManager.getInstance();
			}
			
			// A 200 status alone is not enough: tokenOk 0 gives error 4, 1 gives success, and any
			// other value sends no callback at all.
			if (outManager.idCenterCode == 200)
			{
				if (0 == outManager.tokenOk)
				{	
					mOwnActivity.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							mAuthorizeListener.onError(4);
						}
					});
				}
				else if (1 == outManager.tokenOk)
				{
					mOwnActivity.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							mAuthorizeListener.onSuccess(AuthorizeListener.TOKENVERIFY_TYPE);
						}
					});
				}
			}
			else
			{
				mOwnActivity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						mAuthorizeListener.onError(4);
					}
				});
			}
			
			
		}
			break;

		case 105:
		{
			// After this dispatch, the WX manager holds both the status and the new tokens that
			// writeWxTokenInfo saves.
			WupDataFactory.dispatchWXAuthResponse(inFullData);
			
			int idCenterCode = WxInfoManager.getInstance().idCenterCode;
			if (idCenterCode == 200)
			{
				// Chains into operation 100, so one successful auth normally leads to AUTH_TYPE,
				// then WX_TVSIDRECV_TYPE, then a GUID report.
				requestGetQBId(ELoginPlatform.WX);
				
				mOwnActivity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						mAuthorizeListener.onSuccess(AuthorizeListener.AUTH_TYPE);
						writeWxTokenInfo(mContext);
					}
				});
			}
			else
			{
				mOwnActivity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						mAuthorizeListener.onError(0);
					}
				});
			}
		}
			break;
			
		case 106:
		{
			// Handled like auth, but it reports REFRESH_TYPE on success and error 1 on failure.
			WupDataFactory.dispatchWXRefreshResponse(inFullData);
			
			int idCenterCode = WxInfoManager.getInstance().idCenterCode;
			if (idCenterCode == 200)
			{
				requestGetQBId(ELoginPlatform.WX);
				
				mOwnActivity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						mAuthorizeListener.onSuccess(AuthorizeListener.REFRESH_TYPE);
						writeWxTokenInfo(mContext);
					}
				});
			}
			else
			{
				mOwnActivity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						mAuthorizeListener.onError(1);
						// The failure path also rewrites the WX entries from whatever the manager
						// currently holds and clears the QQOpen ones.
						writeWxTokenInfo(mContext);
					}
				});
			}
		}
			break;
			
		case 107:
		{
			WupDataFactory.dispatchCaptchaRsp(inFullData);
		}
			break;
			
		case 108:
		{
			WupDataFactory.dispatchBindPhoneNumberRsp(inFullData);
		}
			break;
			
		case 109:
		{
			WupDataFactory.dispatchReportQBGUIDRsp(inFullData);
		}
			break;
		}
	}

	@Override
	public void onReceiveError(int wupType, int errorType, int operId, QRomWupReqExtraData inReqExtraData, QRomWupRspExtraData extra, String fuid, int errno, String errinfo)
	{
		// Failed requests report the same listener codes that onReceiveAllData uses.
		int code = -1;
		switch (operId)
		{
		case 100:
			// For a QBId request, type 0 gives 2 and type 1 gives 3; any other type stays -1 and
			// is dropped by the check below.
			code = (0 == wupType) ? 2 : ((1 == wupType) ? 3 : -1);
			break;
		case 104:
			code = 4;
			break;
		case 105:
			code = 0;
			break;
		case 106:
			code = 1;
			break;
		}

		// Errors for operations 101, 102, 103 and 107 to 109 end here without telling the
		// listener.
		if (code < 0)
			return;

		// Copied into a final local so the anonymous Runnable can capture it.
		final int errCode = code;
		mOwnActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				mAuthorizeListener.onError(errCode);
			}
		});
	}
	
	@Override
	public void onGuidChanged(byte[] guid)
	{
		
	}
	
	/// 功能请求封装
	public void requestGetQBId(ELoginPlatform inPlatform)
	{
		UniPacket packet = WupDataFactory.createGetQBIdUnipackage(inPlatform);
		// Each request method passes the same 10000 value and sends the request once, without
		// retry; the operation ID chosen here picks the case in onReceiveAllData.
		getInstance().requestWupNoRetry(inPlatform.ordinal(), 100, packet, 10000);
	}
	
	public void requestRetrieveQBId(ELoginPlatform inPlatform)
	{
		UniPacket packet = WupDataFactory.createRetrieveQBIdUnipackage(inPlatform);
		getInstance().requestWupNoRetry(inPlatform.ordinal(), 101, packet, 10000);
	}
	
	public void requestCheckNeedCombine()
	{
		UniPacket packet = WupDataFactory.createCheckNeedCombineUnipackage();
		getInstance().requestWupNoRetry(0, 102, packet, 10000);
	}
	
	public void requestReport(ELoginPlatform inPlatform)
	{
		UniPacket packet = WupDataFactory.createReportUnipackage(inPlatform);
		getInstance().requestWupNoRetry(inPlatform.ordinal(), 103, packet, 10000);
	}
	
	public void requestTokenVerify(ELoginPlatform inPlatform)
	{
		UniPacket packet = WupDataFactory.createTokenVerifyUnipackage(inPlatform);
		getInstance().requestWupNoRetry(inPlatform.ordinal(), 104, packet, 10000);
	}
	
	public void requestWxAuth(String code)
	{
		UniPacket packet = WupDataFactory.createWxAuthUnipackage(code);
		getInstance().requestWupNoRetry(0, 105, packet, 10000);	
	}
	
	public void requestWxRefresh()
	{
		UniPacket packet = WupDataFactory.createWxRefreshUnipackage();
		getInstance().requestWupNoRetry(0, 106, packet, 10000);	
	}
	
	public void requestGetCaptcha(ELoginPlatform inPlatform)
	{
		UniPacket packet = WupDataFactory.createGetCaptchaUnipackage(inPlatform);
		getInstance().requestWupNoRetry(inPlatform.ordinal(), 107, packet, 10000);			
	}
	
	public void requestBindPhoneNumber(ELoginPlatform inPlatform)
	{
		UniPacket packet = WupDataFactory.createBindPhoneNumberUnipackage(inPlatform);
		getInstance().requestWupNoRetry(inPlatform.ordinal(), 108, packet, 10000);			
	}
	
	public void reportQBGUID(ELoginPlatform inPlatform)
	{
		UniPacket packet = WupDataFactory.createReportQBGUIDReqUnipackage(inPlatform);
		getInstance().requestWupNoRetry(inPlatform.ordinal(), 109, packet, 10000);			
	}
	
	/// 本地存取登陆信息
	private void writeWxTokenInfo(Context context)
	{
        // Mode 0 is Context.MODE_PRIVATE; all token methods share this "tokendata" file.
        SharedPreferences sp = context.getSharedPreferences("tokendata", 0);
        SharedPreferences.Editor spedit = sp.edit();
        
        spedit.putString("wx_accesstoken", WxInfoManager.getInstance().accessToken);
        spedit.putString("wx_refreshtoken", WxInfoManager.getInstance().refreshToken);
        // commit writes synchronously on the UI thread, so the values are on disk before the
        // QQOpen entries are cleared.
        spedit.commit();
        
        // Only one platform's tokens are kept at a time: saving WX erases QQOpen, and
        // writeQQOpenTokenInfo does the reverse.
        this.clearQQOpenTokenInfo(context);
	}
	
	private void writeQQOpenTokenInfo(Context context)
	{
		SharedPreferences sp = context.getSharedPreferences("tokendata", 0);
        SharedPreferences.Editor spedit = sp.edit();
        
        spedit.putString("qqopen_accesstoken", QQOpenInfoManager.getInstance().accessToken);
        spedit.putString("qqopen_openid", QQOpenInfoManager.getInstance().openID);
        spedit.commit();
        
        this.clearWxTokenInfo(context);
	}
	
	private void readWxTokenInfo(Context context)
	{
		SharedPreferences sp = context.getSharedPreferences("tokendata", 0);
		// Missing keys read as "", the same value the clear methods write, so "never saved" and
		// "cleared" look alike.
		WxInfoManager.getInstance().accessToken = sp.getString("wx_accesstoken", "");
		WxInfoManager.getInstance().refreshToken = sp.getString("wx_refreshtoken", "");
	}
	
	private void readQQOpenTokenInfo(Context context)
	{
		SharedPreferences sp = context.getSharedPreferences("tokendata", 0);
		QQOpenInfoManager.getInstance().accessToken = sp.getString("qqopen_accesstoken", "");
		QQOpenInfoManager.getInstance().openID = sp.getString("qqopen_openid", "");
	}
	
	/**
	 * As a side effect, this loads the stored tokens into WxInfoManager. It returns false only
	 * when both values are empty; for example, an empty access token with refresh token "r1" still
	 * returns true.
	 */
	public boolean isWxTokenExist(Context context)
	{
		this.readWxTokenInfo(context);
		if(("".equals(WxInfoManager.getInstance().accessToken)) && ("".equals(WxInfoManager.getInstance().refreshToken)))
		{
			return false;
		}
		else
		{
			return true;
		}

	}
	
	/**
	 * Works like isWxTokenExist, but uses the access token and the openID, and loads them into
	 * QQOpenInfoManager.
	 */
	public boolean isQQOpenTokenExist(Context context)
	{
		this.readQQOpenTokenInfo(context);
		if(("".equals(QQOpenInfoManager.getInstance().accessToken)) && ("".equals(QQOpenInfoManager.getInstance().openID)))
		{
			return false;
		}
		else
		{
			return true;
		}

	}

	public void clearWxTokenInfo(Context context)
	{
		SharedPreferences sp = context.getSharedPreferences("tokendata", 0);
        SharedPreferences.Editor spedit = sp.edit();
        
        // Writes empty strings instead of removing the keys; the exist checks treat both the same
        // way.
        spedit.putString("wx_accesstoken", "");
        spedit.putString("wx_refreshtoken", "");
        spedit.commit();

        // Resets the in-memory copies as well, so a later request built from WxInfoManager carries
        // no stale token.
        WxInfoManager.getInstance().accessToken = "";
        WxInfoManager.getInstance().refreshToken = "";
	}
	
	public void clearQQOpenTokenInfo(Context context)
	{
		SharedPreferences sp = context.getSharedPreferences("tokendata", 0);
        SharedPreferences.Editor spedit = sp.edit();
        
        spedit.putString("qqopen_accesstoken", "");
        spedit.putString("qqopen_openid", "");
        spedit.commit();

        QQOpenInfoManager.getInstance().accessToken = "";
        QQOpenInfoManager.getInstance().openID = "";
	}
}
