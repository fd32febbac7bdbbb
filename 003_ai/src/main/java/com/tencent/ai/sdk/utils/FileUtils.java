/*
 * Static helpers that find external storage and read or write whole text files as UTF-8, logging
 * IO failures through LogUtils instead of throwing them.
 */
package com.tencent.ai.sdk.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * 文件工具：SD 卡目录与文本文件读写
 */
public class FileUtils {

    /**
     * SD 卡根目录，未挂载时返回 null
     */
    public static File getSDcardDir() {
        // Compares the storage state string, so any state but mounted, such as read-only or
        // removed, yields null.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        return Environment.getExternalStorageDirectory();
    }

    /**
     * 读取整个文件（UTF-8），文件不存在或读取失败时返回 null
     */
    public static String readStringFromFile(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            // The buffer is sized from the length the file reports before reading begins.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                // If the stream ends early the loop stops and only the bytes read are decoded, so
                // a file that shrank mid-read returns its shorter content.
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(data, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            LogUtils.e("FileUtils", "read " + path, e);
            return null;
        }
    }

    /**
     * 以 UTF-8 覆盖写入，必要时创建父目录
     */
    public static void writeStringToFile(String content, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        // The result of mkdirs is not checked; if the folder cannot be made, opening the stream
        // below fails and is only logged.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // content must be non-null, since the catch covers only IO errors.
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            LogUtils.e("FileUtils", "write " + path, e);
        }
    }
}
