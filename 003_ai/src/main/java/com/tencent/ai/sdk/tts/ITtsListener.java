/*
 * Callbacks for one synthesis run, from playback start through progress and data chunks to
 * completion, interruption or error.
 */
package com.tencent.ai.sdk.tts;

/**
 * 语音合成回调：播放开始、进度、合成数据、结束、中断与错误
 */
public interface ITtsListener {
    public void onPlayBegin();

    public void onProgressReturn(int offset, int len);

    /**
     * 合成的 PCM 数据，isEnd 为 true 表示本段结束
     */
    public void onProgressRuturnData(byte[] data, boolean isEnd);

    public void onPlayCompleted();

    public void onPlayInterrupted();

    public void onError(int code, String msg);
}
