/*
 * Stand-in for the QQ Connect SDK (com.tencent.tauth), a sign-in service: the app's receiver of a login result.
 */
package com.tencent.tauth;

public interface IUiListener {

    /** Gets a JSONObject with openid, access_token and expires_in. */
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
