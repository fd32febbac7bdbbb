package com.tencent.ai.sdk.utils;

import com.tencent.ai.sdk.control.SpeechManager;

/**
 * Defines constants for the application build process.
 */
public class BuildConfig {
  /**
   * Controls whether debugging mode is on.
   */
  public static final boolean DEBUG_MODEL = false;
  private static final String ANDROID_VERSION= "2.2.181229";
  /**
   * Returns the combined version name of the android and linux sdk.
   *
   * @return version name
   */
  public static String getVersion() {
   return "android_" + ANDROID_VERSION + "--linux_"
       + SpeechManager.getInstance().getLinuxVersion(); 
  }
}
