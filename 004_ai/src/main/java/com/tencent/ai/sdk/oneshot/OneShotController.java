/*
 * Drives a native one-shot speech session (wakeup followed by online recognition, semantics and
 * TTS) and turns its JSON callbacks into OneShotCallback events. init stores the resource
 * directories, registers this object with SpeechManager under a key derived from the class name,
 * and initializes the native layer. The start methods then begin a session, feedAudioData copies
 * audio chunks into it, and stop, cancel and release end it. Messages carrying TVSCallBack.MsgData
 * reach handleMessage, which passes each one through the wakeup, recognition, semantic and TTS
 * handlers. Each handler parses the payload and forwards it through the notify helpers. cmdState
 * decides whether audio is accepted, and sessionState tracks session progress and suppresses
 * repeated errors.
 */
package com.tencent.ai.sdk.oneshot;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.ai.sdk.atw.WakeupConst;
import com.tencent.ai.sdk.atw.WakeupError;
import com.tencent.ai.sdk.atw.WakeupRsp;
import com.tencent.ai.sdk.control.SpeechManager;
import com.tencent.ai.sdk.jni.CommonInterface;
import com.tencent.ai.sdk.jni.OneShotInterface;
import com.tencent.ai.sdk.jni.TVSCallBack;
import com.tencent.ai.sdk.jni.SemanticOnlineInterface;
import com.tencent.ai.sdk.jni.VoiceOnlineInterface;
import com.tencent.ai.sdk.tr.TrParameters;
import com.tencent.ai.sdk.tsr.TrSession;
import com.tencent.ai.sdk.tts.TtsConst;
import com.tencent.ai.sdk.utils.Logger;
import com.tencent.ai.sdk.utils.ResponseCode;

import org.json.JSONObject;

/**
 * Implements Handler.Callback so that native callback messages and its own volume messages arrive
 * in handleMessage.
 */
public class  OneShotController implements Handler.Callback {

    /**
     * Created by the constructor and used for every native call this controller makes.
     */
    private OneShotInterface oneShotInterface;
    /**
     * Set only by init. While it is null, the notify helpers and castInitState log or skip instead
     * of delivering events.
     */
    private OneShotCallback listener;
    /**
     * feedAudioData drops audio only while this equals AISDK_CMD_ONE_SHOT_STOP. startWithParam
     * resets it to START, and stop and cancel set it to -1.
     */
    private int cmdState;
    /**
     * Bound to the main looper with this object as its callback, so volume messages posted by
     * sendVolumeMessage are handled on the main thread.
     */
    private Handler handler;
    // 0 idle, 1 started, 2 ended, 3 cancelled, 4 voice result, 5 semantic result, -999 error (later errors are ignored)
    private int sessionState;
    /**
     * Both directories are saved by init and passed to aisdkInitOneShot, the voice directory first
     * and the wakeup directory second.
     */
    private String wakeupResDir;
    private String voiceOnlineDir;

    /**
     * Begins with cmdState set to START, so audio fed before any start call is still pushed to the
     * native layer.
     */
    public OneShotController() {
        this.cmdState = OneShotInterface.AISDK_CMD_ONE_SHOT_START;
        this.sessionState = 0;
        this.oneShotInterface = new OneShotInterface();
        this.handler = new Handler(Looper.getMainLooper(), this);
    }

    /**
     * Must run before any start call, because it sets the listener that receives every event and
     * registers this object for callbacks. It returns the native init code unchanged.
     */
    public int init(TrParameters parameters, OneShotCallback callback) {
        Logger.debug("OneShotSolution", "init Oneshot");
        this.wakeupResDir = parameters.getWakeupResDir();
        this.voiceOnlineDir = parameters.getVoiceOnlineDir();
        this.listener = callback;
        // The key is the hash of the class name, so every instance uses the same key, and release
        // removes the entry with that same key.
        SpeechManager.getInstance().addCallback(OneShotController.class.getName().hashCode(), this);
        final int ret = this.oneShotInterface.aisdkInitOneShot(this.voiceOnlineDir, this.wakeupResDir);
        Logger.debug("OneShotSolution", "init oneshot ret code=" + ret);
        return ret;
    }

