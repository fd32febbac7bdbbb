package com.tencent.ai.sdk.log;

import android.util.Log;

/**
 * 日志输出：LogUtils 各级别方法的落点。
 * 级别用一个字母表示：v、d、i、w、e，t 表示 wtf。
 * 打开显示(setDebugable)或强制输出(setForceLog)时写入 logcat；崩溃日志总是输出。
 */
public class LogHelper {

    private static final LogHelper sInstance = new LogHelper();

    private volatile boolean mDebugable = true;
    private volatile boolean mForceLog = false;

    private LogHelper() {
    }

    public static LogHelper getInstance() {
        return sInstance;
    }

    public void setDebugable(boolean debugable) {
        mDebugable = debugable;
    }

    public void setForceLog(boolean forceLog) {
        mForceLog = forceLog;
    }

    public void log(char level, String tag, String msg, Throwable tr) {
        if (mDebugable || mForceLog) {
            print(priority(level), tag, msg, tr);
        }
    }

    public void trace(String tag, String msg, Throwable tr) {
        log('v', tag, msg, tr);
    }

    public void crash(String tag, Throwable ex) {
        print(Log.ERROR, tag, null, ex);
    }

    public void crash(String tag, String msg) {
        print(Log.ERROR, tag, msg, null);
    }

    private static int priority(char level) {
        switch (level) {
            case 'v':
                return Log.VERBOSE;
            case 'd':
                return Log.DEBUG;
            case 'i':
                return Log.INFO;
            case 'w':
                return Log.WARN;
            case 'e':
                return Log.ERROR;
            default:
                return Log.ASSERT;
        }
    }

    private static void print(int priority, String tag, String msg, Throwable tr) {
        String text = msg == null ? "" : msg;
        if (tr != null) {
            text = text + '\n' + Log.getStackTraceString(tr);
        }
        Log.println(priority, tag == null ? "AISDK" : tag, text);
    }
}
