package com.tencent.ai.sdk.utils;

import android.util.Log;

import com.tencent.ai.sdk.log.LogHelper;

/**
 * Provides unified log output for the SpeechManager applications.
 *
 * <p>
 * The provided methods provide the option of outputting all log messages to the LogCat
 * and to a separate file output.
 * </p>
 */
public class AiLog {

  /**
   * Outputs a verbose level message.
   *
   * @param tag
   *          The tag to be associated with this message.
   * @param msg
   *          The message to be output.
   */
  public static void verbose(final String tag, final String msg) {
    // Every method passes its level as a single character ('v','d','i','w','e') to the shared
    // LogHelper.
    LogHelper.getInstance().log('v', tag, msg, null);
  }

  /**
   * Outputs a debug level message.
   *
   * @param tag
   *          The tag to be associated with this message.
   * @param msg
   *          The message to be output.
   */
  public static void debug(final String tag, final String msg) {
    LogHelper.getInstance().log('d', tag, msg, null);
  }

  /**
   * Outputs an information level message.
   *
   * @param msg
   *          The message to be output.
   */
  public static void info(final String msg) {
    // Uses the fixed tag "AISDK"; infoWithTag allows a custom tag instead.
    LogHelper.getInstance().log('i', "AISDK", msg, null);
  }
  
  /**
   * Outputs an information level message with tag name.
   *
   * @param tag
   *          The tag to be associated with this message.
   * @param msg
   *          The message to be output.
   */
  public static void infoWithTag(final String tag, final String msg ) {
    LogHelper.getInstance().log('i', tag, msg, null);  
  }


  /**
   * Outputs a warning level message.
   *
   * @param tag
   *          The tag to be associated with this message.
   * @param msg
   *          The message to be output.
   */
  public static void warn(final String tag, final String msg) {
    LogHelper.getInstance().log('w', tag, msg, null);
  }

  /**
   * Outputs an error level message.
   *
   * @param tag
   *          The tag to be associated with this message.
   * @param msg
   *          The message to be output.
   */
  public static void error(final String tag, final String msg) {
    LogHelper.getInstance().log('e', tag, msg, null);
  }
  
  /**
   * Outputs an error level message and the error stack trace.
   *
   * @param tag
   *          The tag to be associated with this message.
   * @param msg
   *          The prefix message.
   * @param t
   *          The error to display the stack trace from.
   */
  public static void errorWithThrowable(final String tag, final String msg,
      Throwable t) {
    LogHelper.getInstance().log('e', tag, msg, t);
  }
  
  /**
   * Return the stack trace from the given error.
   *
   * @param e The error to get the stack trace from.
   * @return The stack trace as a string.
   */
  public static String stackTraceOf(Throwable e){
    return Log.getStackTraceString(e);
  }

  /**
   * Sets whether all log messages are enabled.
   *
   * @param enable true to enable all log messages; false to disable.
   */
  public static void setEnabled(final boolean enable) {
    LogHelper.getInstance().setDebugable(enable);
  }
  
  /**
   * Sets whether log messages are to be writen to the log file.
   *
   * @param enable true to enable writing file; false to disable.
   */
  public static void setFileEnabled(final boolean enable) {
    LogHelper.getInstance().setFileLog(enable);
  }
}
