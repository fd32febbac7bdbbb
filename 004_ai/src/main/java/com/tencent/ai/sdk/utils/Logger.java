/*
 * Static logging facade over the LogHelper singleton. Each level method hands a one-character
 * level code, a tag, the message and an optional throwable to LogHelper.log, and the short-named
 * and alias methods forward to those. The console, file and forced-logging switches are set on the
 * same singleton, so they affect every later call from anywhere.
 */
package com.tencent.ai.sdk.utils;

import android.util.Log;

import com.tencent.ai.sdk.log.LogHelper;

/**
 * 日志相关接口
 * Android Log Level: v&lt;d&lt;i&lt;w&lt;e
 */
public class Logger {

    public static void verbose(String tag, String msg) {
        LogHelper.getInstance().log('v', tag, msg, null);
    }

    public static void debug(String tag, String msg) {
        LogHelper.getInstance().log('d', tag, msg, null);
    }

    /**
     * Without a tag, messages go under the fixed tag AISDK, as trace messages also do.
     */
    public static void info(String msg) {
        LogHelper.getInstance().log('i', "AISDK", msg, null);
    }

    public static void info(String tag, String msg) {
        LogHelper.getInstance().log('i', tag, msg, null);
    }

    public static void warn(String tag, String msg) {
        LogHelper.getInstance().log('w', tag, msg, null);
    }

    public static void error(String tag, String msg) {
        LogHelper.getInstance().log('e', tag, msg, null);
    }

    public static void error(String tag, String msg, Throwable t) {
        LogHelper.getInstance().log('e', tag, msg, t);
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    /**
     * Despite its name, log writes at info level, not debug.
     */
    public static void log(String tag, String msg) {
        info(tag, msg);
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        error(tag, msg, t);
    }

    public static void errorWithCause(String tag, String msg, Throwable t) {
        error(tag, msg, t);
    }

    public static void printException(String tag, String msg, Throwable t) {
        error(tag, msg, t);
    }

    /**
     * Goes through LogHelper.trace rather than log, with no throwable.
     */
    public static void trace(String msg) {
        LogHelper.getInstance().trace("AISDK", msg, null);
    }

    /**
     * setDisplayLog and setConsoleLogEnabled both set the same debugable flag on LogHelper, so
     * whichever is called last decides.
     */
    public static void setDisplayLog(boolean display) {
        LogHelper.getInstance().setDebugable(display);
    }

    public static void setForceLog(boolean force) {
        LogHelper.getInstance().setForceLog(force);
    }

    /**
     * Only formats the throwable with the platform Log class and writes nothing, so the caller
     * must log the returned text itself.
     */
    public static String getStackTraceString(Throwable t) {
        return Log.getStackTraceString(t);
    }

    /**
     * 是否开启控制台输出日志
     * @param enabled true表示开启
     */
    public static void setConsoleLogEnabled(boolean enabled) {
        LogHelper.getInstance().setDebugable(enabled);
    }

    /**
     * 是否开启文件输出日志
     * @param enabled true表示开启
     */
    public static void setFileLogEnabled(boolean enabled) {
        LogHelper.getInstance().setFileLog(enabled);
    }
}
