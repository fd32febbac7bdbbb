/*
 * Holds four negative integer error codes as public static fields that are not final.
 */
package com.tencent.ai.sdk.utils;

public class ErrorCodes {
  public static int errorCodeMinus101 = -101;
  public static int errorCodeMinus102 = -102;
  
  public static int errorCodeMinus201 = -201;
  public static int errorCodeMinus202 = -202;
}
