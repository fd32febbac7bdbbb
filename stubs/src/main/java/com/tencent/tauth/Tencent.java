/*
 * Stand-in for the QQ Connect SDK (com.tencent.tauth.Tencent), a sign-in service, not rebuilt. The QQ app it
 * stands for says yes to every login: login() starts QQ's authorisation screen for a result, and the intent
 * it starts already carries the answer that the app gets back in onActivityResult after the user says yes
 * (an open id and access token derived from the app id). The app passes that result to
 * onActivityResultData, which hands it to the listener.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import stubs.server.AccountServer;

public class Tencent {

    private static final int REQUEST_LOGIN = 11101;
    private static final String ACTION_LOGIN = "com.tencent.tauth.action.LOGIN";
    private static final String EXPIRES_IN = "7776000";

    private final String appId;
    private String openId;
    private String accessToken;
    private long expiresAt;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    /** expiresIn is in seconds. */
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        this.expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
    }

    public boolean isSessionValid() {
        return openId != null && accessToken != null && System.currentTimeMillis() < expiresAt;
    }

    /**
     * scope is ignored here, unlike QQ Connect, where it selects the permissions the token grants.
     */
    public int login(Activity activity, String scope, IUiListener listener) {
        String id = AccountServer.derive("qq-openid", appId);
        Intent auth = new Intent(ACTION_LOGIN)
                .putExtra("openid", id)
                .putExtra("access_token", AccountServer.derive("qq-token", appId, id))
                .putExtra("expires_in", EXPIRES_IN);
        activity.startActivityForResult(auth, REQUEST_LOGIN);
        return 0;
    }

    public void logout(Context context) {
        openId = null;
        accessToken = null;
        expiresAt = 0;
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
        } else if (data == null || data.getStringExtra("access_token") == null) {
            listener.onError(new UiError(-1, "no authorisation in the result"));
        } else {
            JSONObject json = new JSONObject();
            try {
                json.put("openid", data.getStringExtra("openid"));
                json.put("access_token", data.getStringExtra("access_token"));
                json.put("expires_in", data.getStringExtra("expires_in"));
            } catch (JSONException e) {
                listener.onError(new UiError(-1, e.getMessage()));
                return true;
            }
            listener.onComplete(json);
        }
        return true;
    }
}
