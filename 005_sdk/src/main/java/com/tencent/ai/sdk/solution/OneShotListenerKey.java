/*
 * Serves as the Handler.Callback for a one-shot voice session: it feeds recorded audio packets
 * into the native one-shot engine and turns native callback messages into listener calls. Each
 * callback command is offered to a voice handler and then to a semantic handler. These parse the
 * JSON payload with org.json and route success or error to the OneShotListener through notify
 * helpers, which turn null strings into empty ones and only log when no listener is set. A shared
 * state field tracks the recognition stage. Once it is -999, onGetError stops reporting errors
 * until a new recognition start resets it.
 */
package com.tencent.ai.sdk.solution;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.ai.sdk.common.AudioPacket;
import com.tencent.ai.sdk.jni.CommonInterface;
import com.tencent.ai.sdk.jni.OneShotInterface;
import com.tencent.ai.sdk.jni.SemanticOnlineInterface;
import com.tencent.ai.sdk.jni.TVSCallBack;
import com.tencent.ai.sdk.jni.VoiceOnlineInterface;
import com.tencent.ai.sdk.tr.TrSession;
import com.tencent.ai.sdk.utils.AiLog;
import com.tencent.ai.sdk.utils.ErrorCodes;

import org.json.JSONObject;

public class OneShotListenerKey implements Handler.Callback {
    private OneShotInterface oneShotInterface;

    private int oneShotStartCmd = OneShotInterface.AISDK_CMD_ONE_SHOT_START;

    /**
     * Values 1 to 5 follow the stages set in the two command handlers. onGetError checks this
     * field and sets -999 after reporting, so at most one error goes out per recognition until
     * RECO_START sets it to 1 again.
     */
    private int state = 0;// 流程状态，-999 表示流程已结束，不再回调错误
    
    private OneShotListener listener;

    /**
     * Each instance owns its own OneShotInterface. The listener may be null, in which case every
     * notify helper only logs an error.
     */
    public OneShotListenerKey(OneShotListener listener) {
        this.listener = listener;
        oneShotInterface = new OneShotInterface();
    }

    /**
     * Handles two message kinds: what 10 carries an AudioPacket whose data and length go to the
     * native engine, and AISDK_CALLBACK_MSGID carries native callback data. Other messages and
     * null payloads are ignored, yet true is returned for every message, so the Handler's own
     * handleMessage is never reached.
     */
    @Override
    public boolean handleMessage(Message msg) {
        // 录音结果回调
        if (msg.what == 10) {
            AudioPacket packet = (AudioPacket) msg.obj;
            if (packet != null) {
                inputAudioData(packet.audioData, packet.audioLength);
            }
        }
        // JNI数据回调
        else if (msg.what == CommonInterface.AISDK_CALLBACK_MSGID) {
            TVSCallBack.MsgData data = (TVSCallBack.MsgData) msg.obj;
            if (data != null) {
                dispatchCallback(data.cmd, data.result, data.key);
            } else {
                AiLog.error("OneShotSolution", "data is null!");
            }
        }

        return true;
    }

    /**
     * Returns the native return code, which handleMessage discards.
     */
    private int inputAudioData(byte[] audioData, int audioLength) {
        return oneShotInterface.aisdkInputOneShotAudioData(audioData, audioLength);
    }

    /**
     * JNI回调分发
     * 
     * @param cmd
     *            命令字
     * @param result
     *            结果
     * @param key
     *            扩展信息
     */
    private void dispatchCallback(int cmd, String result, String key) {
        AiLog.debug("JNI_CALLBACK", "cmd = " + cmd + "--result = " + result + "--key = " + key);
        // Both handlers see every command; each acts only on the codes it matches and ignores the
        // rest, and their boolean results are not used here.
        handleOneShotCmd(cmd, result, key);
        handleSemanticCmd(cmd, result, key);
    }