    /**
     * Same as startWithParam with an empty argument string.
     */
    public int start() {
        return this.startWithParam("");
    }

    public int startWithParam(String args) {
        Logger.debug("OneShotSolution", "StartOneshot");
        // Resets cmdState so that feedAudioData accepts audio again after a previous stop or
        // cancel.
        this.cmdState = OneShotInterface.AISDK_CMD_ONE_SHOT_START;
        int flags = 0;
        // Bit 0 of flags reflects full mode: flags is 1 when SpeechManager reports full mode and 0
        // otherwise.
        if (SpeechManager.getInstance().getIsFullMode()) {
            flags |= 0x1;
        }
        Logger.debug("OneShotSolution", "StartOneshot flags: " + flags);
        final int ret = this.oneShotInterface.aisdkStartOneShot(args, flags);
        Logger.debug("OneShotSolution", "speech jni Oneshot -> start return " + ret);
        return ret;
    }

    /**
     * Uses the same full-mode flag rule as startWithParam and always passes an empty argument
     * string. Unlike startWithParam, it leaves cmdState as it is.
     */
    public int startOnlineVoice2Text() {
        int flags = 0;
        if (SpeechManager.getInstance().getIsFullMode()) {
            flags |= 0x1;
        }
        Logger.debug("OneShotSolution", "startOneShotOnlineVoice2Text flags: " + flags);
        final int ret = this.oneShotInterface.aisdkStartOneShotOnlineVoice2Text("", flags);
        Logger.debug("OneShotSolution", "speech jni Oneshot -> start return " + ret);
        return ret;
    }

    /**
     * Returns 0 without touching the native layer while stopped; otherwise it returns the native
     * input call's result.
     */
    public int feedAudioData(byte[] data, int len) {
        if (this.cmdState == OneShotInterface.AISDK_CMD_ONE_SHOT_STOP) {
            return 0;
        }
        return this.copyAndPushAudio(data, len);
    }

    /**
     * Copies the first len bytes into a new array of exactly len bytes, so the caller may reuse
     * its buffer. A len larger than data.length makes arraycopy throw, and a negative len makes
     * the allocation throw.
     */
    private int copyAndPushAudio(final byte[] data, final int len) {
        final byte[] buffer = new byte[len];
        System.arraycopy(data, 0, buffer, 0, len);
        return this.pushAudioData(buffer, len);
    }

    // what == -999 carries a JNI callback, what == 11 carries a volume update
    @Override
    public boolean handleMessage(final Message msg) {
        // Both handlers below receive the same message. TTS handling is separate because it also
        // needs the extra byte payload.
        if (msg.what == CommonInterface.AISDK_CALLBACK_MSGID) {
            final TVSCallBack.MsgData data = (TVSCallBack.MsgData)msg.obj;
            if (data != null) {
                this.dispatchJniCallback(data.cmd, data.result, data.key);
                this.handleTtsEvent(data.cmd, data.result, data.key, data.extra);
            }
            else {
                Logger.error("OneShotSolution", "data is null!");
            }
        }
        else if (msg.what == 11) {
            // The volume travels in arg1 and is forwarded as a decimal string. The key stored in
            // obj is not forwarded.
            this.notifyResult(TrSession.ISS_TR_MSG_VolumeLevel, 0L, String.valueOf(msg.arg1));
        }
        // Returns true for every message, including ones with an unknown what value, so the
        // Handler treats them all as handled.
        return true;
    }

    private int pushAudioData(final byte[] data, final int len) {
        return this.oneShotInterface.aisdkInputOneShotAudioData(data, len);
    }

    /**
     * Stops audio feeding by setting cmdState to -1, whatever the native return code.
     */
    public int cancel() {
        Logger.debug("OneShotSolution", "session cancel");
        final int ret = this.oneShotInterface.aisdkCancelOneShotOnlineVoice2Text();
        this.cmdState = -1;
        return ret;
    }

    /**
     * Does the same as cancel but calls the native stop instead of cancel.
     */
    public int stop() {
        Logger.debug("OneShotSolution", "session stop");
        final int ret = this.oneShotInterface.aisdkStopOneShotOnlineVoice2Text();
        this.cmdState = -1;
        return ret;
    }

