/*
 * Loads a native library, first from the extra directory set on SpeechManager and otherwise from
 * the app's normal library path. It returns 0 on success and 10000 on any failure.
 */
package com.tencent.ai.sdk.utils;

import android.text.TextUtils;

import com.tencent.ai.sdk.control.SpeechManager;

import java.io.File;

public class LibraryUtils {
  public static int loadLibrary(final String libName) {
    try {
      int ret = loadExtraLibrary(libName);
      if (ret == 0) {
        return ret;
      }

      if (TextUtils.isEmpty(libName)) {
        return 10000;
      }
      System.loadLibrary(libName);
      return 0;
    } catch (UnsatisfiedLinkError e) {
      AiLog.errorWithThrowable("LibraryUtils", "LibraryUtils load error=" + e.getMessage(), e);
      return 10000;
    } catch (Exception e) {
      AiLog.errorWithThrowable("LibraryUtils", "LibraryUtils load error=" + e.getMessage(), e);
      return 10000;
    }
  }

  // 从额外指定的目录加载动态库
  private static int loadExtraLibrary(final String libName) {
    try {
      if (TextUtils.isEmpty(SpeechManager.getInstance().getExtraLib())) {
        return 10000;
      }

      // For an extra directory "/data/libs" and the name "tsr", the path is
      // "/data/libs/libtsr.so".
      String path = SpeechManager.getInstance().getExtraLib() + "/lib" + libName + ".so";
      File file = new File(path);
      if (!file.exists()) {
        return 10000;
      }

      // An UnsatisfiedLinkError from System.load is not an Exception, so it passes up to
      // loadLibrary, which returns 10000 without trying System.loadLibrary.
      System.load(path);

      return 0;
    } catch (Exception e) {
      return 10000;
    }
  }
}
