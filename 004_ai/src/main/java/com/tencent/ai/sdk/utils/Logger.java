package com.tencent.ai.sdk.utils;

import android.util.Log;

import com.tencent.ai.sdk.log.LogManager;

/**
 * 日志相关接口
 * Android Log Level: v&lt;d&lt;i&lt;w&lt;e
 */
public class Logger {

    /**
     * Each method hands LogManager a one-letter level (v, d, i, w, e). Only the error overload
     * taking a Throwable passes a non-null throwable.
     */
    public static void verbose(String tag, String msg) {
        LogManager.getInstance().log('v', tag, msg, null);
    }

    public static void debug(String tag, String msg) {
        LogManager.getInstance().log('d', tag, msg, null);
    }

    /**
     * This overload always uses the fixed tag "AISDK".
     */
    public static void info(String msg) {
        LogManager.getInstance().log('i', "AISDK", msg, null);
    }

    public static void info(String tag, String msg) {
        LogManager.getInstance().log('i', tag, msg, null);
    }

    public static void warn(String tag, String msg) {
        LogManager.getInstance().log('w', tag, msg, null);
    }

    public static void error(String tag, String msg) {
        LogManager.getInstance().log('e', tag, msg, null);
    }

    public static void error(String tag, String msg, Throwable t) {
        LogManager.getInstance().log('e', tag, msg, t);
    }

    public static String getStackTraceString(Throwable t) {
        return Log.getStackTraceString(t);
    }

    /**
     * 是否开启控制台输出日志
     * @param enabled true表示开启
     */
    public static void setConsoleLogEnabled(boolean enabled) {
        LogManager.getInstance().setConsoleLogEnabled(enabled);
    }

    /**
     * 是否开启文件输出日志
     * @param enabled true表示开启
     */
    public static void setFileLogEnabled(boolean enabled) {
        LogManager.getInstance().setFileLogEnabled(enabled);
    }
}
