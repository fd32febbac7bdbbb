/*
 * Defines the callbacks for an offline recognition session: start, error, partial and final
 * results, and engine command events, each delivered with its parsed control message.
 */
package com.tencent.ai.sdk.tsr;

import com.tencent.ai.sdk.common.ControlMessage;

public interface OfflineListener {
    void onStart(ControlMessage param);

    void onError(int err, ControlMessage param);

    /**
     * key carries the result's params key string.
     */
    void onPartialResult(String key, OfflineVoiceManager.OfflineResult result, ControlMessage param);

    void onCommand(int cmd, String key, String result, ControlMessage param);

    void onFinalResult(String key, OfflineVoiceManager.OfflineResult result, ControlMessage param);
}
