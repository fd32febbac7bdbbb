package com.tencent.ai.sdk.atw;

/**
 * 离线唤醒回调接口
 */
public interface IAtwListener {

    /**
     * 离线唤醒初始化回调
     */
    public void onAtwInited(boolean success, int result);

    /**
     * 关键词唤醒回调
     */
    public void onAtwWakeup(WakeupRsp wakeup);
}
