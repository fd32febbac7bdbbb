/*
 * Gets a device identifier string from code shipped as an asset. The asset is copied into the
 * app's files directory as an apk, loaded with a DexClassLoader, and a reader class inside it is
 * reached by reflection. The string is returned only when the reader's isGuidValid reports true;
 * otherwise, or on any failure along the way, the result is an empty string.
 */
package com.tencent.ai.sdk.utils;

import android.content.Context;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class GuidUtil {

  public static String loadGuid(Context context) {

    prepareGuidApk(context);
    String guid = "";
    String guidApkPath = context.getFilesDir().getPath() + "/" + "qb_guidutil_impl.apk";
    try {
      AiLog.debug("QBGuidUtil", "filePath:" + guidApkPath);
      // The files directory doubles as the optimized-dex output folder, and the app's own class
      // loader is the parent.
      DexClassLoader dClassLoader = new DexClassLoader(guidApkPath, context.getFilesDir().getPath(), null, context.getClassLoader());
      Class<?> qbGuidReaderFactoryClass = dClassLoader.loadClass("com.tencent.mtt.guid.GuidReaderFactory");
      Method createMethod = qbGuidReaderFactoryClass.getDeclaredMethod("create", Context.class);
      createMethod.invoke(null, context);
      // The object returned by create is not used. Instead, its declared return type is
      // instantiated through its first declared constructor with no arguments, so that constructor
      // must take none.
      Class<?> qbGuidReaderClass = createMethod.getReturnType();
      Constructor<?>[] constructors = qbGuidReaderClass.getDeclaredConstructors();
      constructors[0].setAccessible(true);
      Object reader = constructors[0].newInstance();
      Method getStrGuidMethod = qbGuidReaderClass.getDeclaredMethod("getStrGuid");
      Method isGuidValidMethod = qbGuidReaderClass.getDeclaredMethod("isGuidValid");
      guid = (String)getStrGuidMethod.invoke(reader);
      boolean valid = (Boolean)isGuidValidMethod.invoke(reader);
      AiLog.verbose("QBGuidUtil", "str = " + guid + ", valid = " + valid);

      if (!valid) {
        return "";
      }

      return guid;
    }
    catch (Exception e) {
      AiLog.errorWithThrowable("QBGuidUtil", "loadDexFile", e);
    }

    return "";
  }

  private static void prepareGuidApk(Context context) {

    String apkFolder = context.getFilesDir().getPath() + "/";
    File apkDir = new File(apkFolder);
    if (!apkDir.exists()) {
      apkDir.mkdirs();
    }

    String fileName = "qb_guidutil_impl.apk";
    File guidApkFile = new File(apkDir, fileName);

    // An existing copy is always deleted, so each load works from a fresh copy of the asset.
    if (guidApkFile.exists()) {
      guidApkFile.delete();
    }

    copyAsset(context, "qb_guidutil_impl.data", guidApkFile);
    // Passing false as ownerOnly makes the file executable for every user, not just the owner.
    guidApkFile.setExecutable(true, false);
  }

  /**
   *  从assets目录中复制某文件内容
   *  @param  context  上下文
   *  @param  assetFileName  assets目录下的Apk源文件
   *  @param  newFile  复制到的新文件路径
   */
  private static void copyAsset(Context context, String assetFileName, File newFile) {
    InputStream is = null;
    FileOutputStream fos = null;
    try {
      is = context.getAssets().open(assetFileName);
      fos = new FileOutputStream(newFile);
      byte[] buffer = new byte[1024];
      int byteCount = 0;
      // Copies in 1024-byte chunks until read returns 0 or less.
      while ((byteCount = is.read(buffer)) > 0) {
        fos.write(buffer, 0, byteCount);
      }

      // Streams are closed and nulled here, so the finally block only closes what an exception
      // left open.
      if (is != null) {
        is.close();
        is = null;
      }

      if (fos != null) {
        fos.close();
        fos = null;
      }
    }
    catch (Exception e) {
      // A failed copy is only logged; loadGuid then fails to load the class and returns an empty
      // string.
      AiLog.errorWithThrowable("QBGuidUtil", "copyFile", e);
    } finally {
      if (is != null) {
        try {
          is.close();
        }
        catch (IOException e) {
          e.printStackTrace();
        }
      }
      if (fos != null) {
        try {
          fos.close();
        }
        catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }
}