    /**
     * Ends the one-shot session through aisdkStopOneShot and unregisters from SpeechManager.
     * cmdState is not changed.
     */
    public int release() {
        Logger.debug("OneShotSolution", "release Oneshot");
        final int ret = this.oneShotInterface.aisdkStopOneShot();
        SpeechManager.getInstance().removeCallback(OneShotController.class.getName().hashCode());
        return ret;
    }

    /**
     * Offers every cmd to all three handlers. Each handler ignores commands it does not recognize,
     * and their boolean results are not used here.
     */
    private void dispatchJniCallback(final int cmd, final String result, final String extraMsg) {
        Logger.debug("JNI_CALLBACK", "cmd = " + cmd + "--result = " + result + "--key = " + extraMsg);
        this.handleWakeupResult(cmd, result);
        this.handleRecognitionEvent(cmd, result, extraMsg);
        this.handleSemanticEvent(cmd, result, extraMsg);
    }

    /**
     * Returns true only when cmd is a wakeup result or a wakeup error and a listener is set.
     */
    private boolean handleWakeupResult(final int cmd, final String result) {
        boolean isWakeupMsg = false;
        // The payload is parsed before cmd is checked, so every callback's result string goes
        // through parseWakeupResult.
        final WakeupRsp rsp = this.parseWakeupResult(result);
        // Only the wakeup callback is gated on a non-empty sText parsed as a success result; a
        // RECO_ERROR payload is parsed as an error and passed to onError.
        if (this.listener != null) {
            if (cmd == WakeupConst.AISDK_CMD_WAKEUP_RECO_RESULT && !TextUtils.isEmpty(rsp.sText)) {
                isWakeupMsg = true;
                this.listener.onWakeup(rsp);
            }
            else if (cmd == WakeupConst.AISDK_CMD_WAKEUP_RECO_ERROR) {
                isWakeupMsg = true;
                final WakeupError err = this.parseWakeupError(result);
                this.listener.onError(err);
            }
        }
        return isWakeupMsg;
    }

    /**
     * Maps recognition commands to sessionState values and listener events. RECO_START notifies
     * but returns false, so it is not logged below.
     */
    private boolean handleRecognitionEvent(final int cmd, final String result, final String extraMsg) {
        boolean isVoiceMsg = false;
        if (cmd == VoiceOnlineInterface.AISDK_CMD_ONLINE_RECO_START) {
            this.sessionState = 1;
            this.notifyResult(20000L, 0L, null);
        }
        else if (cmd == VoiceOnlineInterface.AISDK_CMD_ONLINE_RECO_SPEECH_START) {
            this.sessionState = 2;
            this.notifyResult(TrSession.ISS_TR_MSG_SpeechStart, 0L, null);
            isVoiceMsg = true;
        }
        else if (cmd == VoiceOnlineInterface.AISDK_CMD_ONLINE_RECO_SPEECH_END) {
            this.sessionState = 3;
            this.notifyResult(TrSession.ISS_TR_MSG_SpeechEnd, 0L, null);
            isVoiceMsg = true;
        }
        else if (cmd == VoiceOnlineInterface.AISDK_CMD_ONLINE_RECO_INTERMEDIATE_RESULT) {
            // Intermediate results leave sessionState unchanged.
            this.handleVoicePreResult(result, extraMsg, true);
            isVoiceMsg = true;
        }
        else if (cmd == VoiceOnlineInterface.AISDK_CMD_ONLINE_RECO_RESULT) {
            this.sessionState = 4;
            Logger.debug("OneShotSolution", "onVoiceResult");
            this.handleVoiceResult(result, extraMsg, true);
            isVoiceMsg = true;
        }
        else if (cmd == VoiceOnlineInterface.AISDK_CMD_ONLINE_RECO_DATA_VOLUME) {
            Logger.debug("VOLUM_DATA", result);
            this.handleVolume(extraMsg, result);
            isVoiceMsg = true;
        }
        else if (cmd == VoiceOnlineInterface.AISDK_CMD_ONLINE_RECO_ERROR) {
            this.handleOnlineError(result, extraMsg, true);
            isVoiceMsg = true;
        }
        else if (cmd == VoiceOnlineInterface.AISDK_CMD_ONLINE_RECO_TIMEOUT || cmd == VoiceOnlineInterface.AISDK_CMD_ONLINE_RECO_LOCAL_SIL_TIMEOUT || cmd == VoiceOnlineInterface.AISDK_CMD_ONLINE_RECO_SPEECH_TIMEOUT) {
            this.notifyRawResult(TrSession.ISS_TR_MSG_SpeechTimeout, cmd, null);
            this.sessionState = -999;
        }
        if (isVoiceMsg) {
            Logger.debug("OneShotSolution", "VOICE_ONLINE:cmd:" + cmd + " result" + result);
        }
        return isVoiceMsg;
    }

