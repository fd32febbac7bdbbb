package com.tencent.ai.tvs;

import android.app.Application;

import com.tencent.ai.tvs.env.ELoginEnv;

/**
 * The host declares this as its application (or extends it); LoginProxy and LoginWupManager use
 * the instance as their context, so it must be created before LoginProxy.getInstance.
 */
public class LoginApplication extends Application {
    private static LoginApplication mInstance = null;
    private ELoginEnv loginEnv = ELoginEnv.FORMAL;

    public static LoginApplication getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set only here, so getInstance returns null until onCreate has run.
        mInstance = this;
    }

    /**
     * Picks the formal or the test servers.
     */
    public void setLoginEnv(ELoginEnv loginEnv) {
        // Not checked for null, and any value other than TEST selects the formal host in the QR
        // code service.
        this.loginEnv = loginEnv;
    }

    public ELoginEnv getLoginEnv() {
        return loginEnv;
    }
}
