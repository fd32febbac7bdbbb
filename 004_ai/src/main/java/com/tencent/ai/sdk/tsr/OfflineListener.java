package com.tencent.ai.sdk.tsr;

import com.tencent.ai.sdk.common.ControlMessage;

public interface OfflineListener {
    void onStart(ControlMessage param);

    void onError(int err, ControlMessage param);

    /**
     * cloudScene carries the result's params key string.
     */
    void onPartialResult(String cloudScene, OfflineVoiceManager.OfflineResult result, ControlMessage param);

    void onCommand(int cmd, String cloudScene, String result, ControlMessage param);

    void onFinalResult(String cloudScene, OfflineVoiceManager.OfflineResult result, ControlMessage param);
}