    /**
     * Only the plain semantic result sets sessionState to 5. The media, complex and extended
     * results are forwarded without changing it.
     */
    private boolean handleSemanticEvent(final int cmd, final String result, final String extraMsg) {
        boolean isSemanticMsg = false;
        if (cmd == SemanticOnlineInterface.AISDK_CMD_SEMANTIC_RESULT) {
            this.sessionState = 5;
            this.handleSemanticResult(cmd, result, extraMsg, true);
            isSemanticMsg = true;
        }
        else if (cmd == SemanticOnlineInterface.AISDK_CMD_MEDIA_SEMANTIC_RESULT) {
            this.handleSemanticResult(cmd, result, extraMsg, true);
            isSemanticMsg = true;
        }
        else if (cmd == SemanticOnlineInterface.AISDK_CMD_COMPLEX_SEMANTIC_RESULT) {
            this.handleSemanticResult(cmd, result, extraMsg, true);
            isSemanticMsg = true;
        }
        else if (cmd == SemanticOnlineInterface.AISDK_CMD_SEMANTIC_ERROR) {
            // Each error command is reported under its matching TrSession result id. The extended
            // error further down reuses the plain semantic id.
            this.handleSemanticError(TrSession.ISS_TR_CMD_SEMANTIC_RESULT, result, extraMsg, true);
            isSemanticMsg = true;
        }
        else if (cmd == SemanticOnlineInterface.AISDK_CMD_MEDIA_SEMANTIC_ERROR) {
            this.handleSemanticError(TrSession.ISS_TR_CMD_MEDIA_SEMANTIC_RESULT, result, extraMsg, true);
            isSemanticMsg = true;
        }
        else if (cmd == SemanticOnlineInterface.AISDK_CMD_COMPLEX_SEMANTIC_ERROR) {
            this.handleSemanticError(TrSession.ISS_TR_CMD_COMPLEX_SEMANTIC_RESULT, result, extraMsg, true);
            isSemanticMsg = true;
        }
        else if (cmd == SemanticOnlineInterface.AISDK_CMD_ONLINE_RECO_UPLOAD_SEMANTIC) {
            // A successful dictionary upload sends only the message id, with empty data.
            this.notifyResult(TrSession.ISS_TR_MSG_UpLoadDictToCloudStatus, 0L, null);
            isSemanticMsg = true;
        }
        else if (cmd == SemanticOnlineInterface.AISDK_CMD_ONLINE_RECO_UPLOAD_SEMANTIC_ERROR) {
            this.handleSemanticUploadError(result, extraMsg);
            isSemanticMsg = true;
        }
        else if (cmd == SemanticOnlineInterface.AISDK_CMD_EX_SEMANTIC_RESULT) {
            this.handleSemanticResult(cmd, result, extraMsg, true);
            isSemanticMsg = true;
        }
        else if (cmd == SemanticOnlineInterface.AISDK_CMD_EX_SEMANTIC_ERROR) {
            this.handleSemanticError(TrSession.ISS_TR_CMD_SEMANTIC_RESULT, result, extraMsg, true);
            isSemanticMsg = true;
        }
        if (isSemanticMsg) {
            Logger.debug("OneShotSolution", "SEMANTIC_ONLINE:" + result);
        }
        return isSemanticMsg;
    }

