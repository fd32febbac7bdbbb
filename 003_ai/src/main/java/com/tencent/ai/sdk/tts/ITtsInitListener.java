/*
 * Receives the outcome of speech synthesis initialization as a flag plus an error code.
 */
package com.tencent.ai.sdk.tts;

/**
 * 语音合成初始化回调，errCode 为 21000 表示成功
 */
public interface ITtsInitListener {
    public void onTtsInited(boolean isSuccess, int errCode);
}