    // 处理OneShot语音事件命令字
    private boolean handleOneShotCmd(int cmd, String result, String extKey) {
        // Returns true only for the commands it also logs; RECO_START and TIMEOUT are handled but
        // leave it false.
        boolean onSuccess = false;
        if (cmd == VoiceOnlineInterface.AISDK_CMD_ONLINE_RECO_START) {
            // RECO_START begins a new flow: state leaves -999, so errors are reported again, and
            // the listener gets message 20000 with value 0 and an empty string.
            state = 1;
            notifyResult(20000L, 0L, null);
        }
        else if (cmd == VoiceOnlineInterface.AISDK_CMD_ONLINE_RECO_SPEECH_START) {
            state = 2;
            notifyResult(TrSession.ISS_TR_MSG_SpeechStart, 0L, null);
            onSuccess = true;
        }
        else if (cmd == VoiceOnlineInterface.AISDK_CMD_ONLINE_RECO_SPEECH_END) {
            state = 3;
            notifyResult(TrSession.ISS_TR_MSG_SpeechEnd, 0L, null);
            onSuccess = true;
        }
        else if (cmd == VoiceOnlineInterface.AISDK_CMD_ONLINE_RECO_INTERMEDIATE_RESULT) {
            handleVoicePreResult(result, extKey, true);
            onSuccess = true;
        }

        else if (cmd == VoiceOnlineInterface.AISDK_CMD_ONLINE_RECO_RESULT) {
            state = 4;
            AiLog.debug("OneShotSolution", "onVoiceResult");
            handleVoiceResult(result, extKey, true);
            onSuccess = true;
        }
        else if (cmd == VoiceOnlineInterface.AISDK_CMD_ONLINE_RECO_ERROR) {
            handleSemanticError(result, extKey, true);
            onSuccess = true;
        }
        else if (cmd == VoiceOnlineInterface.AISDK_CMD_ONLINE_RECO_TIMEOUT) {
            // Timeout reports value 4 and then marks the flow ended, so any later recognition
            // error is dropped by onGetError.
            notifyResult(TrSession.ISS_TR_MSG_SpeechTimeout, 4L, null);
            state = -999;
        }

        if (onSuccess) {
            AiLog.debug("OneShotSolution", "VOICE_ONLINE:" + "cmd:" + cmd + " result" + result);
        }

        return onSuccess;
    }

    /**
     * Result codes go through handleSemanticResult with the original cmd. Error codes go through
     * handleExSemanticError with the matching TrSession result command. Upload status and upload
     * errors get their own notifications. Only the plain semantic result moves state to 5.
     */
    private boolean handleSemanticCmd(int cmd, String result, String key) {
        boolean onSuccess = false;
        if (cmd == SemanticOnlineInterface.AISDK_CMD_SEMANTIC_RESULT) {
            state = 5;
            handleSemanticResult(cmd, result, key, true);
            onSuccess = true;
        } else if (cmd == SemanticOnlineInterface.AISDK_CMD_MEDIA_SEMANTIC_RESULT) {
            handleSemanticResult(cmd, result, key, true);
            onSuccess = true;
        } else if (cmd == SemanticOnlineInterface.AISDK_CMD_COMPLEX_SEMANTIC_RESULT) {
            handleSemanticResult(cmd, result, key, true);
            onSuccess = true;
        } else if (cmd == SemanticOnlineInterface.AISDK_CMD_SEMANTIC_ERROR) {
            handleExSemanticError(TrSession.ISS_TR_CMD_SEMANTIC_RESULT, result, key, true);
            onSuccess = true;
        } else if (cmd == SemanticOnlineInterface.AISDK_CMD_MEDIA_SEMANTIC_ERROR) {
            handleExSemanticError(TrSession.ISS_TR_CMD_MEDIA_SEMANTIC_RESULT, result, key, true);
            onSuccess = true;
        } else if (cmd == SemanticOnlineInterface.AISDK_CMD_COMPLEX_SEMANTIC_ERROR) {
            handleExSemanticError(TrSession.ISS_TR_CMD_COMPLEX_SEMANTIC_RESULT, result, key, true);
            onSuccess = true;
        } else if (cmd == SemanticOnlineInterface.AISDK_CMD_ONLINE_RECO_UPLOAD_SEMANTIC) {
            notifyResult(TrSession.ISS_TR_MSG_UpLoadDictToCloudStatus, 0L, null);
            onSuccess = true;
        } else if (cmd == SemanticOnlineInterface.AISDK_CMD_ONLINE_RECO_UPLOAD_SEMANTIC_ERROR) {

            handleUploadError(result, key);

            onSuccess = true;
        } else if (cmd == SemanticOnlineInterface.AISDK_CMD_EX_SEMANTIC_RESULT) {
            handleSemanticResult(cmd, result, key, true);
            onSuccess = true;
        } else if (cmd == SemanticOnlineInterface.AISDK_CMD_EX_SEMANTIC_ERROR) {
            // The extended semantic error reports under the plain ISS_TR_CMD_SEMANTIC_RESULT
            // command, the same as AISDK_CMD_SEMANTIC_ERROR.
            handleExSemanticError(TrSession.ISS_TR_CMD_SEMANTIC_RESULT, result, key, true);
            onSuccess = true;

        }

        if (onSuccess) {
            AiLog.debug("OneShotSolution", "SEMANTIC_ONLINE:" + result);
        }

        return onSuccess;
    }

