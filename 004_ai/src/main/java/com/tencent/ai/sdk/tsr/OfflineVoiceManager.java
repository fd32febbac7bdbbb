/*
 * Runs one offline speech recognizer behind an Android Handler. Caller methods check state and
 * queue start, audio, end or keyword-restart messages, and handleMessage on the "offline_decode"
 * thread drives the native VoiceOfflineInterface in queue order. Engine callbacks return to
 * handleMessage as AISDK_CALLBACK_MSGID messages. Their key is parsed as a ControlMessage and
 * their payload as JSON into an OfflineResult, and the event goes to the listener registered under
 * that message's rMsgId. A start sets the current session and the listening flag. A final result,
 * a timeout or a failed start clears the flag, and queued audio is decoded only while it is set.
 */
package com.tencent.ai.sdk.tsr;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import com.tencent.ai.sdk.common.ControlMessage;
import com.tencent.ai.sdk.control.SpeechManager;
import com.tencent.ai.sdk.jni.CommonInterface;
import com.tencent.ai.sdk.jni.TVSCallBack;
import com.tencent.ai.sdk.jni.UserInfo;
import com.tencent.ai.sdk.jni.VoiceOfflineInterface;
import com.tencent.ai.sdk.utils.ISSErrors;
import com.tencent.ai.sdk.utils.Logger;

import org.json.JSONObject;

public class OfflineVoiceManager implements Handler.Callback {
    private static final String TAG = "OfflineVoiceManager";
    private static final int MSG_START = 0;
    private static final int MSG_END = 1;
    private static final int MSG_DECODE = 2;
    private static final int MSG_CANCEL = 3;
    private static final int MSG_CONTINUE = 4;
    /**
     * Set when the engine starts successfully, and cleared by a failed start, a timeout or the
     * first final result parsed. Queued audio is sent to the engine, and setKeywords restarts
     * recognition, only while it is true.
     */
    private boolean listening = false;
    private final Handler handler;
    private static int sessionCounter = 0;
    private static OfflineVoiceManager instance;
    private VoiceOfflineInterface offlineInterface;
    private Object dictLock = new Object();
    private final SparseArray<DecodeRequest> requests;
    /**
     * Listeners keyed by session id. Start and error events look up the request's session id,
     * while partial, final and command events look up rMsgId from the callback's control message,
     * so a listener gets both kinds only when these ids agree.
     */
    private final SparseArray<OfflineListener> listeners;
    /**
     * Stays -1 until the first start message is handled; appendAudio and endSession accept only
     * this id.
     */
    private int currentSessionId = -1;
    /**
     * Params of the latest start, reused when a keyword update restarts recognition.
     */
    private ControlMessage currentParams;
    private boolean initialized;
    /**
     * Timing state used only for log output: reset to true on each start and cleared by the first
     * partial result.
     */
    private boolean firstPacket = true;
    private long firstPacketTime;

    /**
     * Creates the manager lazily under a class lock, so the first call also starts the decode
     * thread through the constructor.
     */
    public static OfflineVoiceManager getInstance() {
        if (instance == null) {
            synchronized (OfflineVoiceManager.class) {
                if (instance == null) {
                    instance = new OfflineVoiceManager();
                }
            }
        }
        return instance;
    }

