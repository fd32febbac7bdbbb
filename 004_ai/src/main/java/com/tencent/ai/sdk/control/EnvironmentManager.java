/*
 * Keeps the speech SDK informed of whether the device has an active network. initEnv registers a
 * connectivity broadcast receiver, reads the current state and applies it once. Each later
 * broadcast runs onConnectChange, which re-applies only when the state differs from the last one
 * stored. Applying writes config key 19 as "1" or "0" through SpeechManager and, when connected,
 * asks AccountManager to report the account relation. The context is taken from SpeechManager when
 * the singleton is built, so until SpeechManager has a context every network check returns false.
 */
package com.tencent.ai.sdk.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.ai.account.AccountManager;
import com.tencent.ai.sdk.utils.Logger;

public class EnvironmentManager {
    private Context context;

    /**
     * Last state pushed to the SDK; it starts true and is overwritten by initEnv before anything
     * is applied.
     */
    private boolean networkConnected = true;

    private static EnvironmentManager instance;
    private static boolean testMode = false;
    public static boolean debugEnabled = false;

    public static void setTestMode(boolean isTest) {
        testMode = isTest;
    }

    private EnvironmentManager() {
        context = SpeechManager.getApplication();
    }

    public static EnvironmentManager getInstance() {
        if (instance == null) {
            synchronized (EnvironmentManager.class) {
                if (instance == null) {
                    instance = new EnvironmentManager();
                }
            }
        }
        return instance;
    }

    public void initEnv() {
        registerNetworkReceiver();
        networkConnected = isNetworkAvailable();
        Logger.error(TAG, "initEnv network:" + networkConnected);
        // Applied unconditionally here, so the SDK gets a value even when the fresh reading equals
        // the initial true.
        applyNetworkState();
    }

    private void registerNetworkReceiver() {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(networkReceiver, intentFilter);
        }catch (Exception e){
            Logger.printException(TAG, "registerNetWork exception", e);
        }
    }

    private final static String TAG = "EnvironmentManager";

    BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onConnectChange();
        }
    };

    private void onConnectChange() {
        boolean nowNetwork = isNetworkAvailable();
        Logger.error(TAG, "onConnectChange network:" + nowNetwork);
        // Filters repeated broadcasts: a switch from one active network to another reads true both
        // times and applies nothing.
        if (networkConnected != nowNetwork) {
            networkConnected = nowNetwork;
            applyNetworkState();
        }
    }

    private void applyNetworkState() {
        SpeechManager.getInstance().aisdkSetConfig(19, networkConnected ? "1" : "0");
        Logger.error(TAG, "onConnectChange change network:" + networkConnected);
        if (networkConnected) {
            // 上报账号关系
            AccountManager.getInstance().aisdkReportRelation(true);
        }
    }

    public boolean isNetworkAvailable() {
        if (context == null) {
            return false;
        } else {
            ConnectivityManager conn = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = conn.getActiveNetworkInfo();
            return info != null;
        }
    }
}
