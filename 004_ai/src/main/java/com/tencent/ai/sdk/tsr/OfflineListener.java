package com.tencent.ai.sdk.tsr;

import com.tencent.ai.sdk.common.RecognizeParams;

public interface OfflineListener {
    void onStart(RecognizeParams param);

    void onError(int err, RecognizeParams param);

    /**
     * cloudScene carries the result's params key string.
     */
    void onPartialResult(String cloudScene, OfflineVoiceManager.OfflineResult result, RecognizeParams param);

    void onCommand(int cmd, String cloudScene, String result, RecognizeParams param);

    void onFinalResult(String cloudScene, OfflineVoiceManager.OfflineResult result, RecognizeParams param);
}
