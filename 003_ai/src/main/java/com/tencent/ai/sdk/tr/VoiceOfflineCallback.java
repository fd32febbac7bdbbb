/*
 * Callback contract for an offline voice session, reporting start outcome, status changes, and
 * streamed and final TsrResult values per session id.
 */
package com.tencent.ai.sdk.tr;

import com.tencent.ai.sdk.content.ExtraData;

public interface VoiceOfflineCallback {
    void onStartSuccess(ExtraData extraData);
    void onStartError(int nErrorCode, ExtraData extraData);
    void onReturnStatus(int status, String session_id, String desc, ExtraData extraData);
    void onTsrReturnStream(String session_id, OfflineVoiceManager.TsrResult tsrResult, ExtraData extraData);
    void onTsrReturnResult(String session_id, OfflineVoiceManager.TsrResult tsrResult, ExtraData extraData);
}
