/*
 * Reads a device identifier from a helper APK that ships as an asset. getGuid first calls
 * prepareImplApk, which rebuilds the APK in the app's files directory by having copyAsset stream
 * the asset into it. It then loads that file with a DexClassLoader and calls a static factory by
 * reflection. Next it instantiates the factory method's declared return type and asks that object
 * for a string and a validity flag. Any failure along the way is logged and yields an empty
 * string.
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

public class GuidUtils {

    /**
     * Returns the identifier only when isGuidValid reports true; otherwise, or on any exception
     * from copying, loading or reflection, it returns the empty string it started with.
     */
    public static String getGuid(Context context) {
        String str = "";
        try {
            prepareImplApk(context);
            String apkPath = context.getFilesDir().getPath() + "/" + "qb_guidutil_impl.apk";
            Logger.debug("QBGuidUtil", "filePath:" + apkPath);
            // The files directory also serves as the optimized-output directory. Parent delegation
            // to the app's class loader makes Context the same class the loaded code sees, which
            // the Context.class lookup below relies on.
            DexClassLoader dexClassLoader = new DexClassLoader(apkPath, context.getFilesDir().getPath(), null, context.getClassLoader());
            Class clazz = dexClassLoader.loadClass("com.tencent.mtt.guid.GuidReaderFactory");
            Method create = clazz.getDeclaredMethod("create", Context.class);
            create.invoke(null, context);

            // The object returned by create is not kept; a new instance of the declared return
            // type is built from the first entry of getDeclaredConstructors, whose order is
            // unspecified, and setAccessible lets a non-public constructor be used.
            Class infoClazz = create.getReturnType();
            Constructor[] constuctors = infoClazz.getDeclaredConstructors();
            constuctors[0].setAccessible(true);
            Object instance = constuctors[0].newInstance();

            Method getStrGuid = infoClazz.getDeclaredMethod("getStrGuid");
            Method isGuidValid = infoClazz.getDeclaredMethod("isGuidValid");

            String resultStr = (String) getStrGuid.invoke(instance);
            // Unboxing throws if isGuidValid returns null, which lands in the catch and leaves the
            // result empty.
            boolean valid = (Boolean) isGuidValid.invoke(instance);
            Logger.verbose("QBGuidUtil", "str = " + resultStr + ", valid = " + valid);
            if (valid) {
                str = resultStr;
            }
        } catch (Exception e) {
            Logger.error("QBGuidUtil", "loadDexFile", e);
        }
        return str;
    }

    /**
     * 从assets拷贝apk到files目录（已存在则先删除）
     */
    private static void prepareImplApk(Context context) {
        String dataPath = context.getFilesDir().getPath() + "/";
        File f1 = new File(dataPath);
        if (!f1.exists()) {
            f1.mkdirs();
        }

        File implApk = new File(dataPath, "qb_guidutil_impl.apk");
        // Deleting first means each call writes a fresh copy of the asset instead of reusing the
        // file left by an earlier call.
        if (implApk.exists()) {
            implApk.delete();
        }
        copyAsset(context, "qb_guidutil_impl.data", implApk);

        // The false argument grants execute permission to every user, not only the owner; the
        // returned success flag is ignored.
        implApk.setExecutable(true, false);
    }

    /**
     * 拷贝assets生成文件
     */
    private static void copyAsset(Context context, String assetName, File file) {
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            inputStream = context.getAssets().open(assetName);
            outputStream = new FileOutputStream(file);
            // Copies in 1 KB chunks until read returns a non-positive count. A failure is only
            // logged, so the caller goes on with a missing or partial file and the class load then
            // fails inside getGuid's catch.
            byte[] buffer = new byte[1024];
            int bytesRead = 0;
            while ((bytesRead = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, bytesRead);
            }
        } catch (Exception e) {
            Logger.error("QBGuidUtil", "copyFile", e);
        } finally {
            // Each stream is closed in its own try, so a failure closing the input does not skip
            // closing the output.
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != outputStream) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
