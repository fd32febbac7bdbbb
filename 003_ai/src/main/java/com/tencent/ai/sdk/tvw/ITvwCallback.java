/*
 * Callback interface receiving wakeup events and the result of setting keywords.
 */
package com.tencent.ai.sdk.tvw;

public interface ITvwCallback{
    /**
     * 唤醒回调
     */
    public void onTVWWakeup( int state, int sceneId, int keywordDetail, String wavepath);

    /**
     * 设置关键字回调
     */
    void onSetKeywordCallback( long fd, String result);
}
