package com.tencent.ai.sdk.record;

/**
 * 录音回调：录到的 PCM 数据（16k 单声道 16bit）、录音状态与错误
 */
public interface VoiceRecordListener {

    /**
     * At 16 kHz mono 16-bit, 32000 bytes hold one second of audio.
     */
    void onGetRecordData(byte[] data, int len);

    void onGetRecordState(int state);

    void onGetError(int error);
}
