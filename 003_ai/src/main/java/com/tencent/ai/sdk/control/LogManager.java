/*
 * Singleton holding the offline log settings and a list of listeners. setOfflineLogLevel builds a
 * log directory on external storage, stores the level and value, turns on debug, and then passes
 * the settings to every registered listener. The getters expose the last values stored.
 */
package com.tencent.ai.sdk.control;

import android.content.Context;

import com.tencent.ai.sdk.utils.FileUtils;
import com.tencent.ai.sdk.utils.ISSErrors;

import java.io.File;
import java.util.ArrayList;

public class LogManager {
    private static LogManager sInstance = null;
    /**
     * Level and value default to 1, and resDir stays null until setOfflineLogLevel succeeds.
     */
    private int mLevel = 1;
    private int mValue = 1;
    private String resDir;
    private boolean debug = false;

    private final ArrayList<LogChangeListener> mListeners = new ArrayList<LogChangeListener>();

    public interface LogChangeListener {
        public int onLogSetChange(String resDir, int level, int value);
    }

    public static LogManager getInstance() {
        if (sInstance == null) {
            synchronized (LogManager.class) {
                if (sInstance == null) {
                    sInstance = new LogManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Duplicates are allowed, so a listener added twice is notified twice; a remove call drops one
     * occurrence.
     */
    public void addCallback(LogChangeListener callback) {
        synchronized (mListeners) {
            mListeners.add(callback);
        }
    }

    public void removeCallback(LogChangeListener callback) {
        synchronized (mListeners) {
            mListeners.remove(callback);
        }
    }

    /**
     * Returns 21004 for a null context, the SD-card error when no storage directory exists, and
     * otherwise 0. For example, "/sdcard" and package "com.example.app" give
     * "/sdcard/Android/data/com.example.app/files".
     */
    public int setOfflineLogLevel(Context context, int level, int value){
        if(context == null){
            return 21004;
        }

        File file = FileUtils.getSDcardDir();
        if (null == file) {
            return ISSErrors.ISS_ERROR_INIT_SDCARD_UNAVAILABLE;
        }

        String path = file.getAbsolutePath();
        resDir = path + "/Android/data/"
                + context.getPackageName() + "/files"; // 日志目录位于SD卡
        mLevel = level;
        mValue = value;
        // Nothing shown here sets debug back to false.
        debug = true;
        return onLogSetChange(resDir, level, value);
    }

    private int onLogSetChange(String resDir, int level, int value) {

        // Listeners run while the list lock is held, so other threads' add and remove calls wait.
        // A listener must not add or remove callbacks itself, because changing the list during
        // this loop throws ConcurrentModificationException.
        synchronized (mListeners) {
            for (LogChangeListener callback : mListeners) {
                callback.onLogSetChange(resDir, level, value);
            }
        }

        // Listener return values are discarded; success is always 0.
        return 0;
    }

    public boolean isDebug(){
        return debug;
    }

    public int getLevel(){
        return mLevel;
    }

    public int getValue(){
        return mValue;
    }

    public String getResDir(){
        return resDir;
    }
}
