package com.tencent.ai.sdk.tvw;

/**
 * 免唤醒（关键词唤醒）回调
 */
public interface ITvwListener {

    /**
     * 初始化结果回调
     *
     * @param isSuccess 是否成功
     * @param errorCode 错误码
     */
    void onTvwInited(boolean isSuccess, int errorCode);

    /**
     * 唤醒回调
     *
     * @param nTvwScene 唤醒场景
     * @param nTvwId    唤醒词ID
     * @param nTvwScore 唤醒分数
     * @param szTvwWord 唤醒词信息（JSON）
     */
    void onTvwWakeup(int nTvwScene, int nTvwId, int nTvwScore, String szTvwWord);

    /**
     * 唤醒词设置结果回调
     *
     * @param nErr   20000 成功，20001 失败
     * @param szInfo 详细信息
     */
    void onSetKeywordCallback(long nErr, String szInfo);
}
