/*
 * Callback contract for speech playback: reports progress through the text as well as the start,
 * interruption and completion of playback.
 */
package com.tencent.ai.sdk.tts;

public interface ITTSCallback {
    public void onTTSProgressReturn(int textLen, int currPos);
    public void onTTSPlayBegin();
    public void onTTSPlayInterrupted();
    public void onTTSPlayCompleted();
}
