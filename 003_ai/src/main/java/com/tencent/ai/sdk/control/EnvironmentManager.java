/*
 * Tracks whether the device has an active network and pushes that to the speech SDK config as "1"
 * or "0". While connected, it also asks AccountManager to report the relation. initEnv registers a
 * connectivity receiver, reads the current state and reports once; after that, the receiver
 * reports only when the state flips. It also holds static test-environment and phone-verification
 * flags.
 */
package com.tencent.ai.sdk.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.ai.account.AccountManager;
import com.tencent.ai.sdk.jni.CommonInterface;
import com.tencent.ai.sdk.utils.LogUtils;

/**
 * 管理网络环境
 *
 */
public class EnvironmentManager {
    private static final String TAG = "EnvironmentManager";
    private static EnvironmentManager sEnvManager;
    private Context mContext;
    /**
     * Starts as true but is overwritten in initEnv before the first report.
     */
    private boolean mNetWorkConnection = true;

    public static boolean isVerifyPhoneNumber = false;
    private static boolean isTestEnvironment = false;

    public static boolean getTestEnvironment(){
        return isTestEnvironment;
    }
    public static void setTestEnvironment(boolean isTestEnv){
        isTestEnvironment = isTestEnv;
    }

    /**
     * If the application is null, registering the receiver fails inside the caught exception and
     * getNetworkConnection returns false.
     */
    private EnvironmentManager() {
        mContext = SpeechManager.getApplication();
    }

    /**
     * Creates the single instance lazily, checking again under the class lock so that concurrent
     * first calls build only one.
     */
    public static EnvironmentManager getEnvManager() {
        if (sEnvManager == null) {
            synchronized (EnvironmentManager.class) {
                if (sEnvManager == null) {
                    sEnvManager = new EnvironmentManager();
                }
            }
        }
        return sEnvManager;
    }


    public void initEnv() {
        // The receiver is registered before the state is read, so a change that arrives after this
        // point still reaches onConnectChange.
        registerNetWork();

        mNetWorkConnection = getNetworkConnection();
        LogUtils.e(TAG, "initEnv network:" + mNetWorkConnection);
        // The initial report is always sent, even when the state equals the default true.
        netChangeReport();
    }

    private void registerNetWork() {
        try {
            IntentFilter intentFilter  =  new IntentFilter();
            // This action string is the system connectivity-change broadcast.
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            mContext.registerReceiver(mReceiver,  intentFilter);
        } catch (Exception e) {
            LogUtils.e(TAG, "registerNetWork exception", e);
        }
    }

    private void unRegisterNetWork() {
        try {
            mContext.unregisterReceiver(mReceiver);
        } catch (Exception e) {
            LogUtils.e(TAG, "unRegisterNetWork exception", e);
        }
    }

    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            //网络变动处理
            onConnectChange();
        }
    };

    private void onConnectChange() {
        boolean network = getNetworkConnection();
        LogUtils.e(TAG, "onConnectChange network:" + network);
        // Repeated broadcasts with an unchanged state are ignored, so the config and account
        // report fire only on real transitions.
        if (mNetWorkConnection != network) {
            mNetWorkConnection = network;
            netChangeReport();
        }
    }

    private void netChangeReport() {
        // 19: 网络状态配置项
        SpeechManager.getInstance().aisdkSetConfig(CommonInterface.AISDK_CONFIG_NETWORK_STATUS, mNetWorkConnection ?"1" :"0");
        LogUtils.e(TAG, "onConnectChange change network:" + mNetWorkConnection);

        // Losing the network only updates the config; the relation report is sent just on connect.
        if (mNetWorkConnection) {
            AccountManager.getInstance().aisdkReportRelation(true);
        }
    }

    /**
     * 查看网络状态
     */
    public boolean getNetworkConnection() {
        boolean sState = false;
        if (mContext != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            // Any active NetworkInfo counts as connected; its own connected state is not
            // consulted.
            if (networkInfo != null) {
                sState = true;
            } else {
                sState = false;
            }
        }
        return sState;
    }

}
