package com.tencent.ai.sdk.trv;

/**
 * Callbacks for the combined recognition and wake-up session.
 */
public interface ITrvListener {

    /**
     * trv初始化结果回调。
     *
     * @param isSuccess tr初始化和tvw初始化是否均成功。
     * @param errorCode 错误码。
     */
    void onTrvInited(boolean isSuccess, int errorCode);

    /**
     * trv语义结果回调。
     *
     * @param uMsg       返回消息。
     * @param id         命令字或错误码。
     * @param data       返回的结果。
     * @param extraMsg   额外的数据。
     */
    void onTrvSemanticMsgProc(long uMsg, long id, String data, Object extraMsg);

    /**
     * 唤醒回调。
     *
     * @param nMvwScene  唤醒场景。
     * @param nMvwId     唤醒ID。
     * @param nMvwScore  唤醒分数
     * @param szMvwWord  唤醒词。
     */
    void onTrvWakeup(int nMvwScene, int nMvwId, int nMvwScore, String szMvwWord);

    /**
     * 唤醒词设置结果回调。
     *
     * @param nErr       错误码。
     * @param szInfo     详细信息。
     */
    void onTrvSetKeywordCallback(long nErr, String szInfo);
}
