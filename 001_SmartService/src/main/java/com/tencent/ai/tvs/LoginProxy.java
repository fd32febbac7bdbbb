/*
 * Single entry point for WeChat and QQ login, handing server requests to LoginWupManager.
 * getInfoManager picks the platform's info manager and stamps its type, app id and QB guid; it
 * must run before a QQ login completes, since the QQ listener writes into it. requestLogin stores
 * productId and dsn in ProductManager, then starts the platform login. Results return through the
 * host activity: handleWxIntent leads to onResp, which passes the code to requestWxAuth, and
 * handleQQOpenIntent leads to QQOpenLoginListener, which fills the info manager and calls
 * requestGetQBId.
 */
package com.tencent.ai.tvs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.ai.tvs.env.ELoginEnv;
import com.tencent.ai.tvs.env.ELoginPlatform;
import com.tencent.ai.tvs.info.LoginInfoManager;
import com.tencent.ai.tvs.info.ProductManager;
import com.tencent.ai.tvs.info.QQOpenInfoManager;
import com.tencent.ai.tvs.info.WxInfoManager;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mtt.guid.GuidReader;
import com.tencent.mtt.guid.GuidReaderFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginProxy
        implements IWXAPIEventHandler {
    private static LoginProxy mInstance = null;
    /**
     * Info manager last chosen by getInfoManager; null until that call, yet the QQ login listener
     * and requestQBGuid write into it.
     */
    private LoginInfoManager infoManager;
    private LoginWupManager wupManager;
    private String appIdWx;
    private String appIdQQOpen;
    private Tencent mQQOpenTencent;
    private QQOpenLoginListener mQQOpenLoginListener;
    private IWXAPI apiHelper;
    private ProductManager productManager;

    /**
     * LoginApplication's instance must already exist, since both SDK registrations use it as their
     * context.
     */
    private LoginProxy(String appIdWx, String appIdQQOpen) {
        this.appIdWx = appIdWx;
        this.appIdQQOpen = appIdQQOpen;
        registerWxLogin(LoginApplication.getInstance());
        registerQQOpenLogin(LoginApplication.getInstance());
        wupManager = LoginWupManager.getInstance();
        productManager = ProductManager.getInstance();
    }

    /**
     * Lazily creates the single instance; app ids passed on later calls are ignored, e.g.
     * getInstance("a","b") then getInstance("c","d") keeps a and b.
     */
    public static LoginProxy getInstance(String appIdWx, String appIdQQOpen) {
        if (mInstance == null) {
            mInstance = new LoginProxy(appIdWx, appIdQQOpen);
        }
        return mInstance;
    }

    /**
     * Points infoManager at the WX or QQOpen singleton and stamps its type label and app id; any
     * other platform keeps the previous choice. The QB guid is refreshed on every call.
     */
    public LoginInfoManager getInfoManager(ELoginPlatform eloginType) {
        if (eloginType == ELoginPlatform.WX) {
            infoManager = WxInfoManager.getInstance();
            infoManager.type = "WX";
            infoManager.appId = this.appIdWx;
        } else if (eloginType == ELoginPlatform.QQOpen) {
            this.infoManager = QQOpenInfoManager.getInstance();
            this.infoManager.type = "QQOPEN";
            this.infoManager.appId = this.appIdQQOpen;
        }
        this.requestQBGuid(LoginApplication.getInstance());

        return infoManager;
    }

    public void onReq(BaseReq baseReq) {
        // No request type is handled; requests from WeChat into the app are ignored.
        switch (baseReq.getType()) {
            default:
                break;
        }
    }

    public void onResp(BaseResp baseResp) {
        // Only ERR_OK goes further, and it is cast to SendAuth.Resp, so only auth replies are
        // expected; any other code ends here with no further call.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                SendAuth.Resp resp = (SendAuth.Resp) baseResp;
                wupManager.requestWxAuth(resp.code);
                break;
            default:
                break;
        }
    }

    private void registerWxLogin(Context context) {
        // apiHelper is reused later to send auth requests and decode returned intents.
        apiHelper = WXAPIFactory.createWXAPI(context, appIdWx, false);
        apiHelper.registerApp(appIdWx);
    }

    private class QQOpenLoginListener
            implements IUiListener {
        /**
         * Cancel and error end the QQ flow silently; nothing is passed on to wupManager or the
         * AuthorizeListener.
         */
        public void onCancel() {
        }

        /**
         * Copies openid, access_token and expires_in into the Tencent session, so isSessionValid
         * holds on the next attempt, and into infoManager, then asks for the server-side id. A
         * missing key raises JSONException, which is only printed, so no id request is made;
         * expires_in must be numeric text for Long.valueOf.
         */
        public void onComplete(Object response) {
            JSONObject jsonResponse = (JSONObject) response;
            try {
                String openId = jsonResponse.getString("openid");
                String accessToken = jsonResponse.getString("access_token");
                String expires = jsonResponse.getString("expires_in");
                mQQOpenTencent.setOpenId(openId);
                mQQOpenTencent.setAccessToken(accessToken, expires);
                infoManager.appId = appIdQQOpen;
                infoManager.openID = openId;
                infoManager.accessToken = accessToken;
                // The fixed string "refreshToken" is stored here, the same value getClientId
                // writes for QQOpen.
                infoManager.refreshToken = "refreshToken";
                infoManager.expireTime = Long.valueOf(expires);
                wupManager.requestGetQBId(ELoginPlatform.QQOpen);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public void onError(UiError uiError) {
        }
    }

    private void registerQQOpenLogin(Context context) {
        mQQOpenTencent = Tencent.createInstance(appIdQQOpen, context);
        mQQOpenLoginListener = new QQOpenLoginListener();
    }

    private void requestWxLogin() {
        SendAuth.Req req = new SendAuth.Req();
        // Asks WeChat for a code with the user-info scope; the reply arrives later through
        // handleWxIntent and onResp.
        req.scope = "snsapi_userinfo";
        req.state = "none";
        apiHelper.sendReq(req);
    }

    private void requestQQOpenLogin(Activity activity) {
        // If a valid QQ session already exists, nothing is started and no callback follows.
        if (!mQQOpenTencent.isSessionValid()) {
            mQQOpenTencent.login(activity, "all", mQQOpenLoginListener);
        }
    }

    private void requestWxLogin(String productId, String dsn) {
        // productId and dsn go into the shared ProductManager before login, where getClientId
        // later reads them.
        productManager.productId = productId;
        productManager.dsn = dsn;
        this.requestWxLogin();
    }

    private void requestQQOpenLogin(String productId, String dsn, Activity activity) {
        productManager.productId = productId;
        productManager.dsn = dsn;
        this.requestQQOpenLogin(activity);
    }

    private void requestQBGuid(Context context) {
        GuidReader reader = GuidReaderFactory.create(context);
        String guidStr = reader.getStrGuid();
        boolean valid = reader.isGuidValid();
        // An invalid guid is stored as an empty string rather than kept.
        if (valid) {
            this.infoManager.qbGuid = guidStr;
        } else {
            this.infoManager.qbGuid = "";
        }
    }

    public void requestLogin(ELoginPlatform eloginType, String productId, String dsn, Activity activity) {
        if (ELoginPlatform.WX == eloginType) {
            this.requestWxLogin(productId, dsn);
        } else if (ELoginPlatform.QQOpen == eloginType) {
            this.requestQQOpenLogin(productId, dsn, activity);
        }
    }

    private void requestWxRefresh(String productId, String dsn) {
        productManager.productId = productId;
        productManager.dsn = dsn;
        wupManager.requestWxRefresh();
    }

    private void requestQQOpenTokenVerify(String productId , String dsn) {
        productManager.productId = productId;
        productManager.dsn = dsn;
        wupManager.requestTokenVerify(ELoginPlatform.QQOpen);
    }

    /**
     * WX is checked by refreshing its token, QQOpen by a server token verify; other platforms do
     * nothing.
     */
    public void requestTokenVerify(ELoginPlatform eloginType, String productId, String dsn) {
        if (ELoginPlatform.WX == eloginType) {
            this.requestWxRefresh(productId, dsn);
        } else if (ELoginPlatform.QQOpen == eloginType) {
            this.requestQQOpenTokenVerify(productId, dsn);
        }
    }

    private boolean isWxTokenExist(Context context) {
        return wupManager.isWxTokenExist(context);
    }

    private boolean isQQOpenTokenExist(Context context) {
        return wupManager.isQQOpenTokenExist(context);
    }

    public boolean isTokenExist(ELoginPlatform eloginType, Context context) {
        if (ELoginPlatform.WX == eloginType) {
            return this.isWxTokenExist(context);
        } else if (ELoginPlatform.QQOpen == eloginType) {
            return this.isQQOpenTokenExist(context);
        }
        return false;
    }

    private void clearWxToken(Context context) {
        wupManager.clearWxTokenInfo(context);
    }

    private void clearQQOpenToken(Context context) {
        // Logging out of the Tencent session first makes isSessionValid false, so the next
        // requestLogin shows the QQ login again.
        mQQOpenTencent.logout(context);
        wupManager.clearQQOpenTokenInfo(context);
    }

    public void clearToken(ELoginPlatform eloginType, Context context) {
        if (ELoginPlatform.WX == eloginType) {
            this.clearWxToken(context);
        } else if (ELoginPlatform.QQOpen == eloginType) {
            this.clearQQOpenToken(context);
        }
    }

    public void handleQQOpenIntent(int requestCode, int resultCode, Intent data) {
        // Call from the host activity's onActivityResult; the SDK routes the result to
        // QQOpenLoginListener.
        Tencent.onActivityResultData(requestCode, resultCode, data, mQQOpenLoginListener);
    }

    public void handleWxIntent(Intent intent) {
        // WeChat decodes the intent and calls back onReq or onResp on this object; any Throwable
        // is printed instead of reaching the caller.
        try {
            apiHelper.handleIntent(intent, this);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * This setter and the next only forward to wupManager.
     */
    public void setOwnActivity(Activity ownActivity) {
        wupManager.setOwnActivity(ownActivity);
    }

    public void setAuthorizeListener(AuthorizeListener authorizeListener) {
        wupManager.setAuthorizeListener(authorizeListener);
    }

    public void setLoginEnv(ELoginEnv loginEnv) {
        LoginApplication.getInstance().setLoginEnv(loginEnv);
    }

    // Comma-separated client id built from the login and product info
    public String getClientId(ELoginPlatform eloginType) {
        LoginInfoManager manager = null;
        if (ELoginPlatform.WX == eloginType) {
            manager = WxInfoManager.getInstance();
        } else if (ELoginPlatform.QQOpen == eloginType) {
            manager = QQOpenInfoManager.getInstance();
            // Reading a QQOpen id overwrites the shared manager's refreshToken with the fixed
            // string, a change later readers see.
            manager.refreshToken = "refreshToken";
        }
        String type = manager.type;
        String appID = manager.appId;
        String openID = manager.openID;
        String accessToken = manager.accessToken;
        String refreshToken = manager.refreshToken;
        String tvsID = manager.tvsID;
        long expireTime = manager.expireTime;
        String productId = productManager.productId;
        String dsn = productManager.dsn;
        String clientId = "invalid clientId";
        // Only an empty productId or dsn yields "invalid clientId"; null passes this check and
        // appears as "null". Example: WX, wxA, o1, tokens a and r, tvsID t, expireTime 7200, p, d
        // give "WX,wxA,o1,a,r,t,7200,p,d".
        if (!"".equals(productId) && !"".equals(dsn)) {
            clientId = type + "," + appID + "," + openID + "," + accessToken + "," + refreshToken + "," + tvsID + "," + expireTime + "," + productId + "," + dsn;
        }
        return clientId;
    }
}