    /**
     * 返回文本识别结果
     * 
     * @param errId
     *            错误Id
     * @param intValue
     *            其他int值
     * @param resultStr
     *            结果字符串
     */
    private void notifyResult(long errId, long intValue, String resultStr) {
        if (listener != null) {
            // The listener always receives a non-null string, because null becomes an empty one.
            if (resultStr == null) {
                resultStr = "";
            }

            // errId 20012 is also logged with its text before delivery.
            if (errId == 20012L) {
                AiLog.debug("OneShotSolution", "VoiceResult is "+resultStr);
            }
            
            listener.onTrVoiceMsgProc(errId, intValue, resultStr, null);
        } else {
            AiLog.errorWithThrowable("OneShotSolution", "listener is null!", null);
        }
    }

    /**
     * 返回语义回调结果
     * 
     * @param errId
     *            错误Id
     * @param errorCode
     *            错误码
     * @param cmd
     *            命令字
     * @param result
     *            结果
     * @param requestInfo
     *            附加信息
     */
    private void notifyResultWithCode(long errId, long errorCode, int cmd, String result, Object requestInfo) {
        if (listener != null) {
            if (result == null) {
                result = "";
            }
            listener.onTrSemanticMsgProc(errId, errorCode, cmd, result, requestInfo);
        } else {
            AiLog.errorWithThrowable("OneShotSolution", "listener is null!", null);
        }
    }

    /**
     * 返回错误结果
     * 
     * @param errId
     *            错误Id
     * @param errorCode
     *            错误码
     * @param errMsg
     *            错误消息
     */
    private void notifyTextResult(long errId, long errorCode, String errMsg) {
        if (listener != null) {
            if (errMsg == null) {
                errMsg = "";
            }
            listener.onTrVoiceErrMsgProc(errId, errorCode, errMsg, null);
        } else {
            AiLog.errorWithThrowable("OneShotSolution", "listener is null!", null);
        }
    }

    /**
     * 返回语义失败结果
     * 
     * @param errId
     *            错误Id
     * @param errorCode
     *            错误码
     * @param fromCmdType
     *            命令字
     * @param errMsg
     *            错误消息
     * @param requestInfo
     *            附加信息
     */
    private void notifySemanticError(long errId, int errorCode, int fromCmdType, String errMsg, Object requestInfo) {
        if (listener != null) {
            if (errMsg == null) {
                errMsg = "";
            }
            // Every semantic error is logged at error level before it reaches the listener.
            AiLog.errorWithThrowable("OneShotSolution", "onTrSemanticErrMsgProc, msg is " + errMsg, null);

            listener.onTrSemanticErrMsgProc(errId, errorCode, fromCmdType, errMsg, requestInfo);
        } else {
            AiLog.errorWithThrowable("OneShotSolution", "listener is null!", null);
        }
    }

    /**
     * 回调语音识别错误
     * 
     * @param extKey
     *            扩展信息
     * @param errId
     *            错误Id
     * @param errorCode
     *            错误码
     * @param result
     *            错误内容
     * @param isOnline
     *            是否在线
     */
    private void forwardVoiceResult(String extKey, long errId, long errorCode, String result, boolean isOnline) {
        // extKey and isOnline are not used; only errId, code and text reach the listener, through
        // onTrVoiceErrMsgProc.
        notifyTextResult(errId, errorCode, result);
    }

    /**
     * 回调语音边说边播文本
     * 
     * @param data
     *            识别结果JSON
     * @param extKey
     *            扩展信息
     * @param isOnline
     *            是否在线
     */
    private void handleVoicePreResult(String data, String extKey, boolean isOnline) {
        // 语音识别错误码
        int errCode = 0;
        // 语音识别结果码
        int rspCode = 0;
        try {
            AiLog.debug("OneShotSolution", "handleVoicePreResult result is " + data);
            // Intermediate text is delivered only when both rc and result.code are 0. For example,
            // {"rc":0,"result":{"code":0,"data":"ab"}} sends "ab" as ProcessResult. A parse
            // failure is swallowed and nothing is sent.
            JSONObject jsonObj = new JSONObject(data);
            rspCode = jsonObj.optInt("rc");
            if (rspCode == 0) {
                JSONObject bodyJsonObj = jsonObj.optJSONObject("result");
                if (bodyJsonObj != null) {
                    errCode = bodyJsonObj.optInt("code");
                    // 语音识别成功
                    if (errCode == 0) {
                        String resultJson = bodyJsonObj.optString("data");
                        notifyResult(TrSession.ISS_TR_MSG_ProcessResult, 0L, resultJson);
                        return;
                    }

                }
            }
        } catch (Exception e) {

        }

        if (rspCode != 0 && errCode != 0) {
            onGetError(errCode, TrSession.ISS_TR_MSG_Error, true, data, extKey,
                    isOnline);
        }
    }

