/*
 * Reads the host app's version name and code from the package manager and caches them in static
 * fields, returning "1.0" while they are unknown.
 */
package com.tencent.ai.sdk.utils;

import android.content.pm.PackageInfo;

import com.tencent.ai.sdk.control.SpeechManager;

public class AppVersion {
    
    private static String versionCode;
    
    private static String versionName;
    
    public static void loadVersionInfo(){
        // Loads only while either value is missing. A failed lookup leaves both null, so the next
        // getter call tries again.
        if(versionCode == null || versionName == null){
            PackageInfo info ;
            try {
                info = SpeechManager.getApplication().getPackageManager().getPackageInfo(SpeechManager.getApplication().getPackageName(),0);
                versionName = info.versionName;
                versionCode = String.valueOf(info.versionCode);
            } catch (Exception e) {
                versionName = null;
                versionCode = null;           
            }  
        }        
    }
    
    public static String getVersionName(){
        loadVersionInfo();
        return versionName == null ? "1.0" : versionName;
    }
    
    public static String getVersionCode(){
        loadVersionInfo();
        return versionCode == null ? "1.0" : versionCode;
    }

}
