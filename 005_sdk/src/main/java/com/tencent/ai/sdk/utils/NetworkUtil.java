/*
 * Classifies the device's network in three ways: a text label for a given NetworkInfo, a
 * connected-and-available check, and a numeric generation level built on that check. The first two
 * fall back to "none" or false instead of throwing on null input or a failed lookup.
 */
package com.tencent.ai.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

public class NetworkUtil {
	public static String getNetworkType(final NetworkInfo networkInfo){
	    if(networkInfo == null){
	        return "none";
	    }
		try{
	        if(networkInfo.getType() == ConnectivityManager.TYPE_WIFI){
	            return "wifi";
	        }else{
	            // The text is lowercased before matching, so "CMWAP" gives "cmwap". A null extra
	            // info throws here, and the catch below returns "none".
	            String extraInfo = networkInfo.getExtraInfo().toLowerCase();
	            if(TextUtils.isEmpty(extraInfo)){
	                return "none";
	            }else if(extraInfo.startsWith("3gwap") || extraInfo.startsWith("uniwap")){
	                return "uniwap";
	            }else if(extraInfo.startsWith("cmwap")){
	                return "cmwap";
	            }else if(extraInfo.startsWith("ctwap")){
	                return "ctwap";
	            }else if(extraInfo.startsWith("ctnet")){
	                return "ctnet";
	            }
	            
	            // Names not listed above are returned as they came, lowercased, e.g. "cmnet".
	            return extraInfo;
	        }
		}catch(Exception e){
		  AiLog.debug("NetworkUtil", e.toString());
		}

		return "none";
	}
  
  /**
   * 检查网络状态
   * @param context
   * @return
   */
  public static boolean isNetworkAvailable(Context context) {
    boolean result = false;
    try {
      if (context == null) {
        Log.d("NetworkUtil", "context is null!");
        return result;
      }

      ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
      //没有活动的网络连接
      if (activeNetwork == null) {
        Log.d("NetworkUtil", "active is null");
        return result;
      }

      // Both flags must be true; an exception during the lookup also leaves the result false.
      result = activeNetwork.isConnected() && activeNetwork.isAvailable();
    } catch (Exception e) {
    }

    return result;
  }

  /**
   * 网络状态：0 无网络，1 wifi（或有线），2 2G，3 3G，4 4G 及以上
   */
  public static int getNetworkState(Context context) {
    if (!isNetworkAvailable(context)) {
      return 0;
    }
    ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
    // Any connection that is not mobile, such as Wi-Fi or Ethernet, counts as 1.
    if (activeNetwork.getType() != ConnectivityManager.TYPE_MOBILE) {
      return 1;
    }
    switch (activeNetwork.getSubtype()) {
      case TelephonyManager.NETWORK_TYPE_GPRS:
      case TelephonyManager.NETWORK_TYPE_EDGE:
      case TelephonyManager.NETWORK_TYPE_CDMA:
      case TelephonyManager.NETWORK_TYPE_1xRTT:
      case TelephonyManager.NETWORK_TYPE_IDEN:
        return 2;
      case TelephonyManager.NETWORK_TYPE_LTE:
      case TelephonyManager.NETWORK_TYPE_NR:
        return 4;
      // Mobile subtypes not listed above, such as UMTS or HSPA, count as 3G.
      default:
        return 3;
    }
  }
}