    /**
     * 回调语音识别结果
     * 
     * @param data
     *            识别结果JSON
     * @param extKey
     *            扩展信息
     * @param isOnline
     *            是否在线
     */
    private void handleVoiceResult(String data, String extKey, boolean isOnline) {
        // 语音识别错误码
        int errCode = 0;
        int rspCode = 0;
        try {
            AiLog.debug("OneShotSolution", "handleVoiceResult result is " + data);
            // The error code is taken from error.code when rc is non-zero and from result.code
            // otherwise, with -1 when that object is missing. Since optInt gives 0 for an absent
            // code, {"rc":2,"error":{}} reports nothing, while {"rc":2} calls onGetError with -1.
            // {"rc":0,"result":{"code":0,"data":"hi"}} sends "hi" as VoiceResult.
            JSONObject jsonObj = new JSONObject(data);
            rspCode = jsonObj.optInt("rc");
            if (rspCode != 0) {
                JSONObject tmpOb = jsonObj.optJSONObject("error");
                if (tmpOb != null) {
                    errCode = tmpOb.optInt("code");
                } else {
                    errCode = -1;
                }
            } else {
                JSONObject bodyJsonObj = jsonObj.optJSONObject("result");
                if (bodyJsonObj != null) {
                    errCode = bodyJsonObj.optInt("code");
                } else {
                    errCode = -1;
                }
                // 语音识别成功
                if (errCode == 0) {
                    String resultJson = bodyJsonObj.optString("data");
                    // The confidence is only logged; optDouble yields NaN when the field is
                    // absent.
                    double dConfidence = bodyJsonObj.optDouble("dConfidence");
                    AiLog.debug("Confidence_Data", "dConfidence is " + dConfidence + "_online is "
                            + isOnline);
                    handleVoiceCallback(resultJson, extKey);
                    return;

                }
            }
        } catch (Exception ex) {
            // On a parse failure errCode is still 0, so no error is reported below.
            ex.printStackTrace();
        }

        if (errCode != 0) {
            onGetError(errCode, TrSession.ISS_TR_MSG_Error, true, data, extKey,
                    isOnline);
        }
    }

    /**
     * 返回语音获取数据
     * 
     * @param resultJson
     *            JSON格式的字符
     * @param extKey
     *            扩展信息
     */
    private void handleVoiceCallback(String resultJson, String extKey) {
        // An empty or null text is only logged, so the listener gets no VoiceResult for it.
        if (!TextUtils.isEmpty(resultJson)) {
            notifyResult(TrSession.ISS_TR_MSG_VoiceResult, 0L, resultJson);
        } else {
            AiLog.debug("OneShotSolution", "handleVoiceCallback, value is " + resultJson);
        }
    }

    private void handleUploadError(String result, String key) {

        // These defaults stand when the JSON fails to parse or has no error object. The outcome
        // always goes out as errId 20002 through onTrVoiceErrMsgProc, not through a semantic
        // callback.
        int cmdError = -1;
        String errMsg = "unknow error";
        try {
            AiLog.debug("OneShotSolution", "result is " + result);
            JSONObject tmpJson = new JSONObject(result);
            JSONObject errorJson = tmpJson.optJSONObject("error");
            if (errorJson != null) {
                cmdError = errorJson.optInt("code");
                errMsg = errorJson.optString("message");
            }

        } catch (Exception ex) {

        }

        notifyTextResult(20002L, cmdError, errMsg);

    }