    /**
     * The HandlerThread is started before its looper is read, and the handler uses this object as
     * its callback, so queued messages run one at a time on that thread.
     */
    private OfflineVoiceManager() {
        HandlerThread handlerThread = new HandlerThread("offline_decode");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper(), this);
        offlineInterface = new VoiceOfflineInterface();
        listeners = new SparseArray<OfflineListener>();
        requests = new SparseArray<DecodeRequest>();
    }

    /**
     * Initializes the native engine at most once. A failed init leaves initialized false so the
     * next call retries, while calls after a success skip init, return 0 and only register the
     * listener. If the native library did not load it returns 20002 before registering anything.
     * Example: a first successful call with session 1 inits and registers 1; a second call with
     * session 2 only registers 2 and returns 0.
     */
    public int initEngine(int sessionId, String config, String modelPath, OfflineListener listener) {
        int retCode = 0;
        if (!initialized) {
            synchronized (OfflineVoiceManager.class) {
                if (!initialized) {
                    if (!offlineInterface.isLoadSuccess()) {
                        return 20002;
                    }

                    long timeInit = System.currentTimeMillis();
                    retCode = offlineInterface.init(config, modelPath, SpeechManager.getInstance().getTVSCallback());
                    Logger.d("TESTING", "初始化语音：" + (System.currentTimeMillis() - timeInit));
                    this.initialized = retCode == 0;
                    if (retCode == 0) {
                        // Done only after a successful init, so a failed init leaves no callback
                        // registered for this class.
                        SpeechManager.getInstance().addCallback(OfflineVoiceManager.class.getName().hashCode(), this);
                    } else {
                        Logger.d(TAG, "初始化语音核心库有问题，需要上层检查目录是否放置错误, ret:" + retCode);
                    }
                }
            }
        }
        registerListener(sessionId, listener);
        return retCode;
    }

    /**
     * Replaces any listener already stored under the same session id.
     */
    public void registerListener(int sessionId, OfflineListener listener) {
        synchronized (listeners) {
            listeners.put(sessionId, listener);
        }
    }

    /**
     * Unlike isLoaded, this also requires a successful initEngine.
     */
    public boolean isReady() {
        return offlineInterface.isLoadSuccess() && initialized;
    }

    public boolean isLoaded() {
        return offlineInterface.isLoadSuccess();
    }

    /**
     * Returns ISS_ERROR_NOT_INIT before initEngine succeeds, and otherwise 0 as soon as the start
     * is queued; the engine's own start result reaches the listener later through onStart or
     * onError. Pending start, decode and end messages are removed first, so audio or an end queued
     * for an earlier session is discarded rather than fed to the new one. Cancel and continue
     * messages stay queued.
     */
    public int startSession(int sessionId, String domain, boolean useVad, ControlMessage params) {
        if (!initialized) {
            return ISSErrors.ISS_ERROR_NOT_INIT;
        }
        Logger.d("VOICE_MANAGER", "START");
        DecodeRequest request = new DecodeRequest(sessionId, domain, useVad, params);
        handler.removeMessages(MSG_START);
        handler.removeMessages(MSG_DECODE);
        handler.removeMessages(MSG_END);
        handler.obtainMessage(MSG_START, request).sendToTarget();
        return 0;
    }

    /**
     * Reports only whether the native library loaded, as 0 or 20002; the log directory, level and
     * time format arguments do not change the result.
     */
    public int checkReady(String logDir, int logLevel, int timeFormat) {
        if (offlineInterface.isLoadSuccess()) {
            return 0;
        }
        return 20002;
    }

    /**
     * Does nothing when the native library failed to load.
     */
    public void setSilenceTimeout(int silTimeoutMs) {
        if (offlineInterface.isLoadSuccess()) {
            offlineInterface.setVadSilTimeout(silTimeoutMs);
        }
    }

    /**
     * Returns 10121 before init or when sessionId differs from the current session. The current
     * session changes only when the handler runs a start message, so audio for a new session is
     * accepted only after that message has run.
     */
    public int appendAudio(int sessionId, byte[] audio, int audioLength, boolean tail) {
        if (!initialized || currentSessionId != sessionId) {
            return 10121;
        }
        // Stamped on every chunk until the first partial result clears firstPacket, so the logged
        // delay starts from the latest chunk before that result.
        if (firstPacket) {
            firstPacketTime = System.currentTimeMillis();
        }
        // The copy lets the caller reuse its buffer after returning. audioLength must be between 0
        // and audio.length, or the allocation or arraycopy throws.
        byte[] audioData = new byte[audioLength];
        System.arraycopy(audio, 0, audioData, 0, audioLength);
        Logger.d("VOICE_MANAGER", "RECEIVE");
        DecodeRequest request = new DecodeRequest(sessionId, audioData, audioLength, tail);
        // Queued behind earlier messages, so chunks reach the engine in the order they were
        // appended.
        handler.obtainMessage(MSG_DECODE, request).sendToTarget();

        return 0;
    }

    /**
     * Returns 10000 under the same checks as appendAudio. The end is queued after any audio
     * already appended, and the final result comes back later through the engine callback.
     */
    public int endSession(int sessionId) {
        if (!initialized || currentSessionId != sessionId) {
            return 10000;
        }
        Logger.d("VOICE_MANAGER", "END");
        DecodeRequest request = new DecodeRequest(sessionId);
        handler.obtainMessage(MSG_END, request).sendToTarget();
        return 0;
    }

    /**
     * Shares dictLock with updateDict and setKeywords, so these three never call the engine at the
     * same time. Returns 10111 when the native library did not load.
     */
    public int createDict() {
        synchronized (dictLock) {
            if (!offlineInterface.isLoadSuccess()) {
                return 10111;
            }

            return offlineInterface.createDict();
        }
    }

    /**
     * Returns -1, not 10111, when the native library did not load.
     */
    public int updateDict(UserInfo userInfo, String jsonString) {
        synchronized (dictLock) {
            if (!offlineInterface.isLoadSuccess()) {
                return -1;
            }

            return offlineInterface.updateDict(jsonString, userInfo);
        }
    }

    /**
     * Unlike the dictionary methods, it does not check that the library loaded. On success during
     * an active recognition, the restart message goes to the front of the queue, so keyword mode
     * begins before any audio still waiting to be decoded.
     */
    public int setKeywords(UserInfo userInfo) {
        synchronized (dictLock) {
            final int result = offlineInterface.setKeywords(userInfo);
            Logger.d(TAG, "setTvwKeyWords end ret:" + result);
            if (result == 0) {
                if (listening) {
                    Message message = handler.obtainMessage(MSG_CONTINUE);
                    handler.sendMessageAtFrontOfQueue(message);
                }
            }
            return result;
        }
    }

    /**
     * Handles the manager's own queued messages and AISDK_CALLBACK_MSGID engine callbacks.
     * Returning true for every code, known or not, marks each message as consumed.
     */
    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case MSG_START:
                DecodeRequest decodeRequest = (DecodeRequest) message.obj;
                if (decodeRequest != null) {
                    handleStart(decodeRequest);
                }
                break;
            // Only stops the engine; listening stays set until the final result is parsed, so
            // chunks arriving between the stop and that result are still passed to the engine.
            case MSG_END:
                decodeRequest = (DecodeRequest) message.obj;
                if (decodeRequest != null) {
                    offlineInterface.stop();
                }
                break;
            case MSG_CANCEL:
                offlineInterface.cancel();
                break;
            // Chunks are dropped, not buffered, when no recognition is active, such as after a
            // final result, a timeout or a failed start.
            case MSG_DECODE:
                decodeRequest = (DecodeRequest) message.obj;
                if (listening && decodeRequest != null) {
                    Logger.d(TAG, "OFFLINE_DECODE_STREAM");
                    // 提交到引擎中进行识别
                    offlineInterface.appendAudio(decodeRequest.audio, decodeRequest.audioLength);
                }
                break;
            // Without stored params it builds a new ControlMessage from the current session id, so
            // the restart still carries a key.
            case MSG_CONTINUE:
                // 关键词更新后以关键词模式重新启动
                offlineInterface.start("keywords", true, currentParams == null ? new ControlMessage(0, currentSessionId, "-1").toJson() : currentParams.toJson());
                break;
            // The callback's key, result text and extra bytes are handed on as received; a message
            // without MsgData is ignored.
            case CommonInterface.AISDK_CALLBACK_MSGID:
                TVSCallBack.MsgData msgData = (TVSCallBack.MsgData) message.obj;
                if (msgData != null) {
                    Logger.d(TAG, "offline voice result:" + msgData.result + ", extra:" + msgData.extra + ", cmd:" + msgData.cmd + ", key:" + msgData.key);
                    dispatchResult(msgData.cmd, msgData.key, msgData.result, msgData.extra);
                }
                break;
        }
        return true;
    }

    /**
     * Drops the event when the key is empty or ControlMessage.fromJson gives null, since the
     * listener is found through that message's rMsgId. The extra bytes are not passed on, and
     * commands outside the listed cases are ignored.
     */
    private void dispatchResult(int cmd, String key, String result, byte[] extra) {
        ControlMessage param = TextUtils.isEmpty(key) ? null : ControlMessage.fromJson(key);
        if (param == null) {
            return;
        }

        switch (cmd) {
            case VoiceOfflineInterface.AISDK_CMD_OFFLINE_RECO_INTERMEDIATE_RESULT:
                OfflineResult preResult = parsePreResult(result);
                notifyPartial(key, preResult, param);
                break;
            case VoiceOfflineInterface.AISDK_CMD_OFFLINE_RECO_RESULT:
                OfflineResult finalResult = parseFinalResult(result);
                notifyFinal(key, finalResult, param);
                break;
            case VoiceOfflineInterface.AISDK_CMD_OFFLINE_RECO_START:
            case VoiceOfflineInterface.AISDK_CMD_OFFLINE_RECO_SPEECH_START:
            case VoiceOfflineInterface.AISDK_CMD_OFFLINE_RECO_SPEECH_END:
            case VoiceOfflineInterface.AISDK_CMD_OFFLINE_RECO_DATA_VOLUME:
                notifyCommand(cmd, key, result, param);
                break;
            // Clearing listening before notifying makes later queued audio be dropped, and a
            // following final result parses to an empty OfflineResult.
            case VoiceOfflineInterface.AISDK_CMD_OFFLINE_RECO_TIMEOUT:
                this.listening = false;
                notifyCommand(cmd, key, result, param);
                break;
        }
    }

    /**
     * A start for the id already current continues without cancelling, while a different id during
     * an active recognition cancels it first. Example: with session 3 listening, a start for 4
     * cancels then starts, but a second start for 3 starts directly. The request params must not
     * be null, since toJson is called on them.
     */
    private void handleStart(DecodeRequest request) {
        boolean newRound = true;
        if (currentSessionId == request.sessionId) {
            newRound = false;
        }
        currentSessionId = request.sessionId;
        currentParams = request.params;
        firstPacket = true;
        Logger.d(TAG, "startVoice");
        if (listening) {
            if (newRound) {
                Logger.d(TAG, "last reg not stop, stop first.");
                offlineInterface.cancel();
            }
        }
        int ret = offlineInterface.start(request.domain, request.useVad, request.params.toJson());
        Logger.d("TESTING", "mOfflineVoiceInterface start：ret=" + ret + ",key=" + request.params.toJson());
        if (ret == 0) {
            listening = true;
            notifyStart(request.sessionId, request.params);
        } else {
            listening = false;
            notifyError(request.sessionId, ret, request.params);
        }
    }

    private void notifyStart(int sessionId, ControlMessage params) {
        OfflineListener listener;
        synchronized (listeners) {
            listener = listeners.get(sessionId);
        }
        if (listener != null) {
            listener.onStart(params);
        }
    }

    /**
     * Logs timing, then parses {rc, result:{data, silTime, dConfidence}}. Only rc 0 fills the
     * result, and optInt treats a missing rc as 0; a missing dConfidence gives NaN from optDouble.
     * Any other rc, empty input, bad JSON or a missing result object (its NullPointerException is
     * caught) leaves the empty defaults.
     */
    private OfflineResult parsePreResult(String result) {
        if (firstPacket) {
            Logger.d("TESTING", "第一次发包时间：" + (System.currentTimeMillis() - firstPacketTime));
            firstPacket = false;
        }
        if (!TextUtils.isEmpty(result)) {
            Logger.d("TESTING", "第一次收到文字时间：" + (System.currentTimeMillis() - firstPacketTime));
        }
        OfflineResult outer = new OfflineResult();
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject json = new JSONObject(result);
                int rc = json.optInt("rc");
                if (rc == 0) {
                    json = json.optJSONObject("result");
                    outer.text = json.optString("data");
                    outer.silenceTime = json.optInt("silTime");
                    outer.confidence = json.optDouble("dConfidence");
                    Logger.d("BOTH_ANAL", "语音流式结果:" + outer.text);
                    Logger.d(TAG, "preResult = " + outer.text + "--silTime = " + outer.silenceTime + "__dConfidence = " + outer.confidence);
                }
            } catch (Exception e) {
                Logger.d(TAG, "preResult = " + e);
            }
        }
        return outer;
    }

    /**
     * Parses only while listening, and clears the flag, so only the first final result of a
     * recognition is parsed. Later ones, or one after a timeout, come back as an empty
     * OfflineResult but are still delivered. With rc 0 the text is result.data; otherwise result
     * is read as a string, e.g. {"rc":1,"result":"abc"} gives text "abc". A missing dConfidence
     * gives NaN.
     */
    private OfflineResult parseFinalResult(String result) {
        OfflineResult finalResult = new OfflineResult();

        if (listening) {
            listening = false;
            long timeEnd = System.currentTimeMillis();
            Logger.d("VOICE_ANA", "end===>" + result);
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject json = new JSONObject(result);
                    final int rc = json.optInt("rc");
                    if (rc == 0) {
                        json = json.optJSONObject("result");
                        finalResult.text = json.optString("data");
                        finalResult.confidence = json.optDouble("dConfidence");
                    } else {
                        finalResult.text = json.optString("result");
                        finalResult.confidence = json.optDouble("dConfidence");
                    }
                    Logger.d("BOTH_ANAL", "语音结果:" + finalResult.text);
                    Logger.d(TAG, "result = " + finalResult.text + "--dConfidence = " + finalResult.confidence);
                } catch (Exception e) {
                    Logger.d(TAG, "stopVoice = " + e);
                }
            }
            Logger.d("TESTING", "最后一次解包时间：" + (System.currentTimeMillis() - timeEnd));
            Logger.d("TESTING", "mOfflineVoiceInterface end：result=" + finalResult.text);
        }

        return finalResult;
    }

    /**
     * Called only from handleStart, with the engine's nonzero start return code.
     */
    private void notifyError(int sessionId, int ret, ControlMessage params) {
        OfflineListener listener;
        synchronized (listeners) {
            listener = listeners.get(sessionId);
        }
        if (listener != null) {
            listener.onError(ret, params);
        }
    }

    private void notifyPartial(String key, OfflineResult r, ControlMessage params) {
        OfflineListener listener;
        synchronized (listeners) {
            listener = listeners.get(params.rMsgId);
        }
        if (listener != null) {
            listener.onPartialResult(key, r, params);
        }
    }

    private void notifyCommand(int cmd, String key, String result, ControlMessage params) {
        if (params == null) {
            return;
        }
        OfflineListener listener;
        synchronized (listeners) {
            listener = listeners.get(params.rMsgId);
        }
        if (listener != null) {
            listener.onCommand(cmd, key, result, params);
        }
    }

    private void notifyFinal(String key, OfflineResult r, ControlMessage params) {
        OfflineListener listener;
        synchronized (listeners) {
            listener = listeners.get(params.rMsgId);
        }
        if (listener != null) {
            listener.onFinalResult(key, r, params);
        }
    }

    /**
     * These defaults are what listeners receive when parsing fails or is skipped; silenceTime is
     * filled only for partial results.
     */
    public static class OfflineResult {
        public String text = "";
        public long silenceTime = 0L;
        public double confidence = 0.0;
    }

    /**
     * One class carries all three request kinds; each constructor fills only the fields its
     * message uses and leaves the rest at their defaults.
     */
    static class DecodeRequest {
        public int sessionId;
        public String domain;
        public boolean useVad;
        public byte[] audio;
        public int audioLength;
        public boolean isLast;
        public ControlMessage params;

        public DecodeRequest(int sessionId) {
            this.sessionId = sessionId;
        }

        public DecodeRequest(int sessionId, String domain, boolean useVad, ControlMessage params) {
            this.sessionId = sessionId;
            this.domain = domain;
            this.useVad = useVad;
            this.params = params;
        }

        public DecodeRequest(int sessionId, byte[] audio, int audioLength, boolean isLast) {
            this.sessionId = sessionId;
            this.audio = audio;
            this.audioLength = audioLength;
            this.isLast = isLast;
        }
    }
}
