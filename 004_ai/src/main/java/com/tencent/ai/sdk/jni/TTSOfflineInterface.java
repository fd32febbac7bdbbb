/*
 * Loads the ttsof native library in a static field initializer. It wraps offline TTS engine
 * creation, synthesis, speaker selection, cancel and destroy behind that load flag, and each
 * wrapper returns 10000 when the load failed. Results arrive on the TVSCallBack passed to create,
 * as codes 3000 and 3001.
 */
package com.tencent.ai.sdk.jni;

import android.support.annotation.NonNull;

import com.tencent.ai.sdk.utils.LibraryLoader;

/**
 * 离线TTS接口
 */
public class TTSOfflineInterface {
    /**
     * Set once at class initialization; unlike in SemanticOfflineInterface, nothing here clears
     * it.
     */
    private static boolean loadSuccess = LibraryLoader.load("ttsof") == 0;

    public static boolean cmd(int cmd) {
        // TVSCallBack posts these codes to its offline thread. It routes them to listeners keyed
        // by the Class.hashCode() of OfflineSolution and of TtsOfflineSolution.
        return cmd == 3000 || cmd == 3001;
    }

    public boolean isLoadSuccess() {
        return loadSuccess;
    }

    /**
     * 创建离线TTS引擎。
     * @param offlineResPath 离线TTS资源文件的路径
     * @param callback TVSCallback回调
     * @return 详见错误码定义
     */
    public int create(@NonNull String offlineResPath, @NonNull TVSCallBack callback) {
        if (!isLoadSuccess()) {
            return 10000;
        }
        return aisdkTTSCreate(offlineResPath, callback);
    }

    /**
     * 开始合成
     * @param text 待合成的文本
     * @param type 发音人选择，详见发音人定义
     * @return 详见错误码定义
     */
    public int synthesize(@NonNull String text, int type) {
        if (!isLoadSuccess()) {
            return 10000;
        }
        return aisdkTTSSynthesize(text, type);
    }

    /**
     * 设置发音人
     * @param type 发音人选择，详见发音人定义
     * @return 详见错误码定义
     */
    public int setSpeaker(int type) {
        if (!isLoadSuccess()) {
            return 10000;
        }
        return aisdkTTSSetSpeaker(type);
    }

    /**
     * 取消合成流程
     * @return 详见错误码定义
     */
    public int cancel() {
        if (!isLoadSuccess()){
            return 10000;
        }
        return aisdkTTSCancel();
    }

    /**
     * 销毁离线TTS引擎
     * @return 详见错误码定义
     */
    public int release() {
        if (!isLoadSuccess()) {
            return 10000;
        }
        return aisdkTTSDestroy();
    }


    /**
     * Private natives; only the guarded methods above call them.
     */
    private native int aisdkTTSCreate(String offlineResPath, TVSCallBack callback);
    private native int aisdkTTSSynthesize(String text, int type);
    private native int aisdkTTSSetSpeaker(int type);
    private native int aisdkTTSCancel();
    private native int aisdkTTSDestroy();

    private static final int SPEAKER_ID_DINGDANG = 0;
    private static final int SPEAKER_ID_LIBAI = 1; // 李白
    private static final int SPEAKER_ID_DAJI = 2; // 妲姬
}
