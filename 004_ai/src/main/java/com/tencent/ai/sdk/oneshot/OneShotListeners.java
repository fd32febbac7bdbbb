/*
 * Holds the four optional listeners that a OneShotSession forwards events to: Atw, Tr, TTS and the
 * init-result listener. Each slot starts null and can be set or cleared at any time. The session
 * checks a slot for null before each forward and clears all four on release, so an empty slot just
 * drops that kind of event.
 */
package com.tencent.ai.sdk.oneshot;

import com.tencent.ai.sdk.atw.IAtwListener;
import com.tencent.ai.sdk.tr.ITrListener;
import com.tencent.ai.sdk.tts.ITtsListener;

public class OneShotListeners {

    private IAtwListener mAtwListener = null;
    private ITrListener mTrListener = null;
    private ITtsListener mTtsListener  = null;
    /**
     * Receives only the init outcome, while the other three receive forwarded engine events.
     */
    private  IOneShotListener mOneShotListener = null;



    public IAtwListener getAtwListener() {
        return mAtwListener;
    }

    public void setAtwListener(IAtwListener atwListener) {
        this.mAtwListener = atwListener;
    }

    public ITrListener getTrListener() {
        return mTrListener;
    }

    public void setTrListener(ITrListener stListener) {
        this.mTrListener = stListener;
    }

    public ITtsListener getTtsListener() {
        return mTtsListener;
    }

    public void setTtsListener(ITtsListener ttsListener) {
        this.mTtsListener = ttsListener;
    }

    public IOneShotListener getOneShotListener() {
        return mOneShotListener;
    }

    public void setOneShotListener(IOneShotListener oneShotListener) {
        this.mOneShotListener = oneShotListener;
    }
}
