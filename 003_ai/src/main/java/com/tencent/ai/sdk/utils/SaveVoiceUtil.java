/*
 * A caller opens a stream once with initSaveVoiceExtra, passes it to writeRecordDataExtra for each
 * chunk, and closes it by passing close as true on the last call. A null stream turns every write
 * into a no-op, so a failed open needs no extra checks.
 */
package com.tencent.ai.sdk.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 保存合成或录制的音频：文件位于 SD 卡 tencent/<tag>/<name>.pcm
 */
public class SaveVoiceUtil {
    private static final String TAG = "SaveVoiceUtil";

    /**
     * 打开保存文件，无 SD 卡或打开失败时返回 null
     */
    public static FileOutputStream initSaveVoiceExtra(String tag, String name) {
        File sdcard = FileUtils.getSDcardDir();
        if (sdcard == null) {
            return null;
        }
        File dir = new File(sdcard, "tencent/" + tag);
        // An existing directory is reused; mkdirs also creates any missing parent folders.
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        try {
            // The stream is opened without append, so reusing a name overwrites the earlier
            // recording.
            return new FileOutputStream(new File(dir, name + ".pcm"));
        } catch (IOException e) {
            LogUtils.e(TAG, "initSaveVoiceExtra", e);
            return null;
        }
    }

    /**
     * 写入一段数据（可为 null），close 为 true 时写完后关闭文件
     */
    public static void writeRecordDataExtra(FileOutputStream out, byte[] data, boolean close) {
        if (out == null) {
            return;
        }
        try {
            if (data != null) {
                out.write(data);
            }
            if (close) {
                out.close();
            }
        } catch (IOException e) {
            LogUtils.e(TAG, "writeRecordDataExtra", e);
        }
    }
}
