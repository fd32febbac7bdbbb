/*
 * Holds resource directory paths and device settings for the SDK. Each directory setter removes
 * one trailing "/" and, unless withModelDir is true, appends a fixed subdirectory name.
 */
package com.tencent.ai.sdk.tr;

import android.support.annotation.NonNull;

import java.io.File;

public class TrParameters {
    public String offlineVoiceResDir = "";
    public String offlineSemanticResDir = "";
    public String configDir = "";
    /**
     * Package-private fields; only their setters and getters are shown.
     */
    String wakeupResDir = "";
    public String vadDir = "";
    String imei = "";
    String serialNum = "";
    int accousLang = 0;


    private static final String VAD_DEFAULT_DIR = "vad";
    private static final String VOICE_OFFLINE_DEFAULT_DIR = "mdl_vtt";
    private static final String SEMANTIC_OFFLINE_DEFAULT_DIR = "data";
    private static final String WAKEUP_DEFAULT_DIR = "keywords_model";


    /**
     * Writes vadDir, which getVoiceOnlineDir returns. For "/sdcard/res/" with withModelDir false
     * the result is "/sdcard/res/vad". The regex removes a single slash, so "/a//" becomes "/a/".
     */
    public void setOnlineVoiceResDir(@NonNull String dir, boolean withModelDir){
        dir = dir.replaceFirst("/$", "");
        vadDir = dir;

        if (!withModelDir) {
            vadDir += File.separator + VAD_DEFAULT_DIR;
        }
    }

    /**
     * "/sdcard/res" with withModelDir false becomes "/sdcard/res/mdl_vtt".
     */
    public void setOfflineVoiceResDir(@NonNull String dir , boolean withModelDir){
        //去掉尾部的"/"
        dir = dir.replaceFirst("/$", "");
        offlineVoiceResDir = dir;
        if (!withModelDir) {
            offlineVoiceResDir += File.separator + VOICE_OFFLINE_DEFAULT_DIR;
        }
    }

    public void setOfflineSemanticResDir(@NonNull String dir, boolean withModelDir){
        //去掉尾部的"/"
        dir = dir.replaceFirst("/$", "");
        offlineSemanticResDir = dir;

        if (!withModelDir) {
            offlineSemanticResDir += File.separator + SEMANTIC_OFFLINE_DEFAULT_DIR;
        }
    }

    /**
     * The default subdirectory is "keywords_model"; true keeps the trimmed path as given.
     */
    public void setWakeupResDir(@NonNull String dir, boolean withModelDir){
        dir = dir.replaceFirst("/$", "");
        wakeupResDir = dir;
        if (!withModelDir) {
            wakeupResDir += File.separator + WAKEUP_DEFAULT_DIR;
        }
    }

    public String getWakeupResDir(){
        return wakeupResDir;
    }

    public String getVoiceOnlineDir() {
        return vadDir;
    }

    public String getOfflineVoiceDir(){
        return offlineVoiceResDir;
    }
    public String getOfflineSemanticDir(){
        return offlineSemanticResDir;
    }
    /**
     * Only the trailing slash is removed; no subdirectory is appended.
     */
    public void setMixModeConfigDir(@NonNull String dir){
        dir = dir.replaceFirst("/$", "");
        configDir = dir;
    }

    /**
     * Stored as given; none of these three values is validated.
     */
    public void setImei(@NonNull String imei){
        this.imei = imei;
    }

    public void setSerialNum(@NonNull String serialNum){
        this.serialNum = serialNum;
    }

    public void setAccousLang(int accousLang){
        this.accousLang = accousLang;
    }
}
