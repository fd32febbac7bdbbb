/*
 * Static logging facade that forwards each level to the LogHelper singleton with a one-letter
 * code: 'v', 'd', 'i', 'w', 'e', and 't' for both wtf and t. trace and crash go to dedicated
 * LogHelper methods. getStackTraceString and println call android.util.Log directly. The priority
 * constants match android.util.Log's values from VERBOSE 2 to ASSERT 7, and TRACE 8 has no Log
 * counterpart.
 */
package com.tencent.ai.sdk.utils;

import android.util.Log;

import com.tencent.ai.sdk.log.LogHelper;

/**
 * 日志打印统一入口
 *
 */
public class LogUtils {
	/**
	 * Protected, so no instance is needed, but subclasses can still be declared.
	 */
	protected LogUtils() {
	}
	
	/**
	 * Used only by the single-argument i(msg) overload; other methods take the caller's tag.
	 */
	private static final String TAG = "AISDK";
	
	/**
	 * Priority constant for the println method; use Log.v.
	 */
	public static final int VERBOSE = 2;
	
	/**
	 * Priority constant for the println method; use Log.d.
	 */
	public static final int DEBUG = 3;

	/**
	 * Priority constant for the println method; use Log.i.
	 */
	public static final int INFO = 4;

	/**
	 * Priority constant for the println method; use Log.w.
	 */
	public static final int WARN = 5;

	/**
	 * Priority constant for the println method; use Log.e.
	 */
	public static final int ERROR = 6;

	/**
	 * Priority constant for the println method.
	 */
	public static final int ASSERT = 7;
	
	/**
	 * Priority constant for the println method; use Log.wtf.
	 */
	public static final int TRACE = 0x08;

	public static void v(String tag, String msg) {
		LogHelper.getInstance().log('v', tag, msg, null);
	}

	public static void v(String tag, String msg, Throwable tr) {

		LogHelper.getInstance().log('v', tag, msg, tr);
	}

	public static void d(String tag, String msg) {
		LogHelper.getInstance().log('d', tag, msg, null);
	}

	public static void d(String tag, String msg, Throwable tr) {
		LogHelper.getInstance().log('d', tag, msg, tr);
	}

	public static void i(String msg) {
		LogHelper.getInstance().log('i', TAG, msg, null);
	}

	public static void i(String tag, String msg) {
		LogHelper.getInstance().log('i', tag, msg, null);
	}

	public static void i(String tag, String msg, Throwable tr) {
		LogHelper.getInstance().log('i', tag, msg, tr);
	}

	public static void w(String tag, String msg) {
		LogHelper.getInstance().log('w', tag, msg, null);
	}

	/**
	 * Passes a null message with the throwable, as the throwable-only e and wtf overloads also do.
	 */
	public static void w(String tag, Throwable tr) {
		LogHelper.getInstance().log('w', tag, null, tr);
	}

	public static void w(String tag, String msg, Throwable tr) {
		LogHelper.getInstance().log('w', tag, msg, tr);
	}

	/**
	 * Logged at the 't' level through wtf, not through LogHelper.trace.
	 */
	public static void t(String tag, String msg) {
		wtf(tag, msg);
	}
	
	public static void e(String tag, String msg) {
		LogHelper.getInstance().log('e', tag, msg, null);
	}

	public static void e(String tag, String msg, Throwable tr) {
		LogHelper.getInstance().log('e', tag, msg, tr);
	}

	public static void e(String tag, Throwable throwable) {

		LogHelper.getInstance().log('e', tag, null, throwable);
	}

	public static void wtf(String tag, String msg) {
		LogHelper.getInstance().log('t', tag, msg, null);
	}

	public static void wtf(String tag, Throwable tr) {
		LogHelper.getInstance().log('t', tag, null, tr);
	}

	public static void wtf(String tag, String msg, Throwable tr) {
		LogHelper.getInstance().log('t', tag, msg, tr);
	}
	
	public static void trace(String tag, String msg) {
		LogHelper.getInstance().trace(tag, msg, null);
	}
	
	public static void trace(String tag, Throwable throwable) {
		// Passes an empty string as the message rather than null, unlike the throwable-only w and
		// e overloads.
		LogHelper.getInstance().trace(tag, "", throwable);
	}
	
	public static void crash(String tag, Throwable ex) {
		LogHelper.getInstance().crash(tag, ex);
	}
	
	public static void crash(String tag, String msg) {
		LogHelper.getInstance().crash(tag, msg);
	}

	public static String getStackTraceString(Throwable tr) {
		return Log.getStackTraceString(tr);
	}

	/**
	 * Goes straight to android.util.Log without LogHelper, so priority must be a Log value such as
	 * WARN 5; the return value is Log.println's result.
	 */
	public static int println(int priority, String tag, String msg) {
		return Log.println(priority, tag, msg);
	}
	
	/**
	 * Maps to LogHelper.setDebugable despite the different name.
	 */
	public static void setDisplayLog(boolean isDisplay){
		LogHelper.getInstance().setDebugable(isDisplay);
	}
	
	public static void setForceLog(boolean isForce){
		LogHelper.getInstance().setForceLog(isForce);
	}
}
