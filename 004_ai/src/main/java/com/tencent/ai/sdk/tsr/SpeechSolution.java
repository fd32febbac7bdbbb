/*
 * Runs one speech session across online and offline recognition and semantic engines, reporting
 * voice, semantic and error events to listeners stored under keys from addListener. Audio, text
 * and media requests are queued on a private handler thread; engine events arrive through
 * handleMessage and the OfflineListener methods and are dropped unless running is set and they
 * match the current request key. Each request carries an "&&"-joined key of sequence, listener
 * key, engine mode and optional confidence, which helper parsers read back. In mode 2 both engines
 * run, and TsrBothManager caches the first answer while delayed messages 14 and 15 act as timeouts
 * for the second. init must precede createSession, and session calls must pass the id returned by
 * createSessionId.
 */
package com.tencent.ai.sdk.tsr;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.tencent.ai.sdk.common.AiConfig;
import com.tencent.ai.sdk.common.AudioPacket;
import com.tencent.ai.sdk.common.ControlMessage;
import com.tencent.ai.sdk.control.OfflineLogManager;
import com.tencent.ai.sdk.control.SpeechManager;
import com.tencent.ai.sdk.jni.AISDKExtContent;
import com.tencent.ai.sdk.jni.CommonInterface;
import com.tencent.ai.sdk.jni.LoadingCallback;
import com.tencent.ai.sdk.jni.SemanticOfflineInterface;
import com.tencent.ai.sdk.jni.SemanticOnlineInterface;
import com.tencent.ai.sdk.jni.TVSCallBack;
import com.tencent.ai.sdk.jni.UserInfo;
import com.tencent.ai.sdk.jni.VoiceOfflineInterface;
import com.tencent.ai.sdk.jni.VoiceOnlineInterface;
import com.tencent.ai.sdk.settings.SemanticConfig;
import com.tencent.ai.sdk.tr.ChatBot;
import com.tencent.ai.sdk.tr.TrParameters;
import com.tencent.ai.sdk.utils.Logger;
import com.tencent.ai.sdk.utils.ResponseCode;
import com.tencent.ai.sdk.utils.SdkUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpeechSolution implements Handler.Callback, OfflineLogManager.LogConfigListener, OfflineListener {
    /**
     * Offline session key shared by every offline engine call; it is the hash of the resource name
     * "general" also passed to startSession and updateDict.
     */
    private static int generalKey = "general".hashCode();
    /**
     * Static counter behind nextRequestId, so sequence numbers are unique across all instances in
     * the process until they wrap at Integer.MAX_VALUE.
     */
    private static int sequence;
    /**
     * Held by sendTrMessage so only one CallbackTask runs at a time.
     */
    private final Object lock = new Object();
    /**
     * Maps the sequence field of a request key to the caller's extra data; callbackSemantic and
     * callbackFailed remove the entry when they report the result.
     */
    private final HashMap<String, UserData> pendingRequests;
    /**
     * Listener per key returned by addListener; result callbacks find the listener through field 1
     * of the request key, so callers must pass that key as their requestId.
     */
    private final HashMap<String, TrAidlListener> listeners;
    private final TrParameters params;
    /**
     * paramKey and paramValue hold the last setSessionParam arguments so that applyParam can read
     * them.
     */
    private String paramKey;
    private String paramValue;
    private String sessionId;
    private int state;
    private boolean initialized;
    /**
     * Wraps the extra object from the latest successful startSession; voice callbacks and semantic
     * requests without their own entry report its data.
     */
    private UserData currentData;
    private Handler workHandler;
    private HandlerThread workThread;
    private final TVSCallBack tvsCallback;
    private SemanticOnlineInterface semanticOnline;
    private SemanticOfflineInterface offlineSemantic;
    private VoiceOnlineInterface voiceOnline;
    private OfflineVoiceManager offlineManager;
    /**
     * Set once the speech-end message (20007) has been sent for the current session, so online,
     * offline and mixed paths send it only once; startSession clears it.
     */
    private boolean notified;
    /**
     * True after a request made with isOnline true and false after an offline one (see
     * onWapProxyChange); it steers engine choice and timeout lengths.
     */
    private boolean proxyMode;
    /**
     * Parameter for the next online text2Semantic call; each use resets it to 0, so only the first
     * semantic request after startSession receives it.
     */
    private int semanticMode;
    private Handler mainHandler;
    /**
     * Set when the first final voice result has gone to the listener, so a later result from the
     * other engine isn't reported again.
     */
    private boolean hasFirstResult;
    /**
     * "voice_type_all" sends recognized text on to semantic analysis; "voice_type_voice" stops
     * after recognition. Changed through setSessionParam with key "voice_type".
     */
    private String voiceType;
    private Object voiceLock;
    /**
     * Engine mode chosen by makeMode: 0 drives only the online engine, 1 only the offline engine,
     * 2 both.
     */
    private int recognizeMode;
    /**
     * True only when initVoice and initAnalyze both returned 0; most public calls refuse to run
     * without it.
     */
    private boolean ready;
    /**
     * Volatile because onWapProxyChange sets it from a background thread after a delayed offline
     * semantic init.
     */
    private volatile boolean offlineReady;
    /**
     * Gate for engine callbacks: while false, onJniCallback drops everything except the online
     * recognition start, and the offline listener methods return early.
     */
    private boolean running;
    /**
     * voiceState tracks the online engine and offlineState the offline one: 1 started, 2 speech
     * detected, 3 speech ended, 4 voice result, 5 semantic result, -999 failed. appendAudio
     * forwards audio only while either is 1 or 2.
     */
    private int voiceState;
    private int offlineState;
    /**
     * Full key of the current voice request, built in startSession; callbacks whose key differs
     * from it are ignored.
     */
    private String requestId;


    /**
     * The constructor starts the "ai_sr" handler thread. Both workHandler and mainHandler dispatch
     * to handleMessage, so the same switch runs on the worker thread for queued work and on the
     * main looper for volume messages (11). The engine interfaces stay null until init is called.
     */
    public SpeechSolution(@NonNull TrParameters param) {
        proxyMode = false;
        semanticMode = 0;
        currentData = null;
        notified = false;
        hasFirstResult = false;
        voiceType = "voice_type_all";
        voiceLock = new Object();
        recognizeMode = 2;
        sessionId = null;
        state = 0;
        initialized = false;
        ready = false;
        offlineReady = true;
        running = false;
        voiceState = 0;
        offlineState = 0;
        this.params = param;
        workThread = new HandlerThread("ai_sr");
        workThread.start();
        workHandler = new Handler(workThread.getLooper(), this);
        this.tvsCallback = SpeechManager.getInstance().getTVSCallback();
        mainHandler = new Handler(Looper.getMainLooper(), this);
        pendingRequests = new HashMap<>();
        listeners = new HashMap<>();
    }

    /**
     * Must run before createSession, because initEngines uses the interfaces created here.
     */
    void init(@NonNull final LoadingCallback callback) {
        initInterfaces(callback);
    }

    /**
     * Creates the online voice, online semantic and offline semantic interfaces and takes the
     * shared OfflineVoiceManager. The loading callback is wrapped and installed on
     * CommonInterface, so the caller hears when the native libraries finish loading.
     */
    private synchronized void initInterfaces(@NonNull final LoadingCallback callback) {
        offlineManager = OfflineVoiceManager.getInstance();
        voiceOnline = new VoiceOnlineInterface();
        semanticOnline = new SemanticOnlineInterface();
        offlineSemantic = new SemanticOfflineInterface();
        CommonInterface.setLoadingCallback(new LoadingCallback() {
            public void onLoadFinished(boolean loadSuccess) {
                callback.onLoadFinished(loadSuccess);
            }
        });
    }

    /**
     * Subscribes to SpeechManager callbacks under this class's name hash and to offline log
     * configuration changes; destroy removes both under the same keys.
     */
    private void registerCallback() {
        SpeechManager.getInstance().addCallback(SpeechSolution.class.getName().hashCode(), this);
        OfflineLogManager.getInstance().addListener(this);
    }

    /**
     * Queues one audio chunk as message 9 for the worker thread. The current voice and offline
     * states ride along in arg1 and arg2, and the format argument is packed into the AudioPacket
     * that handleMessage routes by protocolVersion.
     */
    private void sendData(int format, byte[] audio, int length) {
        Logger.debug("SEND_DATA_REQUEST", "data = " + audio + " && sizeInBytes = " + length);

        Message msg = new Message();
        msg.what = 9;
        msg.arg1 = this.voiceState;
        msg.arg2 = this.offlineState;
        msg.obj = new AudioPacket(format, audio, length);
        this.workHandler.sendMessage(msg);
    }

    /**
     * Initializes the engines and reports the outcome to the listener stored under listenerId:
     * 10102 on failure, or success with 0. initialized is set only on success.
     */
    void createSession(String listenerId) {
        Logger.debug("NLPSolution", "sessionCreateEx");
        int ret = this.initEngines();
        if (ret != 0) {
            Logger.error("SRSolution", "create sr failed, Error ID=" + String.valueOf(ret), null);
            this.castInitState(listenerId, false, 10102);
        } else {
            this.castInitState(listenerId, true, 0);
            Logger.debug("SRSolution", "create success");
            this.initialized = true;
        }

    }

    /**
     * Each call makes a new session id and registers callbacks again, and every public session
     * method then checks its sid against this value.
     */
    String createSessionId() {
        this.sessionId = this.generateSessionId();
        this.registerCallback();
        return this.sessionId;
    }

    /**
     * Listener keys come from generateSessionId and contain no "&&", so they are safe to embed as
     * field 1 of request keys.
     */
    public String addListener(TrAidlListener listener) {
        String key = this.generateSessionId();
        synchronized (this.listeners) {
            this.listeners.put(key, listener);
        }

        return key;
    }

    /**
     * Runs voice init, then semantic init. ready is set only when both return 0, and the
     * TsrBothManager config is loaded even when semantic init fails.
     */
    private int initEngines() {
        int result = this.initVoice();
        Logger.debug("NLPSolution", "initVoice ret is " + result);
        if (result != 0) {
            return result;
        } else {
            result = this.initAnalyze();
            Logger.debug("NLPSolution", "initAnalyze ret is " + result);
            if (result == 0) {
                this.ready = true;
            }
            TsrBothManager.getInstance().loadConfig(this.params.configDir);
            return result;
        }
    }

    /**
     * The offline voice engine is initialized only when its native library is loaded. The online
     * init result is not checked, so the only failure returned is 10000 when init was never
     * called.
     */
    private int initVoice() {
        if (voiceOnline == null) {
            return 10000;
        }
        if (offlineManager.isLoaded()) {
            offlineManager.initEngine(generalKey, params.offlineVoiceResDir, params.vadDir, this);
        }
        voiceOnline.init(params.vadDir);
        return 0;
    }

    /**
     * Offline semantic is initialized now only if its library loaded and no network is available;
     * otherwise offlineReady is cleared and onWapProxyChange initializes it on the first offline
     * request. The return value depends only on AiConfig validity: 0 or 10106.
     */
    private int initAnalyze() {
        if (offlineSemantic.isLoadSuccess() && !this.isNetworkAvailable()) {
            int ret = offlineSemantic.init(params.offlineSemanticResDir, tvsCallback);
            if (ret == 0) {
                if (OfflineLogManager.getInstance().isInitialized()) {
                    // Applies the log settings already known to OfflineLogManager, because this
                    // instance only receives later changes through onLogConfigChanged.
                    this.onLogConfigChanged(
                            OfflineLogManager.getInstance().getLogDir(),
                            OfflineLogManager.getInstance().getLogLevel(),
                            OfflineLogManager.getInstance().getTimeFormat());
                }
                offlineReady = true;
            }
            else {
                offlineReady = false;
            }
        }
        else {
            offlineReady = false;
        }

        return AiConfig.isConfigValid() ? 0 : 10106;
    }

    /**
     * Applies the silence timeout to the offline manager and to the online engine config, but
     * returns only the online config result.
     */
    public int setMode(int timeout) {
        this.offlineManager.setSilenceTimeout(timeout);
        return SpeechManager.getInstance().aisdkSetConfig(VoiceOnlineInterface.AISDK_CONFIG_VOICE_ONLINE_SIL_TIMEOUT, String.valueOf(timeout));
    }

    /**
     * Returns 10000 unless the engines initialized successfully.
     */
    public int setOnlineVoiceContext(int type, String text) {
        if (this.ready && this.voiceOnline != null) {
            return this.voiceOnline.setOnlineVoiceContext(type, text);
        } else {
            Logger.error("NLPSolution", "not init", null);
            return 10000;
        }
    }

    /**
     * Returns the current session's extra wrapper only for a matching sid, and null for anything
     * else.
     */
    public Object getUserData(String sid) {
        return sid != null && sid.equals(this.sessionId) ? currentData : null;
    }

    /**
     * Offline when there is no active network or SdkUtils reports the APN type as "none".
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager mgr = (ConnectivityManager) SpeechManager.getApplication().getSystemService("connectivity");
        NetworkInfo info = mgr.getActiveNetworkInfo();
        if (info == null) {
            return false;
        }
        String type = SdkUtils.getApnType(info);
        return !"none".equals(type);
    }


    @Override
    public int onLogConfigChanged(String logPath, int logLevel, int format) {
        // Returns 20002 when the offline semantic library isn't loaded, because there is nothing
        // to configure.
        if (offlineSemantic.isLoadSuccess()) {
            offlineSemantic.aisdkSetLogLevel(logPath, logLevel, format);
            return 0;
        } else {
            return 20002;
        }
    }

    /**
     * Builds a fixed prefix, the current milliseconds and a random long, which may be negative and
     * so add a '-'. Both session ids and listener keys use this.
     */
    private String generateSessionId() {
        Logger.debug("NLPSolution", "getSessionId");
        long now = System.currentTimeMillis();
        long random = (new Random()).nextLong();
        String timeText = String.valueOf(now);
        String randomText = String.valueOf(random);
        return "tencent" + timeText + randomText;
    }

    public int normalizePath(String path) {
        Logger.debug("NLPSolution", "getActiveKey");
        int result = 0;
        if (path != null) {
            path.replaceFirst("/$", "");
        }

        return result;
    }

    private class CallbackTask implements Runnable {
        private final String requestId;
        private final long msgCode;
        private final long errCode;
        private String message;

        /**
         * A null message is replaced by the current session id when the task is built, so the
         * callback always carries some text.
         */
        private CallbackTask(String rid, long code, long err, String msg) {
            this.requestId = rid;
            this.msgCode = code;
            this.errCode = err;
            this.message = msg;
            this.fillSessionId();
        }

        private void fillSessionId() {
            if (this.message == null) {
                this.message = sessionId;
            }

        }

        /**
         * An errCode of 0 goes to the voice-message callback and anything else to the error
         * callback, both looked up through field 1 of requestId.
         */
        @Override
        public void run() {
            if (this.errCode == 0L) {
                callbackVoice(this.requestId, this.msgCode, this.errCode, this.message);
            } else {
                callbackError(this.requestId, this.msgCode, this.errCode, this.message);
            }

        }
    }

    /**
     * Null data or a zero length returns 0 without queuing anything; a wrong sid returns 20000.
     */
    public int appendAudioForSession(String sid, byte[] data, int length) {
        if (sid != null && sid.equals(this.sessionId)) {
            return data != null && length != 0 ? this.appendAudio(data, length) : 0;
        } else {
            return 20000;
        }
    }

    /**
     * Null text is a no-op returning 0; only non-null text is forwarded.
     */
    public synchronized int sendComplexSemantic(String sid, String requestId, String text,
                                                boolean isOnline, int param, Object extra) {
        return sid != null && sid.equals(this.sessionId)
                ? (text != null
                ? this.appendComplexSemantic(requestId, text, false, isOnline, param, extra)
                : 0)
                : 20000;
    }

    /**
     * Empty or null text returns 0 without sending; otherwise routing by uploadType and isOnline
     * happens in appendTextString.
     */
    public synchronized int sendText(int uploadType, String sid, String requestId, String text,
                                     int param, Object extra, boolean isOnline) {
        return sid != null && sid.equals(this.sessionId)
                ? (!TextUtils.isEmpty(text)
                ? this.appendTextString(uploadType, requestId, text, false, param, extra, isOnline)
                : 0)
                : 20000;
    }

    /**
     * Like sendText but always online, with the extra text and content array passed through to
     * text2SemanticEx.
     */
    public synchronized int sendOnlineTextSemantic(String sid, String requestId, String text,
                                                   String needText, AISDKExtContent[] contents,
                                                   int extFlag, Object extra) {
        return sid != null && sid.equals(this.sessionId)
                ? (!TextUtils.isEmpty(text)
                ? this.sendOnlineText2Semantic(requestId, text, needText, contents, extFlag, extra)
                : 0)
                : 20000;
    }

    /**
     * Registers the extra under a new sequence, unless correct is true, and sends to the online
     * engine only when isOnline is set or offline semantic is not loaded; otherwise it returns -1
     * without sending. The key uses mode 0, e.g. sequence 8 and requestId "abc" give "8&&abc&&0".
     */
    private int appendComplexSemantic(String requestId, String text, boolean correct, boolean isOnline, int param, Object extra) {
        Logger.debug("appendComplexSemantic", text);
        int reqId = nextRequestId();
        String sendKey = buildSemanticId(reqId, requestId, 0);
        // Every caller passes false, so the pending entry is always registered before the request
        // goes out.
        if (!correct) {
            running = true;
            synchronized (pendingRequests) {
                pendingRequests.put(String.valueOf(reqId), new UserData(extra));
            }
        }

        int result = -1;

        if (isOnline || !offlineSemantic.isLoadSuccess()) {
            result = semanticOnline.complexSemantic2Semantic(text, sendKey, param);
        }

        return result;
    }

    /**
     * Always online. The extra is registered before sending, so the result callback can find it
     * under the sequence field.
     */
    private int sendOnlineText2Semantic(String requestId, String text, String needText, AISDKExtContent[] contents, int extFlag, Object extra) {
        Logger.debug("sendOnlineText2SemanticEx", needText);
        int reqId = nextRequestId();
        String sendKey = buildSemanticId(reqId, requestId, 0);
        running = true;
        synchronized (pendingRequests) {
            pendingRequests.put(String.valueOf(reqId), new UserData(extra));
        }

        return semanticOnline.text2SemanticEx(text, sendKey, extFlag, needText, contents);
    }

    /**
     * Routing, traced with offline semantic loaded: uploadType 1 goes offline (key mode 1);
     * uploadType 0 goes online when isOnline is set, else offline; uploadType 2 with isOnline goes
     * to both engines through resolveMixedSemantic (key mode 2). With offline not loaded, every
     * type goes online with key mode 0.
     */
    private int appendTextString(int uploadType, String requestId, String text, boolean correct, int param, Object extra, boolean isOnline) {
        Logger.debug("appendTextString", text);
        if (TextUtils.isEmpty(text)) {
            return 10105;
        }
        int reqId = nextRequestId();

        if (!correct) {
            // Updates proxyMode and may start the delayed offline semantic init before routing.
            this.onWapProxyChange(isOnline);
            this.running = true;
            synchronized (this.pendingRequests) {
                this.pendingRequests.put(String.valueOf(reqId), new UserData(extra));
            }
        }
        int errCode = 10000;
        if (uploadType != 1 && isOnline || !this.offlineSemantic.isLoadSuccess()) {
            if (uploadType != 0 && this.offlineSemantic.isLoadSuccess()) {
                if (uploadType == 2) {
                    String sendKey = this.buildSemanticId(reqId, requestId, 2);
                    this.resolveMixedSemantic(sendKey, text, 0.0);
                }
            } else {
                String sendKey = this.buildSemanticId(reqId, requestId, 0);
                errCode = this.semanticOnline.text2Semantic(text, sendKey, param);
            }
        } else {
            String sendKey = this.buildSemanticId(reqId, requestId, 1);
            errCode = this.offlineSemantic.start(text, sendKey);
        }

        return errCode;
    }


    /**
     * Returns 10102 only when config is invalid and the last request was online. Audio outside
     * states 1 and 2 is accepted and dropped, with 0 returned.
     */
    public int appendAudio(byte[] data, int length) {
        if (!AiConfig.isConfigValid() && proxyMode) {
            return 10102;
        } else {
            Logger.trace("appendAudioData voice_on_cmd=" + this.voiceState + "_voice_off_cmd=" + this.offlineState);
            if (this.voiceState == 1 || this.voiceState == 2 || this.offlineState == 1 || this.offlineState == 2) {
                Logger.debug("NLPSolution", "appendAudioData");
                // The chunk is copied, so the queued packet doesn't depend on the caller's buffer
                // after this method returns.
                byte[] src = new byte[length];
                System.arraycopy(data, 0, src, 0, length);
                this.sendData(this.getMode(this.requestId), src, length);
            }

            return 0;
        }
    }

    /**
     * Looks the listener up by the key itself, not through request-key field 1 as the other
     * callbacks do.
     */
    public void castInitState(String sessionId, boolean success, int errCode) {
        Logger.debug("NLPSolution", "castInitState, state=" + success + ", errId=" + errCode);
        TrAidlListener listener;
        synchronized (this.listeners) {
            listener = this.listeners.get(sessionId);
        }
        if (listener != null) {
            listener.onInitState(success, errCode);
        }
    }

    /**
     * Always returns true, so the Handler never applies its own handling. Message ids: 9 audio, 3
     * text to semantic, 12 music, 13 FM, 11 volume, the CommonInterface id for native callbacks,
     * 14 voice arbitration timeout, 15 semantic arbitration timeout.
     */
    public boolean handleMessage(Message message) {
        int what = message.what;
        Logger.debug("NLPSolution", "handleMessage " + what);
        if (what == 9) {
            Logger.debug("NLPSolution", "input audio data into "
                    + proxyMode + " " + offlineManager.isReady() + " " + message.obj);
            AudioPacket audioMsg = (AudioPacket) message.obj;
            if (audioMsg != null) {
                // protocolVersion 0 feeds only the online engine, 1 only offline, and 2 both; in
                // case 2 offline receives audio only if its manager is ready. A null audio array
                // tells encodeAndDispatch to stop the online stream.
                if (audioMsg.protocolVersion == 0) {
                    Logger.debug("NLPSolution", "end data aisdkStopOnlineVoice2Text");
                    this.encodeAndDispatch(audioMsg.audioData, audioMsg.audioLength);
                } else if (audioMsg.protocolVersion == 1) {
                    encodeOffline(audioMsg.audioData, audioMsg.audioLength, false, message.arg2);
                } else if (audioMsg.protocolVersion == 2) {
                    if (offlineManager.isReady()) {
                        encodeOffline(audioMsg.audioData, audioMsg.audioLength, false, message.arg2);
                    }
                    this.encodeAndDispatch(audioMsg.audioData, audioMsg.audioLength);
                }
            }
        } else if (what == 3) {
            // Posted by sendTextResult, so semantic requests for recognized text run on the worker
            // thread.
            TextRequest req = (TextRequest) message.obj;
            if (req != null) {
                sendTextToSemantic(req.text, req.requestId, req.confidence, req.online);
            }
        } else if (what == 12) {
            AudioPacket audioMsg = (AudioPacket) message.obj;
            if (audioMsg != null) {
                // Null media fields are replaced with empty strings before the native call.
                if (audioMsg.sessionId == null) {
                    audioMsg.sessionId = "";
                }
                if (audioMsg.payloadText == null) {
                    audioMsg.payloadText = "";
                }
                Logger.debug("SEND_MUSIC", "send music mediaId = "
                        + audioMsg.sessionId + "--extraMsg = " + audioMsg.payloadText);
                int ret = semanticOnline.reqMusic(
                        audioMsg.sessionId,
                        audioMsg.payloadText);
                // A failed music request is reported at once as a media semantic error. On success
                // the extra is stored under the leading field of payloadText, and running is set
                // so the result callback passes the running gate.
                if (ret != 0) {
                    this.callbackSemanticErrMsg(audioMsg.payloadText, 20008L, ret, SemanticOnlineInterface.AISDK_CMD_MEDIA_SEMANTIC_RESULT, "请求音乐失败", audioMsg.extra);
                } else {
                    this.running = true;
                    synchronized (this.pendingRequests) {
                        pendingRequests.put(String.valueOf(extractRequestId(audioMsg.payloadText)), new UserData(audioMsg.extra));
                    }

                    this.running = true;
                }
            }
        } else if (what == 13) {
            // Same flow as music (12), with msgType also passed to reqFM.
            AudioPacket audioMsg = (AudioPacket) message.obj;
            Logger.debug("SEND_MUSIC", audioMsg + "");
            if (audioMsg != null) {
                Logger.debug("SEND_MUSIC", "send music requestId1 = " + audioMsg.sessionId + "--extraMsg = " + audioMsg.payloadText);
                if (audioMsg.sessionId == null) {
                    audioMsg.sessionId = "";
                }
                if (audioMsg.payloadText == null) {
                    audioMsg.payloadText = "";
                }
                Logger.debug("SEND_MUSIC", "send music requestId = " + audioMsg.sessionId + "--extraMsg = " + audioMsg.payloadText);
                int ret = semanticOnline.reqFM(
                        audioMsg.sessionId,
                        audioMsg.payloadText,
                        audioMsg.msgType);

                if (ret != 0) {
                    this.callbackSemanticErrMsg(audioMsg.payloadText, 20008L, ret, SemanticOnlineInterface.AISDK_CMD_MEDIA_SEMANTIC_RESULT, "请求广播失败", audioMsg.extra);
                } else {
                    this.running = true;
                    synchronized (this.pendingRequests) {
                        this.pendingRequests.put(String.valueOf(extractRequestId(audioMsg.payloadText)), new UserData(audioMsg.extra));
                    }
                    this.running = true;
                }
            }
        } else if (what == 11) {
            // Volume arrives here on the main looper: obj is the request key and arg1 the level,
            // sent as text.
            callbackVoice(String.valueOf(message.obj), TrSession.ISS_TR_MSG_VolumeLevel, 0L, String.valueOf(message.arg1));
        } else if (what == CommonInterface.AISDK_CALLBACK_MSGID) {
            // Native engine events are unpacked and handled in onJniCallback; a null payload is
            // only logged.
            TVSCallBack.MsgData data = (TVSCallBack.MsgData) message.obj;
            if (data != null) {
                this.onJniCallback(data.cmd, data.result, data.key);
            } else {
                Logger.warn("NLPSolution", "data is null!");
            }
        } else if (what == 14) {
            // Voice timeout: no second recognition result came in time. The other engine is
            // stopped, the key is marked so a late result is dropped, and the cached first result
            // is used if it matched; otherwise an error is reported.
            Logger.debug("BOTH_ANAL", "混合返回结果， 语音超时通知");
            this.workHandler.removeMessages(14);
            TsrBothManager.SemanticResult result = (TsrBothManager.SemanticResult) message.obj;
            this.handleStopMsg(result.online);
            if (result != null) {
                TsrBothManager.getInstance().addPendingKey("VOICE", result.key);
            }

            if (result != null && result.domainMatched) {
                Logger.debug("BOTH_ANAL", "混合返回结果， 第一个结果OK，使用第一个结果");
                TsrBothManager.getInstance().removeCachedResult(result.key);
                TsrBothManager.getInstance().addPendingKey("VOICE", result.key);
                this.handleOnlineResult(result.extra, result.text, result.confidence);
            } else {
                TsrBothManager.getInstance().removeCachedResult(result.key);
                callbackError(result.text, 20008L, result.priority, "语音识别异常");
                Logger.debug("BOTH_ANAL", "混合返回结果， 识别超时异常");
            }
        } else if (what == 15) {
            // Semantic timeout, mirroring case 14: the cached first semantic answer is delivered
            // if it matched, otherwise callbackFailed reports the cached failure.
            Logger.debug("BOTH_ANAL", "混合返回结果， 语义超时通知");
            this.workHandler.removeMessages(15);
            TsrBothManager.SemanticResult result = (TsrBothManager.SemanticResult) message.obj;
            this.handleStopMsg(result.online);
            if (result != null) {
                TsrBothManager.getInstance().addPendingKey("SEMANTIC", result.key);
            }

            if (result != null && result.domainMatched) {
                Logger.debug("BOTH_ANAL", "(语义)混合返回结果， 第一个结果OK，使用第一个结果");
                TsrBothManager.getInstance().removeCachedResult(result.key);
                TsrBothManager.getInstance().addPendingKey("SEMANTIC", result.key);
                this.callbackSemantic(result);
            } else {
                TsrBothManager.getInstance().removeCachedResult(result.key);
                this.callbackFailed(result);
                Logger.debug("BOTH_ANAL", "（语义）混合返回结果， 识别超时异常");
            }
        }

        Logger.debug("NLPSolution", "handleMessage end " + what);
        return true;
    }

    /**
     * Stops the engine that did not win: an online result ends the offline session, an offline
     * result stops the online stream.
     */
    private void handleStopMsg(boolean online) {
        Logger.debug("BOTH_ANAL", "onStopMsg, " + online);
        if (online) {
            this.offlineManager.endSession(generalKey);
        } else {
            this.voiceOnline.stop();
        }

    }

    /**
     * Events other than the online recognition start are dropped while not running. Voice events
     * must also carry the current request key, while commands flagged by
     * SemanticOnlineInterface.cmd or SemanticOfflineInterface.cmd skip that check. Each event is
     * then offered to the voice, online semantic and offline semantic handlers in turn, and each
     * handler acts only on its own commands.
     */
    private void onJniCallback(int cmd, String result, String key) {
        Logger.debug("NLPSolution", "cmd = " + cmd + "--result = "
                + result + "--key = " + key + "--running=" + running
                + " --mRequestId=" + requestId);
        if (!this.running && cmd != VoiceOnlineInterface.AISDK_CMD_ONLINE_RECO_START) {
            return;
        }

        boolean isOnlineCmd = SemanticOnlineInterface.cmd(cmd);
        boolean isOfflineCmd = SemanticOfflineInterface.cmd(cmd);
        if (!isOnlineCmd
                && !isOfflineCmd
                && this.requestId != null
                && !this.requestId.equals(key)) {
            return;
        }

        // Line breaks in "noscreen_answer" become spaces before any handler parses the result.
        String r = replaceNewlines(result);
        Logger.debug("NLPSolution", "onJniCallback replaceAll result is " + r);

        this.handleVoiceCmd(cmd, r, key);
        this.handleOnlineSemantic(cmd, r, key);
        this.handleOfflineSemantic(cmd, r, key);
    }

    /**
     * Offline semantic results are always treated as matched and sent to mixed arbitration with
     * the request key as text and the JSON as domain; their leading sequence and confidence are
     * parsed from that key.
     */
    private boolean handleOfflineSemantic(int cmd, String result, String key) {
        boolean isHandled = false;
        if (cmd == SemanticOfflineInterface.AISDK_CMD_SEMANTIC_RESULT) {
            this.offlineState = 5;
            isHandled = true;
            TsrBothManager.SemanticResult semantic = new TsrBothManager.SemanticResult();
            semantic.text = key;
            semantic.id = cmd;
            semantic.mode = getMode(key);
            semantic.domain = result;
            semantic.key = parseLeadingInt(key);
            semantic.online = false;
            semantic.confidence = getConfidence(key);
            semantic.domainMatched = true;
            handleSemanticMixed(semantic);
            Logger.debug("BOTH_ANAL", "离线语义结果:" + key);
        } else if (cmd == SemanticOfflineInterface.AISDK_CMD_SEMANTIC_ERROR) {
            handleSemanticError(cmd, result, key, false);
            isHandled = true;
        }
        return isHandled;
    }

    /**
     * Each error command is translated to the matching TrSession command id, so listeners see one
     * id space for online results and errors. Dictionary upload success goes out as a voice
     * message, and its failure through handleOnlineError.
     */
    private boolean handleOnlineSemantic(int cmd, String result, String key) {
        boolean isHandled = false;
        if (cmd == SemanticOnlineInterface.AISDK_CMD_SEMANTIC_RESULT) {
            isHandled = true;
            this.voiceState = 5;
            this.handleSemanticResult(cmd, result, key, true);
        } else if (cmd == SemanticOnlineInterface.AISDK_CMD_MEDIA_SEMANTIC_RESULT) {
            this.handleSemanticResult(cmd, result, key, true);
            isHandled = true;
        } else if (cmd == SemanticOnlineInterface.AISDK_CMD_COMPLEX_SEMANTIC_RESULT) {
            this.handleSemanticResult(cmd, result, key, true);
            isHandled = true;
        } else if (cmd == SemanticOnlineInterface.AISDK_CMD_SEMANTIC_ERROR) {
            handleSemanticError(TrSession.ISS_TR_CMD_SEMANTIC_RESULT, result, key, true);
            isHandled = true;
        } else if (cmd == SemanticOnlineInterface.AISDK_CMD_MEDIA_SEMANTIC_ERROR) {
            handleSemanticError(TrSession.ISS_TR_CMD_MEDIA_SEMANTIC_RESULT, result, key, true);
            isHandled = true;
        } else if (cmd == SemanticOnlineInterface.AISDK_CMD_COMPLEX_SEMANTIC_ERROR) {
            handleSemanticError(TrSession.ISS_TR_CMD_COMPLEX_SEMANTIC_RESULT, result, key, true);
            isHandled = true;
        } else if (cmd == SemanticOnlineInterface.AISDK_CMD_ONLINE_RECO_UPLOAD_SEMANTIC) {
            this.callbackVoice(key, TrSession.ISS_TR_MSG_UpLoadDictToCloudStatus, 0L, null);
            isHandled = true;
        } else if (cmd == SemanticOnlineInterface.AISDK_CMD_ONLINE_RECO_UPLOAD_SEMANTIC_ERROR) {
            this.handleOnlineError(result, key);
            isHandled = true;
        } else if (cmd == SemanticOnlineInterface.AISDK_CMD_EX_SEMANTIC_RESULT) {
            this.handleSemanticResult(cmd, result, key, true);
            isHandled = true;
        } else if (cmd == SemanticOnlineInterface.AISDK_CMD_EX_SEMANTIC_ERROR) {
            this.handleSemanticError(TrSession.ISS_TR_CMD_SEMANTIC_RESULT, result, key, true);
            isHandled = true;
        }

        if (isHandled) {
            Logger.debug("NLPSolution", "SEMANTIC_ONLINE:" + result);
        }
        return isHandled;
    }

    /**
     * Pulls code and message from the "error" object; unparsable input keeps -1 and the default
     * text. The error is reported under msg code 20002.
     */
    private void handleOnlineError(String result, String requestId) {
        int errorId = -1;
        String errorInfo = "unknow error";

        try {
            Logger.debug("NLPSolution", "result is " + result);
            JSONObject resultJson = new JSONObject(result);
            JSONObject errorObj = resultJson.optJSONObject("error");
            if (errorObj != null) {
                errorId = errorObj.optInt("code");
                errorInfo = errorObj.optString("message");
            }
        } catch (Exception e) {
        }

        this.callbackError(requestId, 20002L, errorId, errorInfo);
    }

    /**
     * rc defaults to -1, so an unparsable result counts as a failure. Success goes to mixed
     * arbitration, while failure marks the engine's state -999 and uses "error.code" (or -1) as
     * the failure priority.
     */
    private void handleSemanticResult(int cmd, String result, String requestId, boolean isOnline) {
        int rc = -1;
        int code = 0;

        try {
            Logger.debug("NLPSolution", "handlerSemantic result is " + result + ", extraMsg : " + requestId);
            JSONObject jsonObj = new JSONObject(result);
            rc = jsonObj.optInt("rc");
            if (rc != 0) {
                JSONObject error = jsonObj.optJSONObject("error");
                if (error != null) {
                    code = error.optInt("code");
                } else {
                    code = -1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        TsrBothManager.SemanticResult semantic = new TsrBothManager.SemanticResult();
        semantic.text = requestId;
        semantic.mode = getMode(requestId);
        semantic.domain = result;
        semantic.id = cmd;
        semantic.key = parseLeadingInt(requestId);
        semantic.online = true;
        semantic.confidence = getConfidence(requestId);

        if (rc == 0) {
            semantic.domainMatched = true;
            Logger.debug("BOTH_ANAL", "在线语义结果:" + requestId);
            handleSemanticMixed(semantic);
        } else {
            if (isOnline) {
                this.voiceState = -999;
            } else {
                this.offlineState = -999;
            }

            semantic.domainMatched = false;
            semantic.priority = code;
            handleSemanticOutcome(semantic);
        }
    }

    /**
     * Updates voiceState from online recognition events and forwards them as TrSession messages.
     * The start event changes state but is not marked handled, so it skips the debug log.
     */
    private boolean handleVoiceCmd(int cmd, String result, String requestId) {
        boolean isHandled = false;
        if (cmd == VoiceOnlineInterface.AISDK_CMD_ONLINE_RECO_START) {
            this.voiceState = 1;
            sendTrMessage(requestId, TrSession.ISS_TR_MSG_VoiceStart, 0L, null);
        } else if (cmd == VoiceOnlineInterface.AISDK_CMD_ONLINE_RECO_SPEECH_START) {
            this.voiceState = 2;
            sendTrMessage(requestId, TrSession.ISS_TR_MSG_SpeechStart, 0L, null);
            isHandled = true;
        } else if (cmd == VoiceOnlineInterface.AISDK_CMD_ONLINE_RECO_SPEECH_END) {
            this.voiceState = 3;
            // Shared with the offline speech-end path and handleOnlineResult, so the listener gets
            // at most one speech-end per session.
            if (!notified) {
                this.notified = true;
                this.sendTrMessage(requestId, TrSession.ISS_TR_MSG_SpeechEnd, 0L, null);
            }

            isHandled = true;
        } else if (cmd == VoiceOnlineInterface.AISDK_CMD_ONLINE_RECO_INTERMEDIATE_RESULT) {
            // Partial text is shown only until a final result exists or speech-end has been sent.
            if (!this.hasFirstResult && !this.notified) {
                this.handleVoicePreResult(result, requestId, true);
            }

            isHandled = true;
        } else if (cmd == VoiceOnlineInterface.AISDK_CMD_ONLINE_RECO_RESULT) {
            this.voiceState = 4;
            Logger.debug("NLPSolution", "onVoiceResult");
            this.handleVoiceResult(result, requestId, true);
            isHandled = true;
        } else if (cmd == VoiceOnlineInterface.AISDK_CMD_ONLINE_RECO_DATA_VOLUME) {
            Logger.debug("VOLUM_DATA", result);
            handleVolume(requestId, result);
            isHandled = true;
        } else if (cmd == VoiceOnlineInterface.AISDK_CMD_ONLINE_RECO_ERROR) {
            handleOnlineSemanticError(result, requestId, true);
            isHandled = true;
        } else if (cmd != VoiceOnlineInterface.AISDK_CMD_ONLINE_RECO_TIMEOUT
                && cmd != VoiceOnlineInterface.AISDK_CMD_ONLINE_RECO_LOCAL_SIL_TIMEOUT
                && cmd != VoiceOnlineInterface.AISDK_CMD_ONLINE_RECO_SPEECH_TIMEOUT) {
            // The three timeout commands go to the final else branch. Other unknown commands only
            // act on the two stream-cloud events, and cloud init failure also marks the online
            // state failed.
            if (cmd == VoiceOnlineInterface.AISDK_CMD_ONLINE_RECO_INIT_STREAM_CLOUD_FAILURE) {
                this.sendTrMessage(requestId, TrSession.ISS_TR_MSG_InitStreamCloudFailure, 0L, null);
                this.voiceState = -999;
            } else if (cmd == VoiceOnlineInterface.AISDK_CMD_ONLINE_RECO_INIT_STREAM_CLOUD_SUCCESS) {
                this.sendTrMessage(requestId, TrSession.ISS_TR_MSG_InitStreamCloudSuccess, 0L, null);
            }
        } else {
            // The native command id is passed as errCode so listeners can tell which of the three
            // timeouts fired.
            sendTrMessage(requestId, TrSession.ISS_TR_MSG_SpeechTimeout, cmd, null);
            this.voiceState = -999;
        }

        if (isHandled) {
            Logger.debug("NLPSolution", "VOICE_ONLINE:cmd:" + cmd + " result" + result);
        }

        return isHandled;
    }

    /**
     * Forwards the level only when rc is 0, result.code is 0 and data parses as an integer;
     * otherwise the exception is printed and nothing is sent.
     */
    private void handleVolume(String requestId, String result) {
        try {
            Logger.debug("NLPSolution", "handleVolume result is " + result);
            JSONObject jsonObj = new JSONObject(result);
            int rc = jsonObj.optInt("rc");
            if (rc == 0) {
                JSONObject volumeObj = jsonObj.optJSONObject("result");
                if (volumeObj != null && volumeObj.optInt("code") == 0) {
                    int volume = Integer.parseInt(volumeObj.optString("data"));
                    sendVolume(requestId, volume);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The volume goes through mainHandler, so the listener receives it on the main looper, not the
     * worker thread.
     */
    private void sendVolume(String requestId, int volume) {
        Message msg = this.mainHandler.obtainMessage(11, volume, 0, requestId);
        msg.sendToTarget();
    }

    /**
     * In mode 2 only online partials reach the listener, so two engines don't interleave partial
     * text.
     */
    private void handleVoicePreResult(String result, String requestId, boolean isOnline) {
        int rc = 0;
        int code = 0;
        boolean isHandled = true;
        if (getMode(requestId) == 2) {
            isHandled = isOnline;
        }

        try {
            Logger.debug("NLPSolution", "handleVoicePreResult result is " + result);
            JSONObject jsonObj = new JSONObject(result);
            rc = jsonObj.optInt("rc");
            if (rc == 0) {
                JSONObject dataJsonObj = jsonObj.optJSONObject("result");
                if (dataJsonObj != null) {
                    code = dataJsonObj.optInt("code");
                    if (code == 0) {
                        String preResult = dataJsonObj.optString("data");
                        if (isHandled) {
                            this.callbackVoice(requestId, TrSession.ISS_TR_MSG_ProcessResult, 0L, preResult);
                        }
                        return;
                    }
                }
            }
        } catch (Exception e) {
        }

        if (rc != 0 && code != 0) {
            this.onGetError(code, TrSession.ISS_TR_MSG_Error, true, result, requestId, isOnline);
        }

    }

    /**
     * A final recognition result with code 0 is shown to the listener only if no engine has
     * reported first; in mode 2 only the online result may be first here. The text then goes on to
     * semantic analysis when mixed mode applies, or otherwise into voice arbitration. Parse
     * failures and non-zero codes are reported through onGetError.
     */
    private void handleVoiceResult(String result, String requestId, boolean isOnline) {
        int rc = 0;
        int code = 0;

        try {
            Logger.debug("NLPSolution", "handleVoiceResult result is " + result);
            JSONObject jsonObj = new JSONObject(result);
            rc = jsonObj.optInt("rc");
            if (rc != 0) {
                JSONObject error = jsonObj.optJSONObject("error");
                if (error != null) {
                    code = error.optInt("code");
                } else {
                    code = -1;
                }
            } else {
                JSONObject dataJsonObj = jsonObj.optJSONObject("result");
                if (dataJsonObj == null) {
                    code = -1;
                } else {
                    code = dataJsonObj.optInt("code");
                    if (code == 0) {
                        String txt = dataJsonObj.optString("data");
                        double confidence = dataJsonObj.optDouble("dConfidence");
                        Logger.debug("Confidence_Data", "dConfidence is "
                                + confidence + "_online is " + isOnline);
                        boolean isHandled = true;
                        if (hasFirstResult) {
                            isHandled = false;
                        } else if (getMode(requestId) == 2) {
                            isHandled = isOnline;
                        }

                        // hasFirstResult is set before the callback, so a concurrent second result
                        // sees it and stays silent.
                        if (isHandled) {
                            hasFirstResult = true;
                            handleVoiceCallback(txt, requestId);
                        }
                        if (this.isMixedMode(this.getMode(requestId))) {
                            this.sendTextResult(txt, requestId, confidence, isOnline);
                        } else {
                            TsrBothManager.SemanticResult semantic = new TsrBothManager.SemanticResult();
                            semantic.extra = txt;
                            semantic.online = isOnline;
                            semantic.confidence = confidence;
                            semantic.domainMatched = true;
                            semantic.mode = getMode(requestId);
                            semantic.text = requestId;

                            // A key without a numeric first field arbitrates under key 0.
                            try {
                                semantic.key = parseLeadingInt(requestId);
                            } catch (Exception e) {
                                semantic.key = 0;
                            }

                            handleOnlineMixed(semantic);
                        }

                        return;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (code != 0) {
            this.onGetError(code, 20008L, true, result, requestId, isOnline);
        }

    }

    /**
     * An empty request id is replaced with "" before the voice-result callback (20012 in the log
     * check) is sent.
     */
    private void handleVoiceCallback(String text, String requestId) {
        if (TextUtils.isEmpty(requestId)) {
            requestId = "";
        }
        callbackVoice(requestId, TrSession.ISS_TR_MSG_VoiceResult, 0L, text);
        Logger.debug("NLPSolution", "handleVoiceCallback, value is " + text);
    }

    /**
     * Returns field 2 of a request key, or 2 when the key is empty, has fewer than three fields or
     * the field isn't numeric. Example: "5&&abc&&1" gives 1, "5&&abc" gives 2.
     */
    private int getMode(String requestId) {
        int result = 2;

        try {
            if (TextUtils.isEmpty(requestId)) {
                return result;
            }

            String[] listTexts = requestId.split("&&");
            if (listTexts != null && listTexts.length > 2) {
                result = Integer.parseInt(listTexts[2]);
            } else {
                result = 2;
            }
        } catch (Exception e) {
            Logger.error("NLPSolution", "getMode", e);
        }

        return result;
    }

    /**
     * Returns field 3 as a double, or 0.0 when absent or unparsable. Example: "5&&abc&&2&&0.7"
     * gives 0.7.
     */
    private double getConfidence(String requestId) {
        double result = 0.0;

        try {
            if (TextUtils.isEmpty(requestId)) {
                return result;
            }

            String[] listTexts = requestId.split("&&");
            if (listTexts != null && listTexts.length > 3) {
                result = Double.parseDouble(listTexts[3]);
            } else {
                result = 0.0;
            }
        } catch (Exception e) {
            Logger.error("NLPSolution", "getConfidence", e);
        }

        return result;
    }

    /**
     * Always sends the error through onGetError with dispatchDirectly set, using code -1 when no
     * "error.code" can be read.
     */
    private void handleOnlineSemanticError(String result, String requestId, boolean isOnline) {
        int code = -1;

        try {
            Logger.debug("NLPSolution", "result is " + result);
            JSONObject resultJson = new JSONObject(result);
            JSONObject errorObj = resultJson.optJSONObject("error");
            if (errorObj != null) {
                code = errorObj.optInt("code");
            }

        } catch (Exception e) {
        }

        this.onGetError(code, 20008L, true, result, requestId, isOnline);
    }

    /**
     * Serves both online and offline semantic errors (isOnline). The error
     * code defaults to -1 when it cannot be parsed.
     */
    private void handleSemanticError(int cmd, String result, String requestId, boolean isOnline) {
        int code = -1;

        try {
            Logger.debug("NLPSolution", "result is " + result);
            JSONObject resultJson = new JSONObject(result);
            JSONObject errorObj = resultJson.optJSONObject("error");
            if (errorObj != null) {
                code = errorObj.optInt("code");
            }
        } catch (Exception e) {
        }

        TsrBothManager.SemanticResult semantic = new TsrBothManager.SemanticResult();
        semantic.text = requestId;
        semantic.mode = getMode(requestId);
        semantic.domain = result;
        semantic.id = cmd;
        semantic.key = parseLeadingInt(requestId);
        semantic.online = isOnline;
        semantic.confidence = getConfidence(requestId);
        semantic.domainMatched = false;
        semantic.priority = code;
        handleSemanticOutcome(semantic);
    }

    /**
     * The CallbackTask runs on the calling thread while lock is held, so listener callbacks from
     * this path finish before the method returns and never overlap each other.
     */
    private void sendTrMessage(String requestId, long msgCode, long errCode, String message) {
        Logger.debug("NLPSolution", "send msg: trMsgCode " + msgCode + " errCode " + errCode + " trMsg:" + message);
        synchronized (this.lock) {
            (new Thread(new CallbackTask(requestId, msgCode, errCode, message))).run();
        }
    }

    /**
     * Numeric keys recognised by CommonInterface go to the SDK config. The only other key accepted is
     * "voice_type". Anything else returns 10303, and empty keys or values return 20000.
     */
    public int setSessionParam(TrSession client, String sid, String key, String value) {
        Logger.debug("NLPSolution", "setParam");
        return sid != null && sid.equals(this.sessionId) ? this.setParamInternal(client, key, value) : 20000;
    }


    /**
     * Re-initializes the online engine with a new VAD path. Any non-zero init result becomes
     * 10000, and 21004 means the engines were not ready.
     */
    public int setVad(String sessionId, String path) {
        if (!this.ready) {
            Logger.error("NLPSolution", "not init", null);
            return 21004;
        } else if (this.sessionId != null && sessionId.equals(this.sessionId)) {
            return voiceOnline.init(path) != 0 ? 10000 : 0;
        } else {
            Logger.error("NLPSolution", "ISS_ERROR_NO_LICENSE, sid!=ID", null);
            return 20000;
        }
    }


    /**
     * Checks readiness, sid and config, then fixes the engine mode and reports any unfinished
     * previous task. A new request key is built and the listener receives stage callbacks 1 to 4
     * around the engine starts. The online engine starts unless the mode is offline-only with a
     * ready offline manager; the offline engine starts for modes 1 and 2 when ready. Any non-zero
     * start gives 10000 and leaves running unchanged. On success the per-session flags are reset
     * and extra and param are stored.
     */
    public int startSession(String sessionId, String requestId, int mode, Object extra, int param, boolean isOnline) {
        if (!this.ready || this.voiceOnline == null) {
            Logger.error("NLPSolution", "not init", null);
            return 10000;
        } else {
            Logger.debug("NLPSolution", "sessionStart, sid=" + sessionId);
            if (this.sessionId != null && sessionId.equals(this.sessionId)) {
                if (!AiConfig.isConfigValid() && isOnline) {
                    return 10102;
                } else {
                    this.onWapProxyChange(isOnline);
                    this.recognizeMode = this.makeMode(mode);
                    // Must run before requestId is replaced, because it compares against the
                    // previous request's key.
                    this.checkStaleTask(requestId);
                    long timeStarted = System.currentTimeMillis();
                    this.requestId = this.buildSemanticId(nextRequestId(), requestId, this.recognizeMode);
                    this.callbackVoice(this.requestId, TrSession.ISS_TR_MSG_VoiceStart_Stage_1, 0L, null);
                    cancelPending();
                    callbackVoice(this.requestId, TrSession.ISS_TR_MSG_VoiceStart_Stage_2, 0L, null);

                    int result = 0;
                    if (this.recognizeMode != 1 || !this.offlineManager.isReady()) {
                        // Bit value 2 marks manual mode and bit value 1 full mode; with both,
                        // flags is 3.
                        int flags = 0 | (SpeechManager.getInstance().getIsManualMode() ? 2 : 0)
                                | (SpeechManager.getInstance().getIsFullMode() ? 1 : 0);
                        this.callbackVoice(this.requestId, TrSession.ISS_TR_MSG_VoiceStart_Stage_3, 0L, null);
                        result = this.voiceOnline.start(this.requestId, flags);
                        this.callbackVoice(this.requestId, TrSession.ISS_TR_MSG_VoiceStart_Stage_4, 0L, null);
                        Logger.debug("INIT_VOICE", "start online flags: " + flags + "，" + " mVoif start ret = " + result);
                    }

                    // in mixed mode the offline start result decides the outcome
                    if (this.recognizeMode != 0 && this.offlineManager.isReady()) {
                        result = this.offlineManager.startSession(generalKey, "general", true, new ControlMessage(this.recognizeMode, generalKey, this.requestId));
                        Logger.debug("INIT_VOICE", "start offline ret = " + result);
                    }

                    if (result != 0) {
                        return 10000;
                    }

                    long timeEnded = System.currentTimeMillis();
                    Logger.debug("Timer_during", "startVadSpeex = " + (timeEnded - timeStarted));
                    // These resets happen only after the engines started, so a failed start leaves
                    // the previous session's callbacks filtered as before.
                    this.running = true;
                    this.currentData = new UserData(extra);
                    this.notified = false;
                    this.hasFirstResult = false;
                    this.semanticMode = param;
                    return 0;
                }
            } else {
                Logger.error("NLPSolution", "ISS_ERROR_NO_LICENSE, sid!=ID", null);
                return 20000;
            }
        }
    }

    /**
     * The online stream is cancelled as soon as the engines are ready, whatever the sid; only a
     * matching sid clears running, and a mismatch returns 20000.
     */
    public int stopSession(String sid) {
        if (!this.ready) {
            Logger.error("NLPSolution", "not init", null);
            return 20002;
        } else {
            Logger.debug("NLPSolution", "SessionStop");
            this.voiceOnline.cancel();
            int result = 0;
            if (sid == null || !sid.equals(this.sessionId)) {
                result = 20000;
            }

            if (result == 0) {
                this.running = false;
            }

            return result;
        }
    }

    /**
     * An offline request clears proxyMode and, if offline semantic was never initialized, starts a
     * background init. That init is synchronized on the interface and re-checks offlineReady
     * inside, so two concurrent requests won't initialize it twice. An online request just sets
     * proxyMode.
     */
    private void onWapProxyChange(boolean isOnline) {
        if (!isOnline) {
            Logger.debug("NLPSolution", "wap_proxy change, offlineInit:" + this.offlineReady);
            if (!this.offlineReady) {
                (new Thread(new Runnable() {
                    public void run() {
                        synchronized (offlineSemantic) {
                            if (!offlineReady && offlineSemantic.isLoadSuccess()) {
                                int ret = offlineSemantic.init(params.offlineSemanticResDir, tvsCallback);
                                if (ret == 0) {
                                    offlineReady = true;
                                } else {
                                    offlineReady = false;
                                }
                            }
                        }

                    }
                })).start();
            }

            this.proxyMode = false;
        } else {
            this.proxyMode = true;
        }

    }

    /**
     * Keys that CommonInterface treats as numeric config ids are parsed and sent to the SDK
     * config; other keys go to applyParam through the fields set above.
     */
    private int setParamInternal(TrSession client, String key, String value) {
        this.paramKey = key;
        this.paramValue = value;
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            return CommonInterface.isAiConfig(key)
                    ? SpeechManager.getInstance().aisdkSetConfig(Integer.parseInt(key), value)
                    : this.applyParam(client);
        } else {
            return 20000;
        }
    }

    private int applyParam(TrSession client) {
        int result = 10303;
        if ("voice_type".equals(this.paramKey)) {
            this.voiceType = this.paramValue;
            result = 0;
        }

        return result;
    }


    /**
     * Removes the given listener, then destroy clears all listeners and pending requests. running
     * is cleared only when destroy succeeds.
     */
    public synchronized int destroySession(String sid, String listenerId) {
        if (sid != null && sid.equals(this.sessionId)) {
            synchronized (this.listeners) {
                this.listeners.remove(listenerId);
            }

            int ret = this.destroy(sid);
            if (ret == 0) {
                this.running = false;
            }

            return ret;
        } else {
            return 20000;
        }
    }

    /**
     * Cancels online voice and semantic, empties both maps and undoes the registrations made by
     * registerCallback. The offline session is not ended here.
     */
    private int destroy(String sid) {
        Logger.debug("NLPSolution", "destroy");
        if (sid != null && sid.equals(this.sessionId)) {
            this.voiceOnline.cancel();
            this.semanticOnline.cancel();
            this.initialized = false;
            synchronized (this.listeners) {
                this.listeners.clear();
            }

            synchronized (this.pendingRequests) {
                this.pendingRequests.clear();
            }

            SpeechManager.getInstance().removeCallback(SpeechSolution.class.getName().hashCode());
            OfflineLogManager.getInstance().removeListener(this);
            return 0;
        } else {
            return 10000;
        }
    }


    /**
     * Marks both engines as speech-ended, so appendAudio stops forwarding audio, then stops the
     * online engine. If the online stop fails, its error is returned and the offline session is
     * left running.
     */
    private int endAudio() {
        Logger.debug("NLPSolution", "endAudioData");
        this.voiceState = 3;
        this.offlineState = 3;
        int result = this.voiceOnline.stop();
        if (result != 0) {
            return result;
        } else {
            result = this.offlineManager.endSession(generalKey);
            return result;
        }
    }

    public int endAudioData(String sessionId) {
        Logger.debug("NLPSolution", "endAudioData");
        return sessionId != null && sessionId.equals(this.sessionId) ? this.endAudio() : 20000;
    }


    /**
     * Acts only when the last request was online: states 1 to 3 cancel online recognition, and
     * state 4 (voice result) cancels online semantic. The first non-zero cancel code is returned.
     */
    private int cancelPending() {
        int result = 0;
        if (proxyMode) {
            if (voiceState == 1 || voiceState == 2 || voiceState == 3) {
                result = voiceOnline.cancel();
                if (result != 0) {
                    return result;
                }
            } else if (voiceState == 4) {
                result = semanticOnline.cancel();
                if (result != 0) {
                    return result;
                }
            }
        }

        return result;
    }

    /**
     * Queues the music request as message 12 for the worker thread, so the native call and any
     * failure callback happen there.
     */
    private int sendMusicRequest(String requestId, String mediaId, Object extra) {
        int reqId = nextRequestId();
        String sendKey = buildSemanticId(reqId, requestId, 0);
        AudioPacket audioMsg = new AudioPacket(mediaId, 0, sendKey, extra);
        Message msg = this.workHandler.obtainMessage(12, audioMsg);
        msg.sendToTarget();
        return 20000;
    }

    /**
     * Only a matching sid queues the request; the media request itself runs later on the worker
     * thread.
     */
    public int reqMusic(String sid, String requestId, String mediaId, Object extra) {
        Logger.debug("NLPSolution", "reqMusic");
        return sid != null && sid.equals(this.sessionId) ? this.sendMusicRequest(requestId, mediaId, extra) : 20000;
    }

    /**
     * Same as sendMusicRequest but as message 13, carrying idx through the packet to reqFM.
     */
    private int sendFmRequest(String requestId, String mediaId, int idx, Object extra) {
        int reqId = nextRequestId();
        String sendKey = buildSemanticId(reqId, requestId, 0);
        AudioPacket audioMsg = new AudioPacket(mediaId, idx, sendKey, extra);
        Message msg = this.workHandler.obtainMessage(13, audioMsg);
        msg.sendToTarget();
        return 20000;
    }

    public int reqFM(String sid, String requestId, String mediaId, int idx, Object extra) {
        Logger.debug("NLPSolution", "reqFM");
        return sid != null && sid.equals(this.sessionId) ? this.sendFmRequest(requestId, mediaId, idx, extra) : 20000;
    }


    /**
     * Appends audio to the offline session under generalKey. When canceled is set and the offline
     * state is not yet 3, it also ends that session once and marks the state 3.
     */
    private void encodeOffline(byte[] audio, int length, boolean canceled, int cmd) {
        if (this.offlineState == this.offlineState || this.offlineState == 2) {
            Logger.debug("NLPSolution", "encodeOffline");
            this.offlineManager.appendAudio(generalKey, audio, length, canceled);
        }

        if (canceled && this.offlineState != 3) {
            this.offlineManager.endSession(generalKey);
            this.offlineState = 3;
            Logger.debug("NLPSolution", "recognition end");
        }

    }

    /**
     * A null chunk is the end-of-audio marker and stops the online stream instead of appending.
     */
    private void encodeAndDispatch(byte[] data, int length) {
        Logger.debug("NLPSolution", "encodeDataAndDispatch");
        if (data == null) {
            this.voiceOnline.stop();
        } else {
            int result = this.voiceOnline.appendAudio(data, length);
            Logger.debug("VOICE_ANALYS", "aisdkInputOnlineVoice2TextAudioData ret is " + result);
        }
    }

    /**
     * Null grammar returns 10000 at once; otherwise the upload runs on a new thread and its
     * outcome is reported through callbacks, not this return value.
     */
    private int uploadDictAsync(String requestId, String grammar, int uploadType) {
        if (grammar == null) {
            return 10000;
        } else {
            (new Thread(new SpeechSolution.UploadTask(requestId, grammar, uploadType))).start();
            return 0;
        }
    }

    public int uploadDict(String sessionId, String requestId, String grammar, int uploadType) {
        Logger.debug("NLPSolution", "uploadDict");
        return sessionId != null && sessionId.equals(this.sessionId)
                ? this.uploadDictAsync(requestId, grammar, uploadType)
                : 20000;
    }

    /**
     * Ignored once the engine's state is already -999, so each engine reports at most one error
     * per session. Direct dispatch goes through the mixed-aware error path; otherwise some SDK
     * init errors go to castInitState and two transport errors become generic messages. Any online
     * error also marks both engines failed.
     */
    public void onGetError(int errCode, long msgCode, boolean dispatchDirectly, String result, String requestId, boolean isOnline) {
        Logger.debug("NLPSolution", "onGetError, " + errCode);
        if ((isOnline ? this.voiceState : this.offlineState) != -999) {
            if (dispatchDirectly) {
                this.onSemanticError(requestId, msgCode, errCode, result, isOnline);
            } else if (errCode == ResponseCode.ERROR_CODE_INIT_SO) {
                this.castInitState(extractSessionId(requestId), false, ResponseCode.ERROR_CODE_INIT_SO);
            } else if (errCode == ResponseCode.ERROR_CODE_INIT_JNI) {
                this.castInitState(extractSessionId(requestId), false, ResponseCode.ERROR_CODE_INIT_JNI);
            } else if (errCode == ResponseCode.ERROR_CODE_VOICE_CONTINUE_GET_SESSION) {
                this.onSemanticError(requestId, 20008L, -1L, "获取语音流出现问题, 请稍候重试！", isOnline);
            } else if (errCode == ResponseCode.ERROR_CODE_WUP_EXCEPTION) {
                this.onSemanticError(requestId, 20008L, -1L, "网络请求出现异常, 请稍候重试！", isOnline);
            }

            if (isOnline) {
                this.voiceState = -999;
                this.offlineState = -999;
            }
        }
    }

    @Override
    public void onStart(ControlMessage recognizeParams) {
        Logger.debug("NLPSolution", "start offline voice success!");
    }

    /**
     * Offline start failures are reported only for the current running request, with text standing
     * in for a native result.
     */
    @Override
    public void onError(int errCode, final ControlMessage recognizeParams) {
        if (!this.running) {
            return;
        }

        if (requestId != null && !requestId.equals(recognizeParams.extraMsg)) {
            return;
        }

        onGetError(errCode, 20008L, true, "start offline engine failed!", recognizeParams.extraMsg, false);
    }

    /**
     * Offline events update offlineState. Speech start, speech end and volume reach the listener
     * only outside mode 2, because in mixed mode the online engine reports them. A silence timeout
     * becomes error 20006.
     */
    @Override
    public void onCommand(int cmd, String key, String result, final ControlMessage recognizeParams) {
        if (!this.running) {
            return;
        }

        if (requestId != null && !requestId.equals(recognizeParams.extraMsg)) {
            return;
        }

        if (cmd == VoiceOfflineInterface.AISDK_CMD_OFFLINE_RECO_START) {
            offlineState = 1;
        } else if (cmd == VoiceOfflineInterface.AISDK_CMD_OFFLINE_RECO_SPEECH_START) {
            offlineState = 2;
            if (getMode(recognizeParams.extraMsg) != 2) {
                sendTrMessage(recognizeParams.extraMsg, 20005L, 0L, null);
            }
        } else if (cmd == VoiceOfflineInterface.AISDK_CMD_OFFLINE_RECO_SPEECH_END) {
            offlineState = 3;
            if (getMode(recognizeParams.extraMsg) != 2) {
                if (!notified) {
                    notified = true;
                    sendTrMessage(recognizeParams.extraMsg, 20007L, 0L, null);
                }
            }
        } else if (cmd == VoiceOfflineInterface.AISDK_CMD_OFFLINE_RECO_DATA_VOLUME) {
            Logger.debug("VOLUM_DATA", result);
            if (getMode(recognizeParams.extraMsg) != 2) {
                handleVolume(recognizeParams.extraMsg, result);
            }
        } else if (cmd == VoiceOfflineInterface.AISDK_CMD_OFFLINE_RECO_TIMEOUT) {
            onGetError(-1, 20006L, true, "silent timeout!", recognizeParams.extraMsg, false);
        }
    }

    /**
     * In mode 2 offline partials are shown only when the last request was offline, which keeps
     * online partials from being mixed with them.
     */
    @Override
    public void onPartialResult(String s, OfflineVoiceManager.OfflineResult result, final ControlMessage recognizeParams) {
        if (!this.running) {
            return;
        }

        if (this.requestId != null
                && !this.requestId.equals(recognizeParams.extraMsg)) {
            return;
        }

        if (result != null && recognizeParams != null) {
            boolean isHandled = true;
            if (getMode(recognizeParams.extraMsg) == 2) {
                isHandled = !proxyMode;
            }

            if (isHandled) {
                this.callbackVoice(recognizeParams.extraMsg, 20013L, 0L, result.text);
            }
        }
    }

    /**
     * Mirrors handleVoiceResult for the offline engine: the first final result is shown unless the
     * online side should win in mode 2. The text is then sent to semantic analysis in mixed mode,
     * or into voice arbitration otherwise.
     */
    @Override
    public void onFinalResult(String s, OfflineVoiceManager.OfflineResult result, final ControlMessage recognizeParams) {
        if (!this.running) {
            return;
        }

        if (this.requestId != null
                && !this.requestId.equals(recognizeParams.extraMsg)) {
            return;
        }

        if (recognizeParams != null) {
            boolean isHandled = true;
            if (hasFirstResult) {
                isHandled = false;
            } else if (getMode(recognizeParams.extraMsg) == 2) {
                isHandled = !proxyMode;
            }

            if (isHandled) {
                this.hasFirstResult = true;
                this.handleVoiceCallback(result.text, recognizeParams.extraMsg);
            }
            Logger.debug("Confidence_Data", "dConfidence is "
                    + result.confidence + "_online is " + false);
            if (this.isMixedMode(this.getMode(recognizeParams.extraMsg))) {
                this.sendTextResult(result.text, recognizeParams.extraMsg, result.confidence, false);
            } else {
                TsrBothManager.SemanticResult semantic = new TsrBothManager.SemanticResult();
                semantic.extra = result.text;
                semantic.online = false;
                semantic.confidence = result.confidence;
                semantic.domainMatched = true;
                semantic.mode = getMode(recognizeParams.extraMsg);
                semantic.text = recognizeParams.extraMsg;
                semantic.key = parseLeadingInt(recognizeParams.extraMsg);
                handleOnlineMixed(semantic);
            }
        }
    }

    /**
     * Builds its report key at construction with a fresh sequence, so failures are reported under
     * a key whose field 1 is the caller's requestId.
     */
    private class UploadTask implements Runnable {
        private String requestId;
        private String requestKey;
        private String grammar;
        private int uploadType;

        public UploadTask(String requestId, String grammar, int uploadType) {
            this.requestId = requestId;
            this.requestKey = buildSemanticId(nextRequestId(), requestId, 0);
            this.grammar = grammar;
            this.uploadType = uploadType;
        }

        /**
         * createDict runs first. A local upload needs it to succeed, then updates the offline
         * dictionary and offline semantic grammar in that order and stops at the first failure. A
         * cloud upload sets running so its native callbacks pass the gate. Local outcomes are
         * always reported under 20001; other types report only failures, under 20002.
         */
        public void run() {
            int result = offlineManager.createDict();
            if (result == 0 && this.uploadType == TrSession.ISS_TR_MSG_UpLoadDictToLocalStatus) {
                UserInfo userInfo = parseUserInfo(this.grammar);
                if (userInfo != null) {
                    result = offlineManager.updateDict(userInfo, "general");
                }

                if (result == 0 && offlineSemantic.isLoadSuccess()) {
                    result = offlineSemantic.uploadGrama(this.grammar);
                }
            } else if (this.uploadType == TrSession.ISS_TR_MSG_UpLoadDictToCloudStatus) {
                running = true;
                result = semanticOnline.uploadSemanticGrammar(this.grammar, buildSemanticId(nextRequestId(), requestId, 0));
            }

            if (this.uploadType != TrSession.ISS_TR_MSG_UpLoadDictToLocalStatus) {
                if (result != 0) {
                    callbackError(this.requestKey, 20002L, result, null);
                }
            } else if (result == 0) {
                callbackVoice(this.requestKey, 20001L, result, null);
            } else {
                callbackError(this.requestKey, 20001L, result, null);
            }
        }
    }

    /**
     * contacts_list is read only when non-empty. music_list is parsed unconditionally, so a
     * missing one throws and returns whatever contacts produced. The result is null when neither
     * list has entries.
     */
    private UserInfo parseUserInfo(String info) {
        UserInfo userInfo = null;

        try {
            JSONObject jsonObj = new JSONObject(info);
            JSONArray array = TextUtils.isEmpty(jsonObj.optString("contacts_list"))
                    ? null : new JSONArray(jsonObj.optString("contacts_list"));
            if (array != null && array.length() > 0) {
                if (userInfo == null) {
                    userInfo = new UserInfo();
                }

                userInfo.setUserInfo("contact", array);
            }

            array = new JSONArray(jsonObj.optString("music_list"));
            if (array != null && array.length() > 0) {
                if (userInfo == null) {
                    userInfo = new UserInfo();
                }

                userInfo.setUserInfo("music", array);
            }
        } catch (Exception e) {
        }

        return userInfo;
    }

    /**
     * Carries recognized text and its key, confidence and engine origin from a result handler to
     * the worker thread through message 3.
     */
    class TextRequest {
        public final String text;
        public final String requestId;
        public final double confidence;
        public final boolean online;

        public TextRequest(String text, String requestId, double confidence, boolean online) {
            this.text = text;
            this.requestId = requestId;
            this.confidence = confidence;
            this.online = online;
        }
    }

    /**
     * Static and synchronized, so concurrent requests from any instance get distinct sequence
     * numbers.
     */
    public synchronized static int nextRequestId() {
        ++sequence;
        return sequence;
    }

    /**
     * The listener is found through field 1 of the id. A null message becomes "", and the current
     * session's extra data is attached.
     */
    private void callbackVoice(String id, long code, long val, String msg) {
        TrAidlListener listener;
        synchronized (this.listeners) {
            listener = this.listeners.get(extractSessionId(id));
        }

        if (listener != null) {
            if (msg == null) {
                msg = "";
            }

            if (code == 20012L) {
                Logger.debug("NLPSolution", "VoiceResult is " + msg);
            }

            Logger.info("NLPSolution", "onTrVoiceMsgProc: msgCode=" + code + ",msg=" + msg);
            listener.onTrVoiceMsgProc(code, val, msg, currentData == null ? null : currentData.data);
        } else {
            Logger.error("NLPSolution", "listener is null!", null);
        }

    }

    /**
     * Unlike callbackVoice, the data attached is the one passed in, usually the extra removed from
     * pendingRequests for this request.
     */
    private void callbackSemanticExt(String id, long code, long val, int cmd, String msg, Object data) {
        TrAidlListener listener;
        synchronized (this.listeners) {
            String sessionId = extractSessionId(id);
            Logger.debug("NLPSolution", "requestId =" + id + " sessionId=" + sessionId);
            listener = this.listeners.get(sessionId);
        }

        if (listener != null) {
            if (msg == null) {
                msg = "";
            }

            listener.onTrSemanticMsgProc(code, val, cmd, msg, data);
        } else {
            Logger.error("NLPSolution", "listener is null!", null);
        }

    }

    /**
     * In mixed mode the error becomes an unmatched semantic result so the other engine's answer
     * can still win; otherwise it goes through voice-level error handling.
     */
    private void onSemanticError(String text, long code, long val, String msg, boolean isOnline) {
        int mode = this.getMode(text);
        if (isMixedMode(mode)) {
            TsrBothManager.SemanticResult result = new TsrBothManager.SemanticResult();
            result.text = text;
            result.mode = mode;
            result.key = this.parseLeadingInt(text);
            result.online = isOnline;
            result.confidence = 0.0D;
            result.domainMatched = false;
            result.priority = (int) val;
            this.handleSemanticOutcome(result);
        } else {
            this.sendErrorResult(text, code, val, msg, isOnline);
        }

    }

    /**
     * In mode 2 the first failing engine is cached and a timeout (message 14) is armed, 2 s when
     * online and 10 s when offline. If the other engine already answered, its match is used or
     * both failures end in one error. A key already marked decided is dropped. Other modes report
     * the error at once.
     */
    private void sendErrorResult(String requestId, long code, long val, String message, boolean isOnline) {
        TsrBothManager.SemanticResult result = new TsrBothManager.SemanticResult();
        result.text = requestId;
        result.key = this.parseLeadingInt(requestId);
        result.mode = this.getMode(requestId);
        result.domainMatched = false;
        result.online = isOnline;
        int mode = result.mode;
        if (mode == 2) {
            if (TsrBothManager.getInstance().consumePendingKey("VOICE", this.parseLeadingInt(requestId))) {
                return;
            }

            TsrBothManager.SemanticResult cached = TsrBothManager.getInstance().getCachedResult(result.key, true);
            if (cached != null) {
                this.workHandler.removeMessages(14);
                TsrBothManager.getInstance().removeCachedResult(cached.key);
                if (cached.domainMatched) {
                    Logger.debug("BOTH_ANAL", "混合返回结果，第二个结果错误，使用第一个结果");
                    this.handleOnlineResult(cached.extra, requestId, cached.confidence);
                } else {
                    Logger.debug("BOTH_ANAL", "混合返回结果，两个结果都错误了，返回上层错误");
                    this.callbackError(requestId, code, val, message);
                }
            } else {
                Logger.debug("BOTH_ANAL", "混合返回结果，第一个结果错误，等待第二个结果");
                TsrBothManager.getInstance().cacheResult(result);
                if (result != null) {
                    byte mSendMessageDelay = 10;
                    if (isOnline) {
                        mSendMessageDelay = 2;
                    }

                    Message mess = this.workHandler.obtainMessage(14, result);
                    this.workHandler.sendMessageDelayed(mess, (long) (mSendMessageDelay * 1000));
                }
            }
        } else {
            this.callbackError(requestId, code, val, message);
        }

    }

    /**
     * Mixed handling needs mode 2, a voice type that continues to semantics and a loaded offline
     * semantic engine; all three must hold.
     */
    private boolean isMixedMode(int mode) {
        return mode == 2
                && "voice_type_all".equals(this.voiceType)
                && this.offlineSemantic.isLoadSuccess();
    }

    /**
     * Reports a voice error to the listener under field 1 of id, with the current session's extra
     * data.
     */
    private void callbackError(String id, long code, long val, String msg) {
        TrAidlListener listener;
        synchronized (this.listeners) {
            listener = this.listeners.get(this.extractSessionId(id));
        }

        if (listener != null) {
            if (msg == null) {
                msg = "";
            }

            listener.onTrVoiceErrMsgProc(code, val, msg, this.currentData == null ? null : this.currentData.data);
        } else {
            Logger.error("NLPSolution", "listener is null!", null);
        }

    }

    /**
     * Sends a semantic error to the listener under field 1 of requestKey, with the caller-supplied
     * extra.
     */
    private void callbackSemanticErrMsg(String requestKey, long msgType, int errCode, int cmdId, String msgText, Object extra) {
        TrAidlListener listener;
        synchronized (this.listeners) {
            String sessionId = this.extractSessionId(requestKey);
            listener = this.listeners.get(sessionId);
        }

        if (listener != null) {
            if (msgText == null) {
                msgText = "";
            }

            Logger.error("NLPSolution", "onTrSemanticErrMsgProc, msg is " + msgText, null);
            listener.onTrSemanticErrMsgProc(msgType, errCode, cmdId, msgText, extra);
        } else {
            Logger.error("NLPSolution", "listener is null!", null);
        }

    }

    /**
     * When a new request has a different requestId field from the previous one, the old listener
     * is told its task was abandoned. This happens only if either engine had not yet reached
     * failure (-999) or its final stage: 4 for voice-only, 5 when semantics follow.
     */
    private void checkStaleTask(String reqId) {
        String oldReqId = extractSessionId(this.requestId);
        if (!TextUtils.isEmpty(oldReqId)) {
            if (!oldReqId.equals(reqId)) {
                if ("voice_type_voice".equals(this.voiceType)) {
                    if ((this.voiceState != -999 && this.voiceState != 4)
                            || (this.offlineState != -999 && this.offlineState != 4)) {
                        this.callbackError(this.requestId, 20008L, 10105L, "有新的任务开启，旧的任务被废弃掉!");
                    }
                } else if ("voice_type_all".equals(this.voiceType)) {
                    if ((this.voiceState != -999 && this.voiceState != 5)
                            || (this.offlineState != -999 && this.offlineState != 5)) {
                        callbackSemanticErrMsg(this.requestId, 20008L, 10105,
                                TrSession.ISS_TR_CMD_SEMANTIC_RESULT, "有新的任务开启，旧的任务被废弃掉!",
                                this.currentData == null ? null : this.currentData.data);
                    }
                }
            }
        }
    }

    /**
     * Field 0 as an int: "12&&abc&&2" gives 12, an empty string gives -1, and a non-numeric field
     * such as "x&&abc" gives 0.
     */
    private int parseLeadingInt(String input) {
        if (TextUtils.isEmpty(input)) {
            return -1;
        }

        String[] listText = input.split("&&");
        int result = 0;
        try {
            if (listText != null && listText.length > 0) {
                result = Integer.parseInt(listText[0]);

            } else {
                result = -1;
            }
        } catch (Exception e) {
            result = 0;
        }

        return result;
    }

    /**
     * Replaces field 2 with mode, or appends it when only two fields exist. Example:
     * "7&&abc&&2&&0.85" with mode 1 gives "7&&abc&&1&&0.85", and "7&&abc" gives "7&&abc&&1".
     * Shorter or empty input comes back unchanged.
     */
    private String replaceMode(String text, int mode) {
        try {
            if (TextUtils.isEmpty(text)) {
                return text;
            }

            String[] listText = text.split("&&");
            String strResult = "";
            if (listText != null && listText.length > 2) {
                for (int index = 0; index < listText.length; ++index) {
                    String inValue = listText[index];
                    if (index == 2) {
                        inValue = String.valueOf(mode);
                    }

                    if (index + 1 == listText.length) {
                        strResult = strResult + inValue;
                    } else {
                        strResult = strResult + inValue + "&&";
                    }
                }

                return strResult;
            } else if (listText != null && listText.length == 2) {
                return text + "&&" + mode;
            }
        } catch (Exception e) {
        }

        return text;
    }

    // request keys have the form "sequence&&requestId&&mode[&&confidence]"
    private String buildSemanticId(int sequence, String requestId, int mode) {
        return sequence + "&&" + requestId + "&&" + mode;
    }

    /**
     * Appends confidence as field 3, e.g. "7&&abc&&2" with 0.85 gives "7&&abc&&2&&0.85".
     */
    private String buildConfidenceId(String text, double confidence) {
        return text + "&&" + confidence;
    }

    /**
     * Field 1 is the caller's requestId, which is also the listener key; keys with fewer than two
     * fields give "".
     */
    private String extractSessionId(String id) {
        if (TextUtils.isEmpty(id)) {
            return "";
        } else {
            String[] parts = id.split("&&");
            return parts != null && parts.length > 1 ? parts[1] : "";
        }
    }

    /**
     * Field 0, the sequence string used to index pendingRequests; unlike the other parsers it does
     * not accept null.
     */
    private String extractRequestId(String extra) {
        String[] parts = extra.split("&&");
        return parts != null && parts.length > 0 ? parts[0] : "";
    }

    /**
     * Recognition arbitration for mode 2. A key already decided is dropped. A first result that
     * checkSingle accepts is used at once, the other engine is stopped and the key marked so the
     * late result is dropped. Otherwise it is cached and timeout 14 is armed, 3 s when online and
     * 10 s when offline. A second result cancels the timeout and chooseByConfidence picks one, or
     * an error follows. Other modes use the result directly.
     */
    private synchronized void handleOnlineMixed(TsrBothManager.SemanticResult result) {
        if (result == null) {
            return;
        }
        if (result.mode == 2) {
            if (TsrBothManager.getInstance().consumePendingKey("VOICE", parseLeadingInt(result.text))) {
                return;
            }
            Logger.debug("BOTH_ANAL", "混合返回结果， " + result.extra);
            TsrBothManager.SemanticResult cached = TsrBothManager.getInstance().getCachedResult(result.key, true);
            if (cached == null) {
                Logger.debug("BOTH_ANAL", "混合返回结果， 第一次返回的结果, 可信度， " + result.confidence);
                TsrBothManager.SemanticResult preferred = TsrBothManager.getInstance().checkSingle(result);
                if (preferred != null) {
                    this.handleStopMsg(preferred.online);
                    Logger.debug("BOTH_ANAL", "混合返回结果， 第一次返回的结果，可信度高， " + preferred.online);
                    TsrBothManager.getInstance().addPendingKey("VOICE", preferred.key);
                    this.workHandler.removeMessages(14);
                    TsrBothManager.getInstance().removeCachedResult(preferred.key);
                    this.handleOnlineResult(preferred.extra, preferred.text, preferred.confidence);
                } else {
                    Logger.debug("BOTH_ANAL", "混合返回结果， 第一次返回的结果，可信度低， 发送等待请求, " + result.online);
                    TsrBothManager.getInstance().cacheResult(result);
                    long mSendMessageDelay = result.online ? 3000L : 10000L;
                    Message mess = this.workHandler.obtainMessage(14, result);
                    this.workHandler.sendMessageDelayed(mess, mSendMessageDelay);
                }
            } else {
                Logger.debug("BOTH_ANAL", "混合返回结果， 第二次返回的结果");
                this.workHandler.removeMessages(14);
                TsrBothManager.SemanticResult preferred = TsrBothManager.getInstance().chooseByConfidence(cached, result);
                if (preferred == null) {
                    Logger.debug("BOTH_ANAL", "混合返回结果， 两次结果都不近人意");
                    this.callbackError(this.requestId, 20006L, 7L, "你说的话，我没听清楚!");
                } else {
                    Logger.debug("BOTH_ANAL", "混合返回结果， 选择最优结果， " + preferred.extra + "_online, " + preferred.online);
                    TsrBothManager.getInstance().removeCachedResult(preferred.key);
                    this.handleOnlineResult(preferred.extra, preferred.text, preferred.confidence);
                }
            }
        } else {
            Logger.debug("BOTH_ANAL", "非混合返回结果， 选择最优结果");
            this.workHandler.removeMessages(14);
            this.handleOnlineResult(result.extra, result.text, result.confidence);
        }
    }

    /**
     * Consumes the pending extra for this request and reports a semantic error, with the result's
     * priority as error code, its id as command and its domain as text.
     */
    private void callbackFailed(TsrBothManager.SemanticResult result) {
        UserData userData;
        synchronized (this.pendingRequests) {
            String requestId = extractRequestId(result.text);
            userData = this.pendingRequests.get(requestId);
            this.pendingRequests.remove(requestId);
        }

        this.callbackSemanticErrMsg(result.text, 20008L, result.priority, result.id, result.domain, userData == null ? userData : userData.data);
    }

    /**
     * Hands recognized text to the worker thread (message 3), so semantic requests leave the
     * engine callback path.
     */
    private void sendTextResult(String text, String requestId, double confidence, boolean isOnline) {
        SpeechSolution.TextRequest request = new SpeechSolution.TextRequest(text, requestId, confidence, isOnline);
        this.workHandler.obtainMessage(3, request).sendToTarget();
    }

    /**
     * Runs semantic analysis on recognized text. The confidence is appended to requestKey as field
     * 3. Empty text is reported as an error through the mixed-aware error path.
     */
    private void sendTextToSemantic(String text, String requestKey, double confidence, boolean isOnline) {
        int result;
        if (TextUtils.isEmpty(text)) {
            onSemanticError(requestKey, 20008L, -1L, "text is null", isOnline);
            return;
        }
        String requestId = extractRequestId(requestKey);
        String sendKey = buildConfidenceId(requestKey, confidence);
        Logger.debug("BOTH_ANAL", "requestId:" + requestKey + ", result:" + text + ", online:" + isOnline);
        if (isOnline || !offlineSemantic.isLoadSuccess()) {
            result = semanticOnline.text2Semantic(text, sendKey, semanticMode);
            // Only the first online semantic request after startSession receives the session
            // parameter.
            semanticMode = 0;
        } else {
            result = offlineSemantic.start(text, sendKey);
        }
        if (result == 0) {
            synchronized (this.pendingRequests) {
                // An entry from the original request is kept, so its extra still wins over the
                // session's currentData.
                if (!pendingRequests.containsKey(requestId)) {
                    this.pendingRequests.put(requestId, currentData);
                }
            }
        }
    }

    /**
     * Sends speech-end and the voice result if neither has gone out yet, then, when semantics
     * follow, picks the semantic engine. Offline runs whenever it is loaded and the mode is 1 or
     * the last request was offline; otherwise mode 0 or no offline engine goes online, and mode 2
     * runs both. Field 2 of the key is rewritten to the engine used. A failed start removes the
     * pending extra; success stores currentData.
     */
    private void handleOnlineResult(String result, String requestId, double confidence) {
        int errCode = -1;
        if (!notified) {
            notified = true;
            sendTrMessage(requestId, 20007L, 0L, null);
        }
        if (!hasFirstResult) {
            hasFirstResult = true;
            handleVoiceCallback(result, requestId);
        }
        if ("voice_type_all".equals(this.voiceType)) {
            if (TextUtils.isEmpty(result)) {
                // Empty recognized text is reported as a semantic error with code 4 instead of
                // being sent for analysis.
                callbackSemanticErrMsg(requestId, 20006L, 4,
                        TrSession.ISS_TR_CMD_SEMANTIC_RESULT, "", this.currentData == null ? null : this.currentData.data);
                return;
            }
            String key = extractRequestId(requestId);
            String sendKey = buildConfidenceId(requestId, confidence);
            int mode = getMode(requestId);

            if ((mode == 1 || !proxyMode) && offlineSemantic.isLoadSuccess()) {
                String sendKey2 = replaceMode(sendKey, 1);
                Logger.debug("BOTH_ANAL", "onResponseVoiceResult, value:" + result);
                errCode = this.offlineSemantic.start(result, sendKey2);
            } else if (mode == 0 || !offlineSemantic.isLoadSuccess()) {
                String sendKey2 = replaceMode(sendKey, 0);
                errCode = this.semanticOnline.text2Semantic(result, sendKey2, semanticMode);
                semanticMode = 0;
            } else if (mode == 2) {
                String sendKey2 = replaceMode(sendKey, 2);
                errCode = resolveMixedSemantic(sendKey2, result, confidence);
            }

            if (errCode != 0) {
                synchronized (this.pendingRequests) {
                    this.pendingRequests.remove(key);
                    return;
                }
            }

            synchronized (this.pendingRequests) {
                this.pendingRequests.put(key, this.currentData);
            }
        }
    }

    /**
     * Starts offline, then online, semantic analysis on the same key. Each failure to start is fed
     * to handleSemanticOutcome as an unmatched result, so the arbitration still gets two outcomes
     * and can time out cleanly. Returns 0 if either engine started, else the online code; offline
     * counts as failed with 10106 when not loaded.
     */
    private int resolveMixedSemantic(String requestKey, String text, double confidence) {
        TsrBothManager.SemanticResult entry = new TsrBothManager.SemanticResult();
        entry.text = requestKey;
        entry.key = this.parseLeadingInt(requestKey);
        entry.mode = this.getMode(requestKey);
        entry.confidence = confidence;
        entry.domain = text;
        int offlineCode = 10106;
        if (this.offlineSemantic.isLoadSuccess()) {
            offlineCode = this.offlineSemantic.start(text, requestKey);
        }

        entry.id = SemanticOnlineInterface.AISDK_CMD_SEMANTIC_ERROR;
        if (offlineCode != 0) {
            entry.priority = offlineCode;
            entry.domainMatched = false;
            entry.online = false;
            this.handleSemanticOutcome(entry);
        }

        int onlineCode = this.semanticOnline.text2Semantic(text, requestKey, this.semanticMode);
        this.semanticMode = 0;
        if (onlineCode != 0) {
            entry.priority = onlineCode;
            entry.domainMatched = false;
            entry.online = true;
            this.handleSemanticOutcome(entry);
        }

        return offlineCode != 0 && onlineCode != 0 ? onlineCode : 0;
    }

    /**
     * Semantic arbitration for mode 2, mirroring handleOnlineMixed with the "SEMANTIC" key and
     * timeout 15 (2 s online, 10 s offline). A first answer accepted by checkSemanticBetter is
     * delivered at once and the other engine stopped. A second answer cancels the timeout and
     * checkSemanticPair chooses, falling back to the second answer when it picks none. Other modes
     * deliver directly.
     */
    private synchronized void handleSemanticMixed(TsrBothManager.SemanticResult result) {
        Logger.debug("BOTH_ANAL", "语义返回结果:" + result.extra + ", rMsgId:" + result.key);
        if (result.mode == 2) {
            if (!TsrBothManager.getInstance().consumePendingKey("SEMANTIC", result.key)) {
                Logger.debug("BOTH_ANAL", "（语义）混合返回结果, 在线or离线, " + result.online);
                TsrBothManager.SemanticResult first = TsrBothManager.getInstance().getCachedResult(result.key, false);
                if (first == null) {
                    Logger.debug("BOTH_ANAL", "（语义）混合返回结果, 第一次返回结果， " + result.extra);
                    TsrBothManager.SemanticResult preferred = TsrBothManager.getInstance().checkSemanticBetter(result);
                    if (preferred != null) {
                        hasFirstResult = true;
                        if (!notified) {
                            notified = true;
                            this.sendTrMessage(preferred.text, 20007L, 0L, null);
                        }
                        if (!hasFirstResult) {
                            hasFirstResult = true;
                            this.handleVoiceCallback(this.parseText(preferred.domain), preferred.text);
                        }
                        this.handleStopMsg(preferred.online);
                        Logger.debug("BOTH_ANAL", "（语义）混合返回结果, 第一次返回结果， 匹配规则完成，直接返回第一个结果， 在线or离线， " + preferred.online);
                        this.workHandler.removeMessages(15);
                        TsrBothManager.getInstance().addPendingKey("SEMANTIC", preferred.key);
                        this.callbackSemantic(preferred);
                    } else {
                        Logger.debug("BOTH_ANAL", "（语义）混合返回结果, 第一次返回结果， 需要等待第二个结果");
                        TsrBothManager.getInstance().cacheResult(result);
                        long mSendMessageDelay = result.online ? 2000L : 10000L;
                        Message mess = this.workHandler.obtainMessage(15, result);
                        this.workHandler.sendMessageDelayed(mess, mSendMessageDelay);
                    }
                } else {
                    Logger.debug("BOTH_ANAL", "（语义）混合返回结果, 第二次返回结果");
                    this.workHandler.removeMessages(15);
                    TsrBothManager.SemanticResult preferred = TsrBothManager.getInstance().checkSemanticPair(first, result);
                    if (preferred == null) {
                        Logger.debug("BOTH_ANAL", "（语义）混合返回结果, 第二次返回结果, 未选择到语义结果");
                        this.callbackSemantic(result);
                    } else {
                        hasFirstResult = true;
                        TsrBothManager.getInstance().removeCachedResult(preferred.key);
                        this.callbackSemantic(preferred);
                    }
                }
            }
        } else {
            Logger.debug("BOTH_ANAL", "非混合模式返回结果, 直接返回语义");
            workHandler.removeMessages(15);
            callbackSemantic(result);
        }
    }

    /**
     * Returns the "text" field of a JSON string, or "" when it is absent or the input isn't JSON.
     */
    private String parseText(String json) {
        String text = "";
        try {
            JSONObject jsonObj = new JSONObject(json);
            text = jsonObj.optString("text");
        } catch (Exception e) {
        }

        return text;
    }

    /**
     * Non-JSON input is returned unchanged. Any JSON result comes back with a "noscreen_answer"
     * field, empty when it was missing.
     */
    private String replaceNewlines(String result) {
        try {
            JSONObject jsonObj = new JSONObject(result);
            String value = jsonObj.optString("noscreen_answer").replaceAll("\n|\r", " ");
            jsonObj.put("noscreen_answer", value);
            return jsonObj.toString();
        } catch (Exception e) {
            Logger.warn("NLPSolution", "processResult Exception: " + e);
            return result;
        }
    }

    /**
     * Consumes the pending extra for the request's sequence and delivers the semantic result, so a
     * second delivery for the same request carries null data.
     */
    private void callbackSemantic(TsrBothManager.SemanticResult result) {
        SpeechSolution.UserData userData;
        synchronized (this.pendingRequests) {
            String requestId = this.extractRequestId(result.text);
            userData = this.pendingRequests.get(requestId);
            this.pendingRequests.remove(requestId);
        }

        this.callbackSemanticExt(result.text, TrSession.ISS_TR_MSG_Result, 0L, result.id, result.domain, userData == null ? null : userData.data);
    }

    /**
     * Failed semantic outcome. In mode 2 it waits for the other engine: a cached match is
     * delivered instead, two failures end in callbackFailed, and a first failure is cached with
     * timeout 15 (2 s after an online request, else 10 s). A key already decided is ignored. Other
     * modes fail at once.
     */
    private void handleSemanticOutcome(TsrBothManager.SemanticResult result) {
        if (result.mode == 2) {
            if (TsrBothManager.getInstance().consumePendingKey("SEMANTIC", result.key)) {
                return;
            }
            TsrBothManager.SemanticResult headResult = TsrBothManager.getInstance().getCachedResult(result.key, true);
            if (headResult != null) {
                if (headResult.domainMatched) {
                    this.workHandler.removeMessages(15);
                    TsrBothManager.getInstance().removeCachedResult(headResult.key);
                    this.callbackSemantic(headResult);
                } else {
                    this.workHandler.removeMessages(15);
                    TsrBothManager.getInstance().removeCachedResult(headResult.key);
                    this.callbackFailed(result);
                }
            } else {
                TsrBothManager.getInstance().cacheResult(result);
                byte mSendMessageDelay = 10;
                if (this.proxyMode) {
                    mSendMessageDelay = 2;
                }

                Message mess = this.workHandler.obtainMessage(15, result);
                this.workHandler.sendMessageDelayed(mess, (long) (mSendMessageDelay * 1000));
            }
        } else {
            this.callbackFailed(result);
        }

    }

    /**
     * Chooses the engine mode and sets the starting state of the engines it will use. Mode 0, an
     * offline manager that isn't ready or a missing "general" resource gives 0 (online only). Mode
     * 2 after an online request gives 2 with both engines started. Otherwise it gives 1: for
     * example, mode 2 after an offline request becomes offline-only.
     */
    private int makeMode(int mode) {
        int result = mode;
        int mode2 = mode;
        Logger.debug("NLPSolution", "makeMode imode = " + mode2 + ", offlineManager is loaded = "
                + this.offlineManager.isReady() + ", isGeneralExists = " + this.isGeneralExists());
        if (mode2 == 0 || !this.offlineManager.isReady() || !this.isGeneralExists()) {
            mode2 = 0;
            this.voiceState = 1;
            result = mode2;
        } else if (this.proxyMode && mode2 != 1 || !this.offlineManager.isReady()) {
            if (mode2 == 2) {
                this.offlineState = this.voiceState = 1;
                result = mode2;
            }
        } else {
            mode2 = 1;
            this.offlineState = 1;
            result = mode2;
        }

        return result;
    }

    /**
     * Accepts either resource layout: a "graphs/general" directory or a "general" entry directly
     * under the offline voice resource directory.
     */
    private boolean isGeneralExists() {
        boolean exist = false;
        String file = params.offlineVoiceResDir;
        File item = new File(file + "/graphs/general/");
        if (item.exists()) {
            exist = true;
        } else {
            item = new File(file + "/" + "general");
            if (item.exists()) {
                exist = true;
            }
        }
        return exist;
    }

    /**
     * Sends "1" or "0" to SDK config 6012 and returns its status.
     */
    public int setWapProxy(boolean enabled) {
        return SpeechManager.getInstance().aisdkSetConfig(6012, enabled ? "1" : "0");
    }

    public int setEnvType(boolean isTest) {
        return SpeechManager.getInstance().aisdkSetConfig(SemanticConfig.AISDK_CONFIG_SEMANTIC_ENV_TYPE, isTest ? "1" : "0");
    }

    /**
     * Sends the bot type and id joined by "|" to the chat-bot config; a wrong sid returns 20000.
     */
    public int setBotConfig(String sid, ChatBot param) {
        return sid != null && sid.equals(this.sessionId)
                ? SpeechManager.getInstance().aisdkSetConfig(CommonInterface.AISDK_CONFIG_CHAT_BOT, param.sBotType + "|" + param.sBotID)
                : 20000;
    }

    /**
     * Wrapper that lets a stored null extra be told apart from a missing pendingRequests entry.
     */
    class UserData {
        public final Object data;

        public UserData(Object obj) {
            this.data = obj;
        }
    }
}
