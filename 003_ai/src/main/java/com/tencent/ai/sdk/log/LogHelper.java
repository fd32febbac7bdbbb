/*
 * One shared instance holds volatile switches that setters may flip from any thread. log checks
 * them before printing, while crash skips that check. print builds the text, sends it to logcat
 * and, if a log file is set and file logging is on, appends a timestamped line to it.
 */
package com.tencent.ai.sdk.log;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 日志输出：LogUtils 各级别方法的落点。
 * 级别用一个字母表示：v、d、i、w、e，t 表示 wtf。
 * 打开显示(setDebugable)或强制输出(setForceLog)时写入 logcat；崩溃日志总是输出。
 * 打开文件日志(setFileLog)后，同样的内容追加到 initLogger 所给应用的 files/aisdk.log。
 */
public class LogHelper {

    private static final LogHelper sInstance = new LogHelper();

    /**
     * Starts true, so logcat output is on until setDebugable(false) is called.
     */
    private volatile boolean mDebugable = true;
    private volatile boolean mForceLog = false;
    private volatile boolean mFileLog = false;
    private volatile File mLogFile = null;

    private LogHelper() {
    }

    public static LogHelper getInstance() {
        return sInstance;
    }

    public void initLogger(Context context) {
        if (context != null && context.getFilesDir() != null) {
            // Until this runs, mLogFile is null and setFileLog(true) writes nothing to disk.
            mLogFile = new File(context.getFilesDir(), "aisdk.log");
        }
    }

    public void setFileLog(boolean fileLog) {
        mFileLog = fileLog;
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

    private void print(int priority, String tag, String msg, Throwable tr) {
        // A null msg becomes empty, so crash(tag, ex) logs a newline followed by the stack trace.
        String text = msg == null ? "" : msg;
        if (tr != null) {
            text = text + '\n' + Log.getStackTraceString(tr);
        }
        tag = tag == null ? "AISDK" : tag;
        Log.println(priority, tag, text);
        // Read once into a local so the null check and the write below use the same file.
        File file = mLogFile;
        if (mFileLog && file != null) {
            // Locking on the instance keeps lines from different threads from interleaving in the
            // file.
            synchronized (this) {
                try (FileWriter writer = new FileWriter(file, true)) {
                    writer.write(System.currentTimeMillis() + " " + priority + " " + tag + ": " + text + "\n");
                } catch (IOException e) {
                    // One failed write turns file logging off until setFileLog(true) is called
                    // again.
                    mFileLog = false;
                }
            }
        }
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
                // Any other letter, t included, maps to ASSERT, the priority Android uses for wtf.
                return Log.ASSERT;
        }
    }
}