    private void handleSemanticResult(int cmd, String result, String extKey, boolean isOnline) {

        int cmdError = 0;
        // rspCode starts at -1, so unparsable JSON counts as an error with code 0. For example,
        // {"rc":0} is a success with code 0, while {"rc":3,"error":{"code":7}} ends the flow and
        // reports code 7 with the original cmd.
        int rspCode = -1;
        try {
            AiLog.debug("OneShotSolution", "handlerSemantic result is " + result + ", extraMsg : " + extKey);
            JSONObject tmpJson = new JSONObject(result);
            rspCode = tmpJson.optInt("rc");
            if (rspCode != 0) {
                JSONObject errorJson = tmpJson.optJSONObject("error");
                if (errorJson != null) {
                    cmdError = errorJson.optInt("code");
                } else {
                    cmdError = -1;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (rspCode == 0) {

            AiLog.debug("BOTH_ANAL", "在线语义结果:" + extKey);
            // The whole raw JSON is handed on, not any single field of it.
            notifyResultWithCode(TrSession.ISS_TR_MSG_Result, cmdError, cmd, result, null);
        } else {
            if (isOnline) {
                state = -999; // 结果出错，在线语义整个流程就结束了
            }
            notifySemanticError(TrSession.ISS_TR_MSG_Error, cmdError, cmd, result, null);

        }
    }

    /**
     * Handles the voice RECO_ERROR command. The code comes from error.code, or -1 when absent or
     * unparsable, and goes through onGetError, so it is dropped once state is -999.
     */
    private void handleSemanticError(String result, String extKey, boolean isOnline) {
        int cmdError = -1;
        try {
            AiLog.debug("OneShotSolution", "result is " + result);
            JSONObject tmpJson = new JSONObject(result);
            JSONObject errorJson = tmpJson.optJSONObject("error");
            if (errorJson != null) {
                cmdError = errorJson.optInt("code");
            }
        } catch (Exception ex) {

        }
        onGetError(cmdError, TrSession.ISS_TR_MSG_Error, true, result, extKey, isOnline);
    }

    /**
     * Unlike handleSemanticError, it neither checks nor changes state, so semantic errors reach
     * the listener even after the flow has ended. cmd is the TrSession result command chosen by
     * handleSemanticCmd.
     */
    private void handleExSemanticError(int cmd, String result, String extKey, boolean isOnline) {
        int cmdError = -1;
        try {
            AiLog.debug("OneShotSolution", "result is " + result);
            JSONObject tmpJson = new JSONObject(result);
            JSONObject errorJson = tmpJson.optJSONObject("error");
            if (errorJson != null) {
                cmdError = errorJson.optInt("code");
            }
        } catch (Exception ex) {

        }

        notifySemanticError(TrSession.ISS_TR_MSG_Error, cmdError, cmd, result, null);

    }

    /**
     * 获取错误码对应提示信息
     * 
     * @param errorCode
     *            错误码
     * @param breakCmd
     *            命令字
     * @param forwardResult
     *            是否直接回调错误
     * @param result
     *            JNI结果
     * @param extKey
     *            扩展信息
     * @param isOnline
     *            是否在线
     */
    public void onGetError(int errorCode, long breakCmd, boolean forwardResult, String result, String extKey,
            boolean isOnline) {
        // Reports at most one error per flow: the first call while state is not -999 acts and then
        // sets -999. Every call in this class passes forwardResult true. With false,
        // errorCodeMinus101 and errorCodeMinus102 report a failed init with that code,
        // errorCodeMinus201 and errorCodeMinus202 send a fixed message with code -1, and other
        // codes send nothing.
        AiLog.debug("OneShotSolution", "onGetError, " + errorCode);

        // 非取消操作可以回掉
        if (state != -999) {
            if (forwardResult) {
                forwardVoiceResult(extKey, breakCmd, errorCode, result, isOnline);
            }
            else {
                if (errorCode == ErrorCodes.errorCodeMinus101) {
                    castInitState(false, ErrorCodes.errorCodeMinus101);
                } else if (errorCode == ErrorCodes.errorCodeMinus102) {
                    castInitState(false, ErrorCodes.errorCodeMinus102);
                } else if (errorCode == ErrorCodes.errorCodeMinus201) {
                    forwardVoiceResult(extKey, TrSession.ISS_TR_MSG_Error, -1L, "获取语音流出现问题, 请稍候重试！", isOnline);
                } else if (errorCode == ErrorCodes.errorCodeMinus202) {
                    forwardVoiceResult(extKey, TrSession.ISS_TR_MSG_Error, -1L, "网络请求出现异常, 请稍候重试！", isOnline);
                }

            }
            // Set even when no branch matched, so an unmatched code on the non-forwarding path
            // still ends the flow silently.
            state = -999;
        }
    }

    /**
     * 初始化状态回调
     * 
     * @param success
     *            结果
     * @param code
     *            错误码
     */
    public void castInitState(boolean success, int code) {
        // With a null listener the state is only logged.
        AiLog.debug("OneShotSolution", "castInitState, state=" + success + ", errId=" + code);
        if (listener != null) {
            listener.onTrInited(success, code);
        }
    }
}