    /**
     * Only the TTS result and TTS error commands are handled. The extra bytes are passed on only
     * with results.
     */
    private void handleTtsEvent(final int cmd, final String result, final String extraMsg, final byte[] data) {
        if (cmd == TtsConst.AISDK_CMD_TTS_RESULT) {
            this.handleTtsResult(result, data);
        }
        else if (cmd == TtsConst.AISDK_CMD_TTS_ERROR) {
            this.handleTtsError(result);
        }
    }

    /**
     * Delivers events through onMessage with a null object. A null data string becomes "", so the
     * listener never receives null data from this helper.
     */
    private void notifyResult(final long cmd, final long subCmd, String data) {
        if (this.listener != null) {
            if (data == null) {
                data = "";
            }
            // 20012 is the only command that gets an extra debug log of its data.
            if (cmd == 20012L) {
                Logger.debug("OneShotSolution", "VoiceResult is " + data);
            }
            this.listener.onMessage(cmd, subCmd, data, null);
        }
        else {
            Logger.errorWithCause("OneShotSolution", "listener is null!", null);
        }
    }

    /**
     * Delivers events through onSemanticMessage. handleSemanticResult calls it with the parsed
     * code as subCmd and the native cmd as code.
     */
    private void notifyResultWithCode(final long cmd, final long subCmd, final int code, String data, final Object object) {
        if (this.listener != null) {
            if (data == null) {
                data = "";
            }
            this.listener.onSemanticMessage(cmd, subCmd, code, data, object);
        }
        else {
            Logger.errorWithCause("OneShotSolution", "listener is null!", null);
        }
    }

    /**
     * Delivers events through onErrorMessage. It is used for timeouts, upload errors and every
     * error relayed by onGetError.
     */
    private void notifyRawResult(final long cmd, final long subCmd, String data) {
        if (this.listener != null) {
            if (data == null) {
                data = "";
            }
            this.listener.onErrorMessage(cmd, subCmd, data, null);
        }
        else {
            Logger.errorWithCause("OneShotSolution", "listener is null!", null);
        }
    }

    /**
     * Logs and then delivers through onSemanticError, with null data normalized to "".
     */
    private void notifySemanticError(final long msgType, final int code, final int subcmd, String data, final Object object) {
        if (this.listener != null) {
            if (data == null) {
                data = "";
            }
            Logger.errorWithCause("OneShotSolution", "onTrSemanticErrMsgProc, msg is " + data, null);
            this.listener.onSemanticError(msgType, code, subcmd, data, object);
        }
        else {
            Logger.errorWithCause("OneShotSolution", "listener is null!", null);
        }
    }

    /**
     * Forwards subCmd as the event id, errorCode as the sub-command and content as the data to
     * notifyRawResult.
     */
    private void relayVoiceResult(final String key, final long subCmd, final long errorCode, final String content, final boolean isOnline) {
        this.notifyRawResult(subCmd, errorCode, content);
    }

