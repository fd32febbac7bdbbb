/*
 * Holds the offline voice engine's log settings and passes each accepted change to registered
 * listeners. setLogLevel builds a log directory in the app's external files folder and lets
 * OfflineVoiceManager.checkReady validate the directory, level and format. Only on a zero result
 * does it store the level and format, mark the manager initialized and call every listener in
 * registration order. Adding, removing and notifying all lock the same listener list. Until a call
 * succeeds, the getters return the NONE level, the normal time format and a null directory.
 */
package com.tencent.ai.sdk.control;

import android.content.Context;

import com.tencent.ai.sdk.tsr.OfflineVoiceManager;
import com.tencent.ai.sdk.utils.FileUtils;
import com.tencent.ai.sdk.utils.ISSErrors;

import java.io.File;
import java.util.ArrayList;

public class OfflineLogManager {


    // 初始化标志位
    private boolean initialized = false;

    private final ArrayList<LogConfigListener> listeners = new ArrayList<>();

    public interface LogConfigListener {
        public int onLogConfigChanged(String workPath, int logLevel, int timeFormat);
    }


    private int logLevel = SpeechManager.VOICE_OFFLINE_LOG_LEVEL_NONE;
    private int timeFormat = SpeechManager.VOICE_OFFLINE_TIME_FOMAT_NOMAL;
    private String logDir;

    private static OfflineLogManager instance;

    public static OfflineLogManager getInstance() {
        if (instance == null) {
            synchronized (OfflineLogManager.class) {
                if (instance == null) {
                    instance = new OfflineLogManager();
                }
            }
        }
        return instance;
    }

    public void addListener(LogConfigListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void removeListener(LogConfigListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public int setLogLevel(Context context, int level, int format) {
        // A null context fails with 21004 before any field changes.
        if (context == null) {
            return 21004;
        }
        //设置待测试模型/资源加载路径
        File sdcardPath = FileUtils.getSDcardDir();
        if (null == sdcardPath) {
            return ISSErrors.ISS_ERROR_INIT_SDCARD_UNAVAILABLE;
        }
        String sdcardString = sdcardPath.getAbsolutePath();

        // For example, storage root /storage/emulated/0 and package com.example.app give
        // /storage/emulated/0/Android/data/com.example.app/files. The path is stored before the
        // check, so a rejected call still changes getLogDir while level and format keep their old
        // values.
        logDir = sdcardString + "/Android/data/" + context.getPackageName() + "/files";

        int ret = OfflineVoiceManager.getInstance().checkReady(logDir, level, format);
        if (ret != 0) {
            return ret;
        }
        logLevel = level;
        timeFormat = format;
        initialized = true;

        ret = notifyListeners(logDir, level, format);

        return ret;
    }

    private int notifyListeners(String workPath, int logLevel, int timeFormat) {
        synchronized (listeners) {
            // Listener return values are ignored, so this always yields 0.
            for (LogConfigListener listener: listeners) {
                listener.onLogConfigChanged(workPath, logLevel, timeFormat);
            }
        }
        return 0;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public int getLogLevel() {
        return logLevel;
    }

    public int getTimeFormat() {
        return timeFormat;
    }

    public String getLogDir() {
        return logDir;
    }
}
