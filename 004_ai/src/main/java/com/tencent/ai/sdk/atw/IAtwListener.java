package com.tencent.ai.sdk.atw;

/**
 * Callbacks run on whichever thread fires them: the init thread or the SpeechManager message path.
 */
public interface IAtwListener {
    /**
     * MVW初始化结果通知接口
     *
     * @param success
     * @param resultCode
     */
    void onAtwInited(boolean success, int resultCode);

    /**
     * 唤醒结果回调
     * @param rsp
     */
    void onAtwWakeup(WakeupRsp rsp);

    /**
     * 唤醒错误回调
     * @param error
     */
    void onAtwError(WakeupError error);
}