    /**
     * Expects {"rc":0,"result":{"code":0,"data":"<int>"}}. For example, data "35" is posted as
     * arg1 35 and later reaches the listener as VolumeLevel "35". Non-numeric data throws
     * NumberFormatException, which the catch block prints, and nothing is posted.
     */
    private void handleVolume(final String extramsg, final String result) {
        try {
            Logger.debug("OneShotSolution", "handleVolume result is " + result);
            final JSONObject resultJson = new JSONObject(result);
            final int rc = resultJson.optInt("rc");
            if (rc == 0) {
                final JSONObject resultObj = resultJson.optJSONObject("result");
                if (resultObj != null) {
                    final int code = resultObj.optInt("code");
                    if (code == 0) {
                        final int data = Integer.parseInt(resultObj.optString("data"));
                        this.sendVolumeMessage(extramsg, data);
                    }
                }
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void sendVolumeMessage(final String info, final int volume) {
        // Posts rather than notifying directly, so the listener receives the volume from
        // handleMessage on the main thread.
        this.handler.obtainMessage(11, volume, 0, info).sendToTarget();
    }

    /**
     * When rc is 0 and the nested code is 0, the data string is sent as a ProcessResult event and
     * the method returns at once.
     */
    private void handleVoicePreResult(final String result, final String extraMsg, final boolean isOnline) {
        int code = 0;
        int rc = 0;
        try {
            Logger.debug("OneShotSolution", "handleVoicePreResult result is " + result);
            final JSONObject resultJson = new JSONObject(result);
            rc = resultJson.optInt("rc");
            if (rc == 0) {
                final JSONObject resultObj = resultJson.optJSONObject("result");
                if (resultObj != null) {
                    code = resultObj.optInt("code");
                    if (code == 0) {
                        final String data = resultObj.optString("data");
                        this.notifyResult(TrSession.ISS_TR_MSG_ProcessResult, 0L, data);
                        return;
                    }
                }
            }
        }
        catch (Exception ex) {}
        if (rc != 0 && code != 0) {
            this.onGetError(code, 20008L, true, result, extraMsg, isOnline);
        }
    }

    /**
     * rc starts at -1 and code at 0, so a payload that cannot be parsed reports nothing. For
     * example, {"rc":1} with no "error" object gives code -1 and goes to onGetError.
     * {"rc":0,"result":{"code":0,"data":"hi"}} delivers VoiceResult "hi".
     */
    private void handleVoiceResult(final String result, final String extraMsg, final boolean isOnline) {
        int code = 0;
        int rc = -1;
        try {
            Logger.debug("OneShotSolution", "handleVoiceResult result is " + result);
            final JSONObject resultJson = new JSONObject(result);
            rc = resultJson.optInt("rc");
            if (rc != 0) {
                final JSONObject error = resultJson.optJSONObject("error");
                if (error != null) {
                    code = error.optInt("code");
                }
                else {
                    code = -1;
                }
            }
            else {
                final JSONObject object = resultJson.optJSONObject("result");
                if (object == null) {
                    code = -1;
                }
                else {
                    code = object.optInt("code");
                    if (code == 0) {
                        final String data = object.optString("data");
                        // The confidence value is only logged and is not passed to the listener.
                        final double dConfidence = object.optDouble("dConfidence");
                        Logger.debug("Confidence_Data", "dConfidence is " + dConfidence + "_online is " + isOnline);
                        this.handleVoiceCallback(data, extraMsg);
                        return;
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when rc is non-zero or the result code is non-zero. A parsed code of 0 on an rc
        // error produces no event.
        if (code != 0) {
            this.onGetError(code, TrSession.ISS_TR_MSG_Error, true, result, extraMsg, isOnline);
        }
    }

    /**
     * Normalizes both null and empty text to "" before sending VoiceResult with sub-command 0.
     */
    private void handleVoiceCallback(String data, final String extraMsg) {
        if (TextUtils.isEmpty(data)) {
            data = "";
        }
        this.notifyResult(TrSession.ISS_TR_MSG_VoiceResult, 0L, data);
        Logger.debug("OneShotSolution", "handleVoiceCallback, value is " + data);
    }

    /**
     * Defaults to code -1 and a fixed message when the payload has no "error" object or cannot be
     * parsed. The message text, not the raw JSON, is what gets forwarded.
     */
    private void handleSemanticUploadError(final String result, final String extraMsg) {
        int code = -1;
        String message = "unknow error";
        try {
            Logger.debug("OneShotSolution", "result is " + result);
            final JSONObject resultJson = new JSONObject(result);
            final JSONObject errorJson = resultJson.optJSONObject("error");
            if (errorJson != null) {
                code = errorJson.optInt("code");
                message = errorJson.optString("message");
            }
        }
        catch (Exception ex) {}
        this.notifyRawResult(20002L, code, message);
    }

    /**
     * Only rc decides success, and the whole raw JSON is forwarded either way. If parsing fails,
     * rc stays -1, so the payload is reported as a semantic error with code 0.
     */
    private void handleSemanticResult(final int cmd, final String result, final String extraMsg, final boolean isOnline) {
        int code = 0;
        int rc = -1;
        try {
            Logger.debug("OneShotSolution", "handlerSemantic result is " + result + ", extraMsg : " + extraMsg);
            final JSONObject resultJson = new JSONObject(result);
            rc = resultJson.optInt("rc");
            if (rc != 0) {
                final JSONObject error = resultJson.optJSONObject("error");
                if (error != null) {
                    code = error.optInt("code");
                }
                else {
                    code = -1;
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        if (rc == 0) {
            Logger.debug("BOTH_ANAL", "\u5728\u7ebf\u8bed\u4e49\u7ed3\u679c:" + extraMsg);
            // Argument order here sends the parsed code as subCmd and the native cmd as the code
            // to onSemanticMessage.
            this.notifyResultWithCode(TrSession.ISS_TR_MSG_Result, code, cmd, result, null);
        }
        else {
            if (isOnline) {
                // Every caller passes true, so any semantic failure sets -999, and onGetError
                // ignores later recognition errors in the session.
                this.sessionState = -999;
            }
            this.notifySemanticError(20008L, code, cmd, result, null);
        }
    }

    /**
     * Defaults to code -1 when there is no "error" object. isOnline is true, so the error is
     * relayed unless sessionState is already -999.
     */
    private void handleOnlineError(final String result, final String extraMsg, final boolean isOnline) {
        int code = -1;
        try {
            Logger.debug("OneShotSolution", "result is " + result);
            final JSONObject resultJson = new JSONObject(result);
            final JSONObject errorJson = resultJson.optJSONObject("error");
            if (errorJson != null) {
                code = errorJson.optInt("code");
            }
        }
        catch (Exception ex) {}
        this.onGetError(code, 20008L, true, result, extraMsg, isOnline);
    }

    /**
     * Reports the error under errorId and leaves sessionState unchanged. Unlike onGetError, it is
     * not blocked by an earlier -999 state.
     */
    private void handleSemanticError(final int errorId, final String result, final String extraMsg, final boolean isOnline) {
        int code = -1;
        try {
            Logger.debug("OneShotSolution", "result is " + result);
            final JSONObject resultJson = new JSONObject(result);
            final JSONObject errorJson = resultJson.optJSONObject("error");
            if (errorJson != null) {
                code = errorJson.optInt("code");
            }
        }
        catch (Exception ex) {}
        this.notifySemanticError(20008L, code, errorId, result, null);
    }

    /**
     * Reports at most one error per session: it returns early at -999 and sets -999 after
     * reporting. When isOnline is true, subError becomes the event id, err the sub-command, and
     * errMsg the data. When isOnline is false, init codes go to castInitState, two codes get fixed
     * messages, and any other code reports nothing but still sets -999.
     */
    public void onGetError(final int err, final long subError, final boolean isOnline, final String errMsg, final String key, final boolean online) {
        Logger.debug("OneShotSolution", "onGetError, " + err);
        if (this.sessionState == -999) {
            return;
        }
        if (isOnline) {
            this.relayVoiceResult(key, subError, err, errMsg, online);
        }
        else if (err == ResponseCode.ERROR_CODE_INIT_SO) {
            this.castInitState(false, ResponseCode.ERROR_CODE_INIT_SO);
        }
        else if (err == ResponseCode.ERROR_CODE_INIT_JNI) {
            this.castInitState(false, ResponseCode.ERROR_CODE_INIT_JNI);
        }
        else if (err == ResponseCode.ERROR_CODE_VOICE_CONTINUE_GET_SESSION) {
            this.relayVoiceResult(key, 20008L, -1L, "\u83b7\u53d6\u8bed\u97f3\u6d41\u51fa\u73b0\u95ee\u9898, \u8bf7\u7a0d\u5019\u91cd\u8bd5\uff01", online);
        }
        else if (err == ResponseCode.ERROR_CODE_WUP_EXCEPTION) {
            this.relayVoiceResult(key, 20008L, -1L, "\u7f51\u7edc\u8bf7\u6c42\u51fa\u73b0\u5f02\u5e38, \u8bf7\u7a0d\u5019\u91cd\u8bd5\uff01", online);
        }
        // Also runs when nothing was reported, so a later error in the same session is dropped
        // until a session event resets the state.
        this.sessionState = -999;
    }

    /**
     * Forwards the init outcome to onInitState when a listener is set.
     */
    public void castInitState(final boolean successed, final int errId) {
        Logger.debug("OneShotSolution", "castInitState, state=" + successed + ", errId=" + errId);
        if (this.listener != null) {
            this.listener.onInitState(successed, errId);
        }
    }

    /**
     * result.code 0 marks a definite wakeup and 1 a likely one; both read wakeup_time and data.
     * Any other code, a non-zero rc, a missing "result" object (getJSONObject throws) or
     * unparsable text gives time 0, empty text and false. With empty text, handleWakeupResult does
     * not call onWakeup.
     */
    private WakeupRsp parseWakeupResult(final String result) {
        int wakeup_time = 0;
        String data = "";
        boolean isLikelyWakeup = false;
        try {
            Logger.debug("OneShotSolution", "result is " + result);
            final JSONObject resultJson = new JSONObject(result);
            final int rc = resultJson.optInt("rc");
            if (rc == 0) {
                final JSONObject object = resultJson.getJSONObject("result");
                final int code = object.optInt("code");
                if (code == 0) {
                    wakeup_time = object.optInt("wakeup_time");
                    data = object.optString("data");
                    Logger.debug("OneShotSolution", "wakeup_time is " + wakeup_time + ", data is " + data);
                }
                else if (code == 1) {
                    wakeup_time = object.optInt("wakeup_time");
                    data = object.optString("data");
                    Logger.debug("OneShotSolution", "likely wakeup_time is " + wakeup_time + ", data is " + data);
                    isLikelyWakeup = true;
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        final WakeupRsp rsp = new WakeupRsp();
        rsp.iEndTimeMs = wakeup_time;
        rsp.sText = data;
        rsp.isLikelyAWakeup = isLikelyWakeup;
        return rsp;
    }

    /**
     * Reads the error object only when rc is exactly 1. Every other case, including a parse
     * failure, gives code 0 and an empty message.
     */
    private WakeupError parseWakeupError(final String result) {
        int errorCode = 0;
        String errMsg = "";
        try {
            Logger.debug("OneShotSolution", "result is " + result);
            final JSONObject resultJson = new JSONObject(result);
            final int rc = resultJson.optInt("rc");
            if (rc == 1) {
                final JSONObject object = resultJson.getJSONObject("error");
                errorCode = object.optInt("code");
                errMsg = object.optString("message");
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        final WakeupError err = new WakeupError();
        err.errMsg = errMsg;
        err.errorCode = errorCode;
        return err;
    }

    /**
     * Uses code -1 and an empty message when there is no "error" object or the text cannot be
     * parsed. It then calls the two-argument onError overload.
     */
    private void handleTtsError(final String result) {
        int errorCode = -1;
        String errorMsg = "";
        try {
            final JSONObject jObj = new JSONObject(result);
            if (jObj.has("error")) {
                final JSONObject errObjs = jObj.getJSONObject("error");
                errorCode = errObjs.optInt("code");
                errorMsg = errObjs.optString("message");
            }
        }
        catch (Exception exception) {
            Logger.errorWithCause("OneShotSolution", "Error on parse result", exception);
        }
        this.listener.onError(errorCode, errorMsg);
    }

    /**
     * The second argument to onProgressRuturnData is true when result.code is non-zero and false
     * when it is 0. For example, code 0 means isPlaying true, so false is passed. A missing
     * "result" or "error" object throws inside the try, and no callback is made.
     */
    private void handleTtsResult(final String result, final byte[] data) {
        int rc = 0;
        int code = 0;
        try {
            Logger.debug("OneShotSolution", "result is " + result);
            final JSONObject resultJson = new JSONObject(result);
            rc = resultJson.optInt("rc");
            if (rc == 0) {
                final JSONObject resultObj = resultJson.getJSONObject("result");
                code = resultObj.optInt("code");
                resultObj.optString("data");
                boolean isPlaying;
                if (code != 0) {
                    isPlaying = false;
                }
                else {
                    isPlaying = true;
                }
                this.listener.onProgressRuturnData(data, !isPlaying);
            }
            else {
                final JSONObject error = resultJson.getJSONObject("error");
                final int errCode = error.optInt("code");
                final String errMsg = error.optString("message");
                // This passes the full result JSON to onError; the parsed message appears only in
                // the log.
                this.listener.onError(errCode, result);
                Logger.errorWithCause("OneShotSolution", "tts speech error, errCode = " + errCode + "--errMsg = " + errMsg, null);
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
