/*
 * Network status helpers built on ConnectivityManager and TelephonyManager. getNetworkType2
 * classifies the current connection as a small integer code. getApnType turns a NetworkInfo into a
 * lowercase APN label. isNetworkAvailable reports whether the active network is both connected and
 * available. The methods keep no shared state and can be called in any order.
 */
package com.tencent.ai.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

/**
 * 网络相关接口
 */
public class SdkUtils {

    /**
     * 通过NetworkInfo.State判断返回网络类型
     * @return 0无网络，1 WiFi，2 2G，3 3G，4 4G，5其他移动网络
     */
    public static int getNetworkType2(Context context) {
        // A missing ConnectivityManager counts as no network and returns 0.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null == manager) {
            return 0;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Wi-Fi wins whenever its own NetworkInfo is connected or connecting, even if the active
        // network is mobile. Only when that check fails is the telephony radio type consulted.
        if (info != null && info.isAvailable()) {
            NetworkInfo.State state;
            NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (null != wifiInfo) {
                state = wifiInfo.getState();
                if ((null != state) && ((state == NetworkInfo.State.CONNECTED) || (state == NetworkInfo.State.CONNECTING))) {
                    return 1;
                }
            }
            TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
            // Any type not listed, including 0 for an unknown radio, falls to the default and
            // returns 5. So an active non-Wi-Fi network never reports 0 here; for example, type 13
            // returns 4.
            switch (telephonyManager.getNetworkType()) {
                case 1: // GPRS
                case 2: // EDGE
                case 4: // CDMA
                case 7: // 1xRTT
                case 11: // iDen
                    return 2;
                case 3: // UMTS
                case 5: // EVDO revision0
                case 6: // EVDO revisionA
                case 8: // HSDPA
                case 9: // HSUPA
                case 10: // HSPA
                case 12: // EVDO revision B
                case 14: // eHRPD
                case 15: // HSPA+
                    return 3;
                case 13: // LTE
                    return 4;
                default:
                    return 5;
            }
        }
        // Reached when there is no active network or when it is not available.
        return 0;
    }

    public static String getApnType(NetworkInfo activeNetInfo) {
        String apnType = "none";
        if (activeNetInfo == null) {
            apnType = "none";
            return apnType;
        }
        try {
            if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                apnType = "wifi";
            } else {
                // Lowercasing happens before the empty check, so a null extra info throws here and
                // the catch returns the initial "none".
                String extraInfo = activeNetInfo.getExtraInfo().toLowerCase();
                if (TextUtils.isEmpty(extraInfo)) {
                    apnType = "none";
                    return apnType;
                }
                apnType = extraInfo;
                // Known prefixes collapse to one canonical name: an extra info of "3GWAP" becomes
                // "3gwap" and is reported as "uniwap". Any string matching no prefix is returned
                // as it is, lowercased.
                if (apnType.startsWith("3gwap") || apnType.startsWith("uniwap")) {
                    apnType = "uniwap";
                } else if (apnType.startsWith("cmwap")) {
                    apnType = "cmwap";
                } else if (apnType.startsWith("ctwap")) {
                    apnType = "ctwap";
                } else if (apnType.startsWith("ctnet")) {
                    apnType = "ctnet";
                }
            }
        } catch (Exception e) {
            Logger.debug("NetworkUtil", e.toString());
        }
        return apnType;
    }

    /**
     * 判断是否有网络连接
     * @return false没有网络 true有网络
     */
    public static boolean isNetworkAvailable(Context context) {
        // A null context, a null active network, or any exception such as a missing
        // ConnectivityManager all leave the result false.
        boolean result = false;
        try {
            if (context == null) {
                Log.d("NetworkUtil", "context is null!");
            } else {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
                if (activeNetInfo == null) {
                    Log.d("NetworkUtil", "active is null");
                } else {
                    // True only when the active network is both connected and available.
                    result = activeNetInfo.isConnected();
                    result = result && activeNetInfo.isAvailable();
                }
            }
        } catch (Exception e) {
            result = false;
        }
        return result;
    }
}
