/*
 * Wraps online text-to-speech start and cancel as calls into the jtaisdk library, returning 10000
 * when CommonInterface reports it not loaded. Results return as codes 4000 and 4001.
 */
package com.tencent.ai.sdk.jni;

import android.support.annotation.NonNull;

/**
 * 在线tts逻辑层
 *
 */
public class TtsOnlineInterface {

    public static boolean cmd(int cmd) {
        // TVSCallBack posts these codes to its online thread and delivers them to
        // OneShotController first, then to OnlineTtsSolution.
        return cmd == 4000 || cmd == 4001;
    }

    public boolean isLoadSuccess() {
        return CommonInterface.isLoadSuccess();
    }

    /**
     * 文本转语音
     * @param text 待合成文本
     * @param szUserData 业务的特殊命令字
     * @return 过程中的错误返回值，详见AISDK_RESULT_*错误定义
     */
    public int text2Speech(@NonNull String text, String szUserData) {
        if (!isLoadSuccess()) {
            return 10000;
        }
        return aisdkText2Speech(text, szUserData);
    }
    
    /**
     * 取消文本转语音
     *
     * @return 过程中的错误返回值，详见AISDK_RESULT_*错误定义
     */
    public int cancel() {
        if (!isLoadSuccess()) {
            return 10000;
        }
        return aisdkCancelText2Speech();
    }

    private native int aisdkText2Speech(String text, String szUserData);
    private native int aisdkCancelText2Speech();

}
