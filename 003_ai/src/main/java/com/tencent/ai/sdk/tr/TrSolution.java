/*
 * Coordinates speech recognition and semantic understanding for one SDK instance by driving online
 * and offline voice engines and online and offline semantic engines. Callers run
 * waitNativeLoading, createSessionId, apply and createEx, then sessionStart, appendAudioData and
 * endAudioData. Audio and deferred work go to a private HandlerThread, whose Handler and a
 * main-thread Handler share handleMessage. Engine callbacks are filtered by mRunning and the
 * current request id, then routed to the listener named by the session field inside each request
 * id. In mixed mode, TsrBothManager holds the first of two results, and delayed messages 14 and 15
 * bound the wait for the second.
 */
package com.tencent.ai.sdk.tr;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.ai.sdk.content.AIConfigParser;
import com.tencent.ai.sdk.content.ExtraData;
import com.tencent.ai.sdk.content.SendTranData;
import com.tencent.ai.sdk.control.LogManager;
import com.tencent.ai.sdk.control.SpeechManager;
import com.tencent.ai.sdk.control.TsrConfigManager;
import com.tencent.ai.sdk.jni.AISDKExtContent;
import com.tencent.ai.sdk.jni.CommonInterface;
import com.tencent.ai.sdk.jni.LoadingCallback;
import com.tencent.ai.sdk.jni.SemanticOfflineInterface;
import com.tencent.ai.sdk.jni.SemanticOnlineInterface;
import com.tencent.ai.sdk.jni.TVSCallBack;
import com.tencent.ai.sdk.jni.UserInfo;
import com.tencent.ai.sdk.jni.VoiceOfflineInterface;
import com.tencent.ai.sdk.jni.VoiceOnlineInterface;
import com.tencent.ai.sdk.utils.ISSErrors;
import com.tencent.ai.sdk.utils.LogUtils;
import com.tencent.ai.sdk.utils.NetworkUtil;
import com.tencent.ai.sdk.utils.ResponseCode;

import java.io.File;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * handleMessage serves both dispatchMsg and mUiHandle, the offline voice engine reports through
 * the VoiceOfflineCallback methods, and the log listener is registered in init and removed in
 * destroy.
 */
public class TrSolution implements Handler.Callback, VoiceOfflineCallback,
        LogManager.LogChangeListener {

    /**
     * Marks a side as failed in voice_on_cmd or voice_off_cmd, and is also the message what that
     * carries native callback data into onJniCallback; onGetError ignores further errors for a
     * side already in this state.
     */
    private static final int CMD_VOICE_ERROR = -999;



    /**
     * Stages stored in voice_on_cmd and voice_off_cmd; appendAudioData queues audio only while
     * either side is at VOICE_START or VOICE_INPUT, and endAudioData moves both to VOICE_STOP.
     */
    private static final int VOICE_START = 1;
    private static final int VOICE_INPUT = 2;
    private static final int VOICE_STOP = 3;
    private static final int VOICE_RESULT = 4;
    private static final int SEMANTIC_RESULT = 5;


    /**
     * Category keys for TsrBothManager's discarded sets, so voice and semantic arbitration for the
     * same message id are tracked apart.
     */
    private static final String VOICE = "VOICE";
    private static final String SEMANTIC = "SEMANTIC";

    private final static String TAG = "NLPSolution";

    /**
     * Held while a listener notification runs in sendCreateMsgThread, so notifications from the
     * caller, engine and work threads reach listeners one at a time.
     */
    private final Object msgLock = new Object();   //接口消息锁

    private boolean isInit = false;
    /**
     * True once offline semantics have been initialised; initAnalyze and the background init in
     * onNetworkChange overwrite it, and onNetworkChange(false) retries the init only while it is
     * false.
     */
    private boolean offlineInit = true;

    /**
     * Set by successful starts and sends, cleared by sessionStop and release; offline callbacks,
     * and native callbacks outside one-shot mode, are dropped while it is false.
     */
    private boolean mRunning = false;//一个请求流程开始到结束，（避免释放后还有结果返回）

    /**
     * voice_on_cmd follows the online engine and voice_off_cmd the offline one; CMD_VOICE_ERROR
     * marks a failure on that side.
     */
    private int voice_on_cmd = 0;//0Nothing,1初始化,2开始.3结束,4识别结果,5语义结果
    private int voice_off_cmd = 0;
    /**
     * Network flag last given by a caller through onNetworkChange; makeMode, cancelRequest and the
     * semantic routing use it to choose online or offline paths.
     */
    private boolean online = false;
    /**
     * Mode chosen by makeMode at the last sessionStart; the same number becomes the third field of
     * the session's request id.
     */
    private int iMode = 2;

    /**
     * Semantic command given to sessionStart; it is passed with the next online text2Semantic call
     * and then reset to 0, so only the first online semantic request after a start carries it.
     */
    private int iSemanticCmd = 0;

    /**
     * Backs nextVersionNumber; being static, it keeps request keys distinct across every instance.
     */
    private static int sVersionSerial = 0;
    /**
     * Instance id set by createSessionId; every public entry point compares its sid with it and
     * returns ISSErrors.INVALID_SESSION on a mismatch.
     */
    private String mId = null;
    private int miAcousLang = 0;
    private HandlerThread workThread;

    private boolean create_done = false;

    private String szParam;
    private String szParamValue;

    private Handler mUiHandle;

    private final TVSCallBack mCallback;

    //回调接口列表
    private final HashMap<String, ReqData> mExtraMsg;
    /**
     * Listeners keyed by the session id from apply and found through the second field of a request
     * id. mExtraMsg maps a request's first field to the caller data for that request. Each map is
     * guarded by synchronizing on itself.
     */
    private final HashMap<String, IITrListener> mListener;

    /**
     * Handler on the ai_sr work thread; audio chunks, semantic requests, music and FM requests and
     * the arbitration timeouts 14 and 15 run here in posting order.
     */
    private Handler dispatchMsg;
    /**
     * voice_type_all runs semantic understanding on each transcript, while voice_type_voice stops
     * at the transcript; setParam changes it through the key voice_type.
     */
    private String recognition_type = "voice_type_all";
    private Object lock = new Object();

    private final TrParameters mParams;

    /**
     * Request id of the current voice session, built in sessionStart; voice and offline callbacks
     * carrying another key are ignored while it is set.
     */
    private String mRequestId;

    private OfflineVoiceManager mOfflineManager;
    private VoiceOnlineInterface mVoif;

    private SemanticOnlineInterface mSoif;
    private SemanticOfflineInterface mSfif;

    private static TrSolution sInstance;
    /**
     * Caller data from the last sessionStart; it is passed to listeners with voice messages and
     * stored in mExtraMsg when a semantic request is sent from a transcript.
     */
    private ReqData mExtraData;

    /**
     * Set once the final transcript is delivered; with vadEnd, set once speech end is sent, it
     * keeps both notifications to one per session. Both are reset by a successful sessionStart and
     * by a one-shot RECO_START.
     */
    private boolean mTsrEnd = false;

    /**
     * Message id passed to every OfflineVoiceManager call, so start, audio, end and timeout all
     * address the same offline recognition.
     */
    private static int sMsgId = "general".hashCode();  //offline msg_id

    private boolean vadEnd;

    /**
     * When true, listener callbacks go to every registered listener instead of the one named in
     * the request id, and native callbacks pass the mRunning check.
     */
    private boolean mOneshotMode = false;

    private class Createsrthread implements Runnable {
        private final String sessionId;

        private Createsrthread(String sessionId) {
            this.sessionId = sessionId;
        }

        @Override
        public void run() {
        }
    }

    /**
     * Creates the engine wrappers that create and every later call rely on; initVoice returns
     * 10000 if this has not run. Native loading completion is reported through callback.
     */
    void waitNativeLoading(@NonNull final LoadingCallback callback) {
        initManager(callback);
    }

    private synchronized void initManager(@NonNull final LoadingCallback callback) {
        mOfflineManager = OfflineVoiceManager.getInstance();
        mVoif = new VoiceOnlineInterface();
        mSoif = new SemanticOnlineInterface();
        mSfif = new SemanticOfflineInterface();

        // CommonInterface is given a wrapper that forwards the loading result to the caller's
        // callback when native loading finishes.
        CommonInterface.setLoadingCallback(new LoadingCallback() {
            @Override
            public void onLoadFinished(boolean success) {
                callback.onLoadFinished(success);
            }
        });

    }

    /**
     * Starts the ai_sr thread and binds dispatchMsg to it and mUiHandle to the main looper; each
     * Handler calls handleMessage on its own thread.
     */
    public TrSolution(@NonNull TrParameters params) {
        mParams = params;

        workThread = new HandlerThread("ai_sr");
        workThread.start();
        dispatchMsg = new Handler(workThread.getLooper(), this);

        mCallback = SpeechManager.getInstance().getTVSCallback();
        mUiHandle = new Handler(Looper.getMainLooper(), this);

        mExtraMsg = new HashMap<>();
        mListener = new HashMap<>();

    }

    /**
     * Registers for SpeechManager callbacks under the class-name hash and for log changes; destroy
     * removes both with the same key.
     */
    private void init() {
        SpeechManager.getInstance().addCallback(TrSolution.class.getName().hashCode(), this);
        LogManager.getInstance().addCallback(this);
        // A level set before this session opened is applied now.
        if (LogManager.getInstance().isDebug()) {
            onLogSetChange(LogManager.getInstance().getResDir(), LogManager.getInstance().getLevel(),
                    LogManager.getInstance().getValue());
        }
    }


    /**
     * Carries one listener notification; a zero wParam means a normal message, and any other value
     * an error whose code is wParam.
     */
    private class SendCreateMsgThread implements Runnable {
        private final String requestId;
        private final long uMsg;
        private final long wParam;
        private String lParm;

        private SendCreateMsgThread(String requestId, long uMsg, long wParam, String lParm) {
            this.requestId = requestId;
            this.uMsg = uMsg;
            this.wParam = wParam;
            this.lParm = lParm;
            makeValue();
        }

        /**
         * Runs in the constructor, so a null text argument is fixed when the notification is built
         * and listeners receive the instance id mId as the text.
         */
        private void makeValue() {
            if (lParm == null) {
                lParm = mId;
            }
        }


        @Override
        public void run() {

            if (wParam == 0) {
                onTrVoiceMsgProc(requestId, uMsg, wParam, lParm);
            } else {
                onTrVoiceErrMsgProc(requestId, uMsg, wParam, lParm);
            }

        }
    }

    /**
     * Posts one audio chunk as message 9. arg1 and arg2 record the online and offline stages at
     * posting time, and handleMessage passes arg2 to encodeOffline as its flag.
     */
    private void handleAnalysis(int iMode, byte[] data, int sizeInBytes) {
        LogUtils.d("SEND_DATA_REQUEST", "data = " + data + " && sizeInBytes = " + sizeInBytes);

        Message semanticMessage = new Message();
        // 9: audio input message handled on the work thread
        semanticMessage.what = 9;
        semanticMessage.arg1 = voice_on_cmd;
        semanticMessage.arg2 = voice_off_cmd;
        semanticMessage.obj = new SendTranData(iMode, data, sizeInBytes);
        dispatchMsg.sendMessage(semanticMessage);
    }

    /**
     * Runs create and reports the result to the listener under sessionId: 10102 for any failure
     * code create returns, or success with 0.
     */
    void createEx(String sessionId) {
        LogUtils.d(TAG, "sessionCreateEx");
        int errid = create();
        if (errid != 0) {
            LogUtils.e("SRSolution", "create sr failed, Error ID=" + String.valueOf(errid), null);
            castInitState(sessionId, false, 10102);
        } else {
            castInitState(sessionId, true, 0);
            LogUtils.d("SRSolution", "create success");
            create_done = true;
        }
    }

    /**
     * Sets the instance id every public method checks and registers the callbacks, so it must run
     * before sessionStart and the other sid-checked calls can succeed.
     */
    String createSessionId() {
        mId = getSessionId();
        init();
        return mId;
    }

    void setOneshotMode(boolean oneshot) {
        mOneshotMode = oneshot;
    }


    /**
     * Registers a listener under a new session id, separate from mId; callers pass it back as
     * sessionId, it becomes the second field of request ids, and callbacks are routed to this
     * listener through it.
     */
    public String apply(IITrListener srListener) {
        String sessionId = getSessionId();
        synchronized (mListener) {
            mListener.put(sessionId, srListener);
        }
        return sessionId;
    }

    /**
     * Pushes config, then initialises voice, then semantics. A voice failure returns at once; a
     * semantic failure still lets TsrBothManager initialise. isInit, which sessionStart requires,
     * is set only when both succeed.
     */
    private int create() {
        aisdkSetConfig();
        int ret = initVoice();
        LogUtils.d(TAG, "initVoice ret is " + ret);
        if (ret != 0) {
            return ret;
        }
        ret = initAnalyze();
        LogUtils.d(TAG, "initAnalyze ret is " + ret);
        if (ret == 0) {
            isInit = true;
        }

        TsrBothManager.getInstance().initManager(mParams.configDir);

        return ret;
    }

    /**
     * Copies silence time, silence timeout, local VAD and ignore-wakeup settings from
     * TsrConfigManager into the native config, sending the boolean as 1 or 0.
     */
    private void aisdkSetConfig() {
        SpeechManager.getInstance().aisdkSetConfig(VoiceOnlineInterface.AISDK_CONFIG_VOICE_ONLINE_SIL_TIME, String.valueOf(TsrConfigManager.getInstance().getSilentTime()));
        SpeechManager.getInstance().aisdkSetConfig(VoiceOnlineInterface.AISDK_CONFIG_VOICE_ONLINE_SIL_TIMEOUT, String.valueOf(TsrConfigManager.getInstance().getSilentTimeout()));
        SpeechManager.getInstance().aisdkSetConfig(VoiceOnlineInterface.AISDK_CONFIG_VOICE_ONLINE_USER_LOCAL_VAD, String.valueOf(TsrConfigManager.getInstance().getUserLocalVad()));
        SpeechManager.getInstance().aisdkSetConfig(VoiceOnlineInterface.AISDK_CONFIG_VOICE_ONLINE_IGNORE_WAKEUP_WHEN_RECO, String.valueOf(TsrConfigManager.getInstance().getIfIgnoreWakeupWhenReco() ? 1 : 0));
    }

    /**
     * Returns 10000 when mVoif is missing. When the offline voice plugin is present, the offline
     * manager is initialised with this object as its callback and the result is set to 0, so the
     * online init's code is then not returned.
     */
    private int initVoice() {
        int ret = 0;
        if (mVoif == null) {
            return 10000;
        }
        ret = mVoif.init(mParams.vadDir);

        if (CommonInterface.isPluginAvailable(CommonInterface.PLUGIN_VOICE_OFFLINE)) {
            mOfflineManager.init(sMsgId, mParams.offlineVoiceResDir, mParams.vadDir, this);
            ret = 0;
        }

        return ret;
    }

    /**
     * Offline semantics are initialised here only when their library loaded and no network is
     * present; otherwise offlineInit stays false until onNetworkChange(false) retries. The return
     * depends only on the app configuration: 0 when it loaded, else 10106.
     */
    private int initAnalyze() {
        int ret = 0;

        //单初始化离线语义，如果有网不初始化;将有网和没网分离开来
        if (mSfif.isLoadSuccess() && !hasNet()) {
            int initRet = mSfif.init(mParams.offlineSemanticResDir);
            if (initRet == 0) {
                offlineInit = true;
            } else {
                offlineInit = false;
            }
        } else {
            offlineInit = false;
        }

        if (AIConfigParser.isLoadAppSuccess()) {
            ret = 0;
        } else {
            ret = 10106;
        }

        return ret;
    }

    /**
     * Applies the timeout to the offline manager and to the online config; only the online config
     * call's result is returned.
     */
    public int setSlientTimeout(int timeout) {
        mOfflineManager.setSilentTimeout(timeout);
        return SpeechManager.getInstance().aisdkSetConfig(VoiceOnlineInterface.AISDK_CONFIG_VOICE_ONLINE_SIL_TIMEOUT, String.valueOf(timeout));
    }

    /**
     * Returns the ReqData from the last sessionStart, or null for a null or foreign sid.
     */
    public Object getExtraData(String sid) {
        return sid != null && sid.equals(mId) ? mExtraData : null;
    }

    /**
     * No active network, or a network type NetworkUtil reports as none, counts as offline.
     */
    private boolean hasNet() {
        ConnectivityManager connectivityManager = (ConnectivityManager) SpeechManager.getApplication()
                .getSystemService("connectivity");
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info == null) {
            return false;
        } else {
            String netType = NetworkUtil.getNetworkType(info);
            if ("none".equals(netType)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Points offline semantic logging at resDir plus /semantic; returns 20002 when the offline
     * semantic library has not loaded.
     */
    @Override
    public int onLogSetChange(String resDir, int level, int isSaveData) {
        if (mSfif.isLoadSuccess()) {
            mSfif.aisdkSetLogLevel(resDir + "/semantic", level, isSaveData);
            return 0;
        } else {
            // 语义模块未初始化
            return 20002;
        }
    }

    /**
     * Builds tencent + current millis + a random long, for example tencent + 123 + -45 gives
     * tencent123-45. The random part may be negative and add a minus sign, but the result never
     * contains the && separator that request ids use.
     */
    private String getSessionId() {
        LogUtils.d(TAG, "getSessionId");
        long curTime = System.currentTimeMillis();

        Random random = new Random();
        long r = random.nextLong();
        String timeString = String.valueOf(curTime);
        String rString = String.valueOf(r);

        return "tencent" + timeString + rString;
    }


    /**
     * Removes one trailing slash from resDir and returns 0 for any input.
     */
    public int getActiveKey(String resDir) {
        LogUtils.d(TAG, "getActiveKey");
        if (resDir != null) {
            resDir = resDir.replaceFirst("/$", "");
        }
        return 0;
    }

    /**
     * A foreign sid returns INVALID_SESSION; a null buffer or zero length returns 0 without
     * queuing anything.
     */
    public int appendAudioData(String sid, byte[] audioBuffer, int BufferLength) {
        return sid != null && sid.equals(mId) ?
                audioBuffer != null && BufferLength != 0 ? appendAudioData(audioBuffer, BufferLength) : 0
                : ISSErrors.INVALID_SESSION;
    }


    /**
     * Null text returns 0 without a request; otherwise the private overload records extraMsg and
     * may send the text to online complex semantics.
     */
    public synchronized int appendComplexSemantic(String sid, String sessionId, String text, boolean online, int iSemanticCmd, Object extraMsg) {
        return sid != null && sid.equals(mId) ?
                text != null ? appendComplexSemantic(sessionId, text, false, online, iSemanticCmd, extraMsg) : 0
                : ISSErrors.INVALID_SESSION;
    }


    /**
     * Empty text returns 0 here; the private overload is called with appendAuto false, so the
     * request's extra data is recorded before sending.
     */
    public synchronized int appendTextString(int iMode, String sid, String sessionId, String text, int iSemanticCmd, Object extraMsg, boolean online) {
        return sid != null && sid.equals(mId) ?
                !TextUtils.isEmpty(text) ? appendTextString(iMode, sessionId, text, false, iSemanticCmd, extraMsg, online) : 0
                : ISSErrors.INVALID_SESSION;
    }

    /**
     * Empty text returns 0 here; otherwise extraMsg is recorded and the text goes online with the
     * scene id and context array.
     */
    public synchronized int sendOnlineText2SemanticEx(String sid, String sessionId, String text, String szSceneId, AISDKExtContent[] ctx, int iSemanticCmd, Object extraMsg) {
        return sid != null && sid.equals(mId) ?
                !TextUtils.isEmpty(text) ? sendOnlineText2SemanticEx(sessionId, text, szSceneId, ctx, iSemanticCmd, extraMsg) : 0
                : ISSErrors.INVALID_SESSION;
    }

    /**
     * Puts mode 0 in the request id. The text goes to online complex semantics when online is true
     * or offline semantics did not load; otherwise nothing is sent and -1 is returned.
     */
    private int appendComplexSemantic(String sessionId, String text, boolean appendAuto, boolean online, int iSemanticCmd, Object extraMsg) {
        LogUtils.d("appendComplexSemantic", text);


        // The numeric key is both the first field of the request id and the mExtraMsg key, so the
        // result callback can find extraMsg again through getKey.
        int key = nextVersionNumber();
        String requestId = getRequestId(key, sessionId, 0);
        if (!appendAuto) {
            mRunning = true;
            synchronized (mExtraMsg) {
                mExtraMsg.put(String.valueOf(key), new ReqData(extraMsg));
            }
        }

        int ret = -1;
        if (online || !mSfif.isLoadSuccess())
        {
            ret = mSoif.complexSemantic2Semantic(text, requestId, iSemanticCmd);
        }

        return ret;
    }


    /**
     * Always records extraMsg under the new key before sending online with the scene id and
     * context array.
     */
    private int sendOnlineText2SemanticEx(String sessionId, String text, String szSceneId, AISDKExtContent[] ctx, int iSemanticCmd, Object extraMsg) {
        LogUtils.d("sendOnlineText2SemanticEx", szSceneId);

        int key = nextVersionNumber();
        String requestId = getRequestId(key, sessionId, 0);

        mRunning = true;
        synchronized (mExtraMsg) {
            mExtraMsg.put(String.valueOf(key), new ReqData(extraMsg));
        }

        return mSoif.text2SemanticEx(text, requestId, iSemanticCmd, szSceneId, ctx);
    }

    /**
     * Empty text gives 10105. Local mode, or being offline, goes to offline semantics when they
     * loaded; otherwise cloud mode or missing offline semantics goes online; otherwise mixed mode
     * uses both through sendBothSemantic. Any other case returns 10000. The chosen mode is written
     * into the request id so result handling knows whether to arbitrate.
     */
    private int appendTextString(int iMode, String sessionId, String text, boolean appendAuto, int iSemanticCmd, Object extraMsg, boolean online) {
        LogUtils.d("appendTextString", text);

        if (TextUtils.isEmpty(text)) {
            return 10105;
        }

        int key = nextVersionNumber();
        if (!appendAuto) {
            // The caller's online flag updates the shared network state first, which also starts
            // offline semantic init in the background when going offline.
            onNetworkChange(online);
            mRunning = true;
            synchronized (mExtraMsg) {
                mExtraMsg.put(String.valueOf(key), new ReqData(extraMsg));
            }
        }

        int ret = 10000;
        if ((iMode == TrSession.ISS_TR_MODE_LOCAL_REC || !online)
                && mSfif.isLoadSuccess()) {

            String requestId = getRequestId(key, sessionId, TrSession.ISS_TR_MODE_LOCAL_REC);
            ret = mSfif.start(text, requestId);

        } else if (iMode == TrSession.ISS_TR_MODE_CLOUD_REC || !mSfif.isLoadSuccess()) {

            String requestId = getRequestId(key, sessionId, TrSession.ISS_TR_MODE_CLOUD_REC);
            ret = mSoif.text2Semantic(text, requestId, iSemanticCmd);

        } else if (iMode == TrSession.ISS_TR_MODE_MIX_REC) {

            String requestId = getRequestId(key, sessionId, TrSession.ISS_TR_MODE_MIX_REC);
            ret = sendBothSemantic(requestId, text, 0);

        }

        return ret;
    }

    /**
     * Returns 10102 when online and the app configuration did not load. Audio is queued only while
     * a side is at VOICE_START or VOICE_INPUT; otherwise the chunk is dropped and 0 is still
     * returned.
     */
    public int appendAudioData(byte[] audioBuffer, int sizeInBytes) {

        if (!AIConfigParser.isLoadAppSuccess() && online) {
            return 10102;
        }

        LogUtils.i("appendAudioData voice_on_cmd=" + voice_on_cmd + "_voice_off_cmd=" + voice_off_cmd);
        if (voice_on_cmd == VOICE_START || voice_on_cmd == VOICE_INPUT
                || voice_off_cmd == VOICE_START || voice_off_cmd == VOICE_INPUT)
        {
            LogUtils.d(TAG, "appendAudioData");

            // The chunk is copied because it is processed later on the work thread, after the
            // caller may have reused its buffer.
            byte[] temp = new byte[sizeInBytes];
            System.arraycopy(audioBuffer, 0, temp, 0, sizeInBytes);

            // The mode comes from the third field of mRequestId, so it follows makeMode's choice
            // at sessionStart.
            handleAnalysis(getMode(mRequestId), temp, sizeInBytes);
        }

        return 0;
    }

    /*实例化回调给应用层*/
    public void castInitState(String sessionId, boolean state, int errId) {
        // Looks up the listener under the map lock and calls it outside the lock; an unknown
        // session id is ignored.
        LogUtils.d(TAG, "castInitState, state=" + state + ", errId=" + errId);
        IITrListener lister;
        synchronized (mListener) {
            lister = mListener.get(sessionId);
        }
        if (null != lister) {
            lister.onTrInited_(state, errId);
        }
    }

    /**
     * Runs on the thread of the posting Handler: message 11, a volume level whose obj is the
     * request id and arg1 the volume, comes through mUiHandle on the main thread; the others come
     * through dispatchMsg on the work thread. Returns true in every case.
     */
    @Override
    public boolean handleMessage(Message msg) {
        LogUtils.d(TAG, "handleMessage " + msg.what);
        // Message 9 is one audio chunk. Cloud mode feeds only the online engine and local mode
        // only the offline one; mixed mode feeds the offline engine when it is loaded and always
        // the online one.
        if (msg.what == 9) {

            LogUtils.d("NLPSolution", "input audio data into " + online + " " + mOfflineManager.isLoadValid() + " " + msg.obj);
            SendTranData sendTranData = (SendTranData) msg.obj;
            if (sendTranData != null) {
                if (sendTranData.iMode == TrSession.ISS_TR_MODE_CLOUD_REC) {
                    LogUtils.d(TAG, "end data aisdkStopOnlineVoice2Text");
                    encodeDataAndDispatch(sendTranData.audioBuffer, sendTranData.auidioSize);

                } else if (sendTranData.iMode == TrSession.ISS_TR_MODE_LOCAL_REC) {

                    encodeOffline(sendTranData.audioBuffer, sendTranData.auidioSize, false, msg.arg2);
                } else if (sendTranData.iMode == TrSession.ISS_TR_MODE_MIX_REC) {
                    if (mOfflineManager.isLoadValid()) {
                        encodeOffline(sendTranData.audioBuffer, sendTranData.auidioSize, false, msg.arg2);
                    }
                    encodeDataAndDispatch(sendTranData.audioBuffer, sendTranData.auidioSize);

                }
            }

        } else if (msg.what == 3) {
            // Message 3 is a mixed-mode transcript, sent on to online or offline semantics by
            // handleRequestSemantic.
            SendData data = (SendData) msg.obj;
            if (data != null) {
                handleRequestSemantic(data.value, data.extraMsg, data.dConfidence, data.online);
            }

        } else if (msg.what == 12) {
            // Message 12 is a music request. Null fields become empty strings before the native
            // call. The extraMsg field is used as the request id for the error report and, through
            // its first field, as the mExtraMsg key stored on success.
            SendTranData sendTranData = (SendTranData) msg.obj;
            if (sendTranData != null) {
                if (sendTranData.id == null) {
                    sendTranData.id = "";
                }
                if (sendTranData.extraMsg == null) {
                    sendTranData.extraMsg = "";
                }
                LogUtils.d("SEND_MUSIC", "send music mediaId = " + sendTranData.id + "--extraMsg = " + sendTranData.extraMsg);
                int ret = mSoif.reqMusic(sendTranData.id, sendTranData.extraMsg);
                if (ret != 0) {
                    onTrSemanticErrMsgProc(sendTranData.extraMsg, TrSession.ISS_TR_MSG_Error, ret, SemanticOnlineInterface.AISDK_CMD_MEDIA_SEMANTIC_RESULT, "请求音乐失败", sendTranData.obj);
                } else {
                    mRunning = true;
                    //需要加入到请求Map中
                    synchronized (mExtraMsg) {
                        mExtraMsg.put(String.valueOf(getKey(sendTranData.extraMsg)), new ReqData(sendTranData.obj));
                    }

                    mRunning = true;
                }
            }
        } else if (msg.what == 13) {
            // Message 13 follows the same flow as 12 for a broadcast request, adding showType to
            // the native call.
            SendTranData sendTranData = (SendTranData) msg.obj;
            LogUtils.d("SEND_MUSIC", sendTranData + "");
            if (sendTranData != null) {
                LogUtils.d("SEND_MUSIC", "send music requestId1 = " + sendTranData.id + "--extraMsg = " + sendTranData.extraMsg);
                if (sendTranData.id == null) {
                    sendTranData.id = "";
                }
                if (sendTranData.extraMsg == null) {
                    sendTranData.extraMsg = "";
                }
                LogUtils.d("SEND_MUSIC", "send music requestId = " + sendTranData.id + "--extraMsg = " + sendTranData.extraMsg);
                int ret = mSoif.reqFM(sendTranData.id, sendTranData.extraMsg, sendTranData.showType);
                if (ret != 0) {
                    onTrSemanticErrMsgProc(sendTranData.extraMsg, TrSession.ISS_TR_MSG_Error, ret, SemanticOnlineInterface.AISDK_CMD_MEDIA_SEMANTIC_RESULT, "请求广播失败", sendTranData.obj);
                } else {
                    mRunning = true;
                    //需要加入到请求Map中
                    synchronized (mExtraMsg) {
                        mExtraMsg.put(String.valueOf(getKey(sendTranData.extraMsg)), new ReqData(sendTranData.obj));
                    }

                    mRunning = true;
                }
            }
        } else if (msg.what == 11) {
            // 此时msg.obj为requestId
            onTrVoiceMsgProc(String.valueOf(msg.obj), TrSession.ISS_TR_MSG_VolumeLevel, 0,
                    String.valueOf(msg.arg1));
        } else if (msg.what == CMD_VOICE_ERROR) {  //calljnicallback
            // Native callback data posted with what CMD_VOICE_ERROR; its command, JSON result and
            // request key go to onJniCallback on the work thread.
            TVSCallBack.MsgData data = (TVSCallBack.MsgData) msg.obj;
            if (data != null) {
                onJniCallback(data.cmd, data.result, data.key);
            } else {
                LogUtils.e(TAG, "data is null!");
            }
        } else if (msg.what == 14) {
            LogUtils.d("BOTH_ANAL", "混合返回结果， 语音超时通知");
            // Message 14 is a voice arbitration timeout: no second result came in time. The other
            // engine is stopped and the id is marked discarded so a late result is ignored. The
            // stored first result is then delivered if it succeeded, else reported as a
            // recognition error.
            dispatchMsg.removeMessages(14);
            TsrBothManager.TsrResponseData data = (TsrBothManager.TsrResponseData) msg.obj;

            onStopMsg(data.online);

            if (data != null) {
                TsrBothManager.getInstance().addDiscardeds(VOICE, data.rMsgId);
            }

            if (data != null && data.success) {
                LogUtils.d("BOTH_ANAL", "混合返回结果， 第一个结果OK，使用第一个结果");
                TsrBothManager.getInstance().remove(data.rMsgId);
                TsrBothManager.getInstance().addDiscardeds(VOICE, data.rMsgId);

                onResponseVoiceResult(data.rspText, data.requestId, data.dConfidence);

            } else {
                TsrBothManager.getInstance().remove(data.rMsgId);
                onTrVoiceErrMsgProc(data.requestId, TrSession.ISS_TR_MSG_Error, data.errCode, "语音识别异常");
                LogUtils.d("BOTH_ANAL", "混合返回结果， 识别超时异常");
            }


        } else if (msg.what == 15) {
            LogUtils.d("BOTH_ANAL", "混合返回结果， 语义超时通知");
            dispatchMsg.removeMessages(15);
            // Message 15 is a semantic arbitration timeout: a stored success is delivered as the
            // semantic result, a stored failure as a semantic error.
            TsrBothManager.TsrResponseData data = (TsrBothManager.TsrResponseData) msg.obj;

            onStopMsg(data.online);

            if (data != null) {
                TsrBothManager.getInstance().addDiscardeds(SEMANTIC, data.rMsgId);
            }

            if (data != null && data.success) {
                LogUtils.d("BOTH_ANAL", "(语义)混合返回结果， 第一个结果OK，使用第一个结果");
                TsrBothManager.getInstance().remove(data.rMsgId);
                TsrBothManager.getInstance().addDiscardeds(SEMANTIC, data.rMsgId);

                handleSemanticResult(data);

            } else {

                TsrBothManager.getInstance().remove(data.rMsgId);
                onResponseSemanticResult(data);
                LogUtils.d("BOTH_ANAL", "（语义）混合返回结果， 识别超时异常");
            }

        }

        LogUtils.d(TAG, "handleMessage end " + msg.what);

        return true;
    }


    /**
     * Stops the engine whose result was not chosen: an online winner ends the offline recognizer,
     * an offline winner stops the online engine.
     */
    private void onStopMsg(boolean online) {
        LogUtils.d("BOTH_ANAL", "onStopMsg, " + online);
        if (online) {
            //stop offline
            mOfflineManager.end(sMsgId);
        } else {
            //stop vad or tvs
            mVoif.stop();
        }

    }

    /**
     * Outside one-shot mode, callbacks with no request running are dropped unless the command is
     * RECO_START. Semantic commands pass for any key; voice commands pass only for mRequestId, or
     * for any key while it is null. The three handlers then each compare cmd with their own
     * constants.
     */
    private void onJniCallback(int cmd, String result, String key) {
        LogUtils.d("JNI_CALLBACK", "cmd = " + cmd + "--result = " + result + "--key = " + key + "--running=" + mRunning + " --mRequestId=" + mRequestId);

        if (!mRunning && !mOneshotMode && cmd != VoiceOnlineInterface.AISDK_CMD_ONLINE_RECO_START) {
            return;
        }

        if (!(SemanticOnlineInterface.cmd(cmd) || SemanticOfflineInterface.cmd(cmd) || mRequestId == null || mRequestId.equals(key))) {
            return;
        }

        // 按顺序
        onONVJniCallback(cmd, result, key);
        onONSJniCallback(cmd, result, key);
        onOFSJniCallback(cmd, result, key);

    }

    /**
     * 处理离线语义结果
     */
    private boolean onOFSJniCallback(int cmd, String result, String key) {
        // An offline semantic result is wrapped with the mode, message id and confidence read from
        // its key and passed to semantic arbitration; an offline semantic error is parsed and
        // arbitrated as offline.
        boolean isHandler = false;
        //相关OFFLINE_SEMANTIC
        if (cmd == SemanticOfflineInterface.AISDK_CMD_SEMANTIC_RESULT) {
            // The offline side is now at SEMANTIC_RESULT, which notifyStatusChange treats as a
            // finished request.
            voice_off_cmd = SEMANTIC_RESULT;
            isHandler = true;

            {

                TsrBothManager.TsrResponseData data = new TsrBothManager.TsrResponseData();
                data.requestId = key;
                data.iMode = getMode(key);
                data.rspData = result;
                data.cmd = cmd;
                data.rMsgId = getMsgId(key);
                data.online = false;
                data.dConfidence = getConfidence(key);
                data.success = true;

                onCheckSemanticBetterData(data);

                LogUtils.d("BOTH_ANAL", "离线语义结果:" + key);
                return isHandler;
            }
        } else if (cmd == SemanticOfflineInterface.AISDK_CMD_SEMANTIC_ERROR) {

            handleSemanticError(cmd, result, key, false);
            isHandler = true;
        }
        return isHandler;
    }

    /**
     * 处理在线语义结果
     */
    private boolean onONSJniCallback(int cmd, String result, String key) {
        // Online semantic results of every kind go to handleSemantic. Errors go to
        // handleSemanticError with the command the listener expects. Dictionary upload success or
        // failure goes to the voice listener.
        boolean isHandler = false;

        //相关SEMANTIC_ONLINE
        if (cmd == SemanticOnlineInterface.AISDK_CMD_SEMANTIC_RESULT) {
            voice_on_cmd = SEMANTIC_RESULT;
            isHandler = true;
            handleSemantic(cmd, result, key, true);

        } else if (cmd == SemanticOnlineInterface.AISDK_CMD_MEDIA_SEMANTIC_RESULT) {
            isHandler = true;
            handleSemantic(cmd, result, key, true);

        } else if (cmd == SemanticOnlineInterface.AISDK_CMD_COMPLEX_SEMANTIC_RESULT) {
            isHandler = true;
            handleSemantic(cmd, result, key, true);

        } else if (cmd == SemanticOnlineInterface.AISDK_CMD_SEMANTIC_ERROR) {
            handleSemanticError(TrSession.ISS_TR_CMD_SEMANTIC_RESULT, result, key, true);
            isHandler = true;
        } else if (cmd == SemanticOnlineInterface.AISDK_CMD_MEDIA_SEMANTIC_ERROR) {
            handleSemanticError(TrSession.ISS_TR_CMD_MEDIA_SEMANTIC_RESULT, result, key, true);
            isHandler = true;

        } else if (cmd == SemanticOnlineInterface.AISDK_CMD_COMPLEX_SEMANTIC_ERROR) {
            handleSemanticError(TrSession.ISS_TR_CMD_COMPLEX_SEMANTIC_RESULT, result, key, true);
            isHandler = true;

        } else if (cmd == SemanticOnlineInterface.AISDK_CMD_ONLINE_RECO_UPLOAD_SEMANTIC) {

            onTrVoiceMsgProc(key, TrSession.ISS_TR_MSG_UpLoadDictToCloudStatus, 0, null);
            isHandler = true;
        } else if (cmd == SemanticOnlineInterface.AISDK_CMD_ONLINE_RECO_UPLOAD_SEMANTIC_ERROR) {
            handleUploadCloudError(result, key);
            isHandler = true;

        } else if (cmd == SemanticOnlineInterface.AISDK_CMD_EX_SEMANTIC_RESULT) {
            isHandler = true;
            handleSemantic(cmd, result, key, true);

        } else if (cmd == SemanticOnlineInterface.AISDK_CMD_EX_SEMANTIC_ERROR) {
            handleSemanticError(TrSession.ISS_TR_CMD_SEMANTIC_RESULT, result, key, true);
            isHandler = true;

        }


        if (isHandler) {
            LogUtils.d(TAG, "SEMANTIC_ONLINE:" + result);
        }

        return isHandler;
    }

    /**
     * Reads error.code and error.message; unparsable input or a missing error object keeps -1 and
     * the default text.
     */
    private void handleUploadCloudError(String result, String key) {
        int errCode = -1;
        String msg = "unknow error";
        try {
            LogUtils.d(TAG, "result is " + result);
            JSONObject jsonObject = new JSONObject(result);
            JSONObject object = jsonObject.optJSONObject("error");
            if (object != null) {
                errCode = object.optInt("code");
                msg = object.optString("message");
            }
        } catch (Exception e) {

        }
        onTrVoiceErrMsgProc(key, TrSession.ISS_TR_MSG_UpLoadDictToCloudStatus, errCode, msg);
    }

    /**
     * rc 0 is success; any other rc takes error.code, or -1 without an error object. Unparsable
     * input leaves rc -1 and code 0 and counts as failure. Successes go to
     * onCheckSemanticBetterData; failures mark the side as failed and go to
     * onCheckSemanticBetterDataError.
     */
    private void handleSemantic(int cmd, String result, String key, boolean isOnline) {
        int errorCode = 0;
        int rc = -1;
        try {
            LogUtils.d(TAG, "handleSemantic result is " + result + ", key : " + key);
            JSONObject jsonObject = new JSONObject(result);
            rc = jsonObject.optInt("rc");
            if (rc != 0) {
                //语义理解,服务端可能返回错误
                JSONObject object = jsonObject.optJSONObject("error");
                if (object != null) {
                    errorCode = object.optInt("code");
                } else {
                    errorCode = -1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        TsrBothManager.TsrResponseData data = new TsrBothManager.TsrResponseData();
        data.requestId = key;

        // One-shot mode sets mode 0 instead of reading it from the key.
        if (mOneshotMode) {
            data.iMode = 0;
        } else {
            data.iMode = getMode(key);
        }

        data.rspData = result;
        data.cmd = cmd;
        data.rMsgId = getMsgId(key);
        data.online = true;
        data.dConfidence = getConfidence(key);

        if (rc == 0) {

            data.success = true;
            LogUtils.d("BOTH_ANAL", "在线语义结果:" + key);
            onCheckSemanticBetterData(data);

        } else {

            if (isOnline) {
                voice_on_cmd = CMD_VOICE_ERROR;
            } else {
                voice_off_cmd = CMD_VOICE_ERROR;
            }

            data.success = false;
            data.errCode = errorCode;
            onCheckSemanticBetterDataError(data);

        }

    }


    /**
     * 处理语音在线识别的相关回调
     */
    private boolean onONVJniCallback(int cmd, String result, String key) {
        // Maps online recognition events to stage changes and listener messages. Speech end is
        // sent only once per session through vadEnd. Timeouts and stream-init failure send the
        // command code as wParam, which SendCreateMsgThread turns into an error callback, and
        // leave the online side in CMD_VOICE_ERROR.
        boolean isHandler = false;


        if (cmd == VoiceOnlineInterface.AISDK_CMD_ONLINE_RECO_START) {
            voice_on_cmd = VOICE_START;
            // A one-shot recognition starts here, not in sessionStart.
            if (mOneshotMode) {
                vadEnd = false;
                mTsrEnd = false;
            }
            //send msg
            sendCreateMsgThread(key, TrSession.ISS_TR_MSG_VoiceStart, 0, null);
        } else if (cmd == VoiceOnlineInterface.AISDK_CMD_ONLINE_RECO_SPEECH_START) {
            voice_on_cmd = VOICE_INPUT;

            //send msg
            sendCreateMsgThread(key, TrSession.ISS_TR_MSG_SpeechStart, 0, null);

            isHandler = true;

        } else if (cmd == VoiceOnlineInterface.AISDK_CMD_ONLINE_RECO_SPEECH_END) {
            voice_on_cmd = VOICE_STOP;//vad end
            if (!vadEnd) {
                vadEnd = true;
                //send vad msg
                sendCreateMsgThread(key, TrSession.ISS_TR_MSG_SpeechEnd, 0, null);
            }

            isHandler = true;

        } else if (cmd == VoiceOnlineInterface.AISDK_CMD_ONLINE_RECO_INTERMEDIATE_RESULT) {

            // Partial transcripts stop once speech end or the final transcript has been sent.
            if (!mTsrEnd && !vadEnd) {
                handleVoicePreResult(result, key, true);
            }

            isHandler = true;

        } else if (cmd == VoiceOnlineInterface.AISDK_CMD_ONLINE_RECO_RESULT) {
            voice_on_cmd = VOICE_RESULT;

            LogUtils.d(TAG, "onVoiceResult");

            handleVoiceResult(result, key, true);

            isHandler = true;
        } else if (cmd == VoiceOnlineInterface.AISDK_CMD_ONLINE_RECO_DATA_VOLUME) {
            LogUtils.d("VOLUM_DATA", result);

            handleVolume(key, result);

            isHandler = true;
        } else if (cmd == VoiceOnlineInterface.AISDK_CMD_ONLINE_RECO_ERROR) {
            handleError(result, key, true);
            isHandler = true;
        } else if (cmd == VoiceOnlineInterface.AISDK_CMD_ONLINE_RECO_TIMEOUT || cmd == VoiceOnlineInterface.AISDK_CMD_ONLINE_RECO_LOCAL_SIL_TIMEOUT
                || cmd == VoiceOnlineInterface.AISDK_CMD_ONLINE_RECO_SPEECH_TIMEOUT || cmd == VoiceOnlineInterface.AISDK_CMD_ONLINE_RECO_ONESHOT_SHORT_MODE_TIMEOUT) {

            sendCreateMsgThread(key, TrSession.ISS_TR_MSG_SpeechTimeout, cmd, null);
            voice_on_cmd = CMD_VOICE_ERROR;
        } else if (cmd == VoiceOnlineInterface.AISDK_CMD_ONLINE_RECO_INIT_STREAM_CLOUD_FAILURE) {

            sendCreateMsgThread(key, TrSession.ISS_TR_MSG_Error, cmd, null);
            voice_on_cmd = CMD_VOICE_ERROR;
        } else if (cmd == VoiceOnlineInterface.AISDK_CMD_ONLINE_RECO_INIT_STREAM_CLOUD_SUCCESS) {

            // Stream-init success is forwarded with the native command itself as the message code.
            sendCreateMsgThread(key, cmd, 0, null);
        }

        if (isHandler) {
            LogUtils.d(TAG, "VOICE_ONLINE:" + "cmd:" + cmd + " result" + result);
        }

        return isHandler;
    }


    /**
     * Requires rc 0 and result.code 0; result.data is parsed as an integer volume. A non-numeric
     * value throws, is printed and gives no callback. The volume goes to the main thread as
     * message 11.
     */
    private void handleVolume(String key, String result) {
        try {
            LogUtils.d(TAG, "handleVolume result is " + result);
            JSONObject jsonObject = new JSONObject(result);
            int rc = jsonObject.optInt("rc");
            if (rc == 0) {
                JSONObject resultObj = jsonObject.optJSONObject("result");
                if (resultObj != null) {
                    int code = resultObj.optInt("code");
                    if (code == 0) {
                        String data = resultObj.optString("data");
                        int iVolume = Integer.parseInt(data);
                        onVolumeChange(key, iVolume);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onVolumeChange(String key, int iVolume) {
        mUiHandle.obtainMessage(11, iVolume, 0, key).sendToTarget();
    }


    /**
     * In mixed mode only online partials are forwarded, so the listener sees a single partial-text
     * stream.
     */
    private void handleVoicePreResult(String result, String key, boolean isOnline) {

        int errCode = 0;
        int rc = 0;
        boolean canResponse = true;
        if (getMode(key) == TrSession.ISS_TR_MODE_MIX_REC) {
            canResponse = isOnline;
        }

        try {
            LogUtils.d(TAG, "handleVoicePreResult result is " + result);
            JSONObject jsonObject = new JSONObject(result);
            rc = jsonObject.optInt("rc");
            if (rc == 0) {
                JSONObject object = jsonObject.optJSONObject("result");
                if (object != null) {
                    errCode = object.optInt("code");
                    if (errCode == 0) {

                        String value = object.optString("data");
                        if (canResponse) {
                            onTrVoiceMsgProc(key, TrSession.ISS_TR_MSG_ProcessResult, 0, value);
                        }
                        return;
                    }
                }
            }

        } catch (Exception e) {

        }

        if (rc != 0 && errCode != 0) {
            onGetError(errCode, TrSession.ISS_TR_MSG_Error, true, result, key, isOnline);
        }
    }

    /**
     * rc other than 0 gives error.code or -1; rc 0 needs result.code 0 before data and dConfidence
     * are read. The transcript is delivered once through mTsrEnd, and in mixed mode only the
     * online one unless in one-shot mode. A mixed request then goes to semantics through message
     * 3, anything else to voice arbitration. Any nonzero code ends in onGetError.
     */
    private void handleVoiceResult(String result, String key, boolean isOnline) {

        int errCode = 0;
        int rc = -1;
        try {
            LogUtils.d(TAG, "handleVoiceResult result is " + result);
            JSONObject jsonObject = new JSONObject(result);
            rc = jsonObject.optInt("rc");
            if (rc != 0) {
                JSONObject object = jsonObject.optJSONObject("error");
                if (object != null) {
                    errCode = object.optInt("code");
                } else {
                    errCode = -1;
                }
            } else {
                JSONObject object = jsonObject.optJSONObject("result");
                if (object != null) {
                    errCode = object.optInt("code");
                } else {
                    errCode = -1;
                }
                if (errCode == 0) {

                    String value = object.optString("data");
                    double dConfidence = object.optDouble("dConfidence");

                    LogUtils.d("Confidence_Data", "dConfidence is " + dConfidence + "_online is " + isOnline);

                    boolean canResponse = true;
                    if (mTsrEnd) {
                        canResponse = false;
                    } else {
                        if (getMode(key) == TrSession.ISS_TR_MODE_MIX_REC) {
                            canResponse = isOnline;
                        }
                    }

                    // One-shot mode delivers the transcript even after mTsrEnd is set.
                    if (canResponse || mOneshotMode) {
                        mTsrEnd = true;
                        handleVoiceCallback(value, key);
                    }

                    // isMixRequest also needs voice_type_all and loaded offline semantics; without
                    // them a mixed-mode transcript is arbitrated as voice only.
                    int iMode = getMode(key);
                    if (isMixRequest(iMode)) {

                        onRequestSemantic(value, key, dConfidence, isOnline);
                    } else {

                        TsrBothManager.TsrResponseData data = new TsrBothManager.TsrResponseData();
                        data.rspText = value;
                        data.online = isOnline;
                        data.dConfidence = dConfidence;
                        data.success = true;
                        data.iMode = getMode(key);
                        data.requestId = key;
                        try {
                            data.rMsgId = getMsgId(key);
                        } catch (Exception e) {
                            data.rMsgId = 0;
                        }
                        onCheckVoiceBetterData(data);
                    }


                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (errCode != 0) {
            onGetError(errCode, TrSession.ISS_TR_MSG_Error, true, result, key, isOnline);
        }

    }

    /**
     * Empty text is delivered only in voice_type_voice; in voice_type_all it is only logged, and
     * onResponseVoiceResult reports it as a semantic timeout instead.
     */
    private void handleVoiceCallback(String value, String key) {
        if ("voice_type_voice".equals(recognition_type) || !TextUtils.isEmpty(value)) {
            onTrVoiceMsgProc(key, TrSession.ISS_TR_MSG_VoiceResult, 0, value);
        } else {
            LogUtils.d(TAG, "handleVoiceCallback, value is " + value);
        }
    }


    /**
     * Reads the third &&-separated field: 7&&tencent123-45&&2 gives 2. An empty key, fewer than
     * three fields or a non-numeric field gives the default 2.
     */
    private int getMode(String key) {
        int iMode = 2;
        try {
            if (TextUtils.isEmpty(key)) return iMode;
            String[] list = key.split("&&");
            if (list != null && list.length > 2) {
                iMode = Integer.parseInt(list[2]);
            } else {
                iMode = 2;
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "getMode", e);
        }
        return iMode;
    }

    /**
     * Reads the fourth field added by addConfidence: 7&&s&&2&&0.85 gives 0.85. A missing field or
     * bad input gives 0.
     */
    private double getConfidence(String key) {
        double dConfidence = 0;
        try {
            if (TextUtils.isEmpty(key)) return dConfidence;
            String[] list = key.split("&&");
            if (list != null && list.length > 3) {
                dConfidence = Double.parseDouble(list[3]);
            } else {
                dConfidence = 0;
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "getConfidence", e);
        }

        return dConfidence;
    }


    /**
     * Takes error.code when present, keeping -1 otherwise, and reports it through onGetError as an
     * error that goes to arbitration.
     */
    private void handleError(String result, String key, boolean isOnline) {

        int errCode = -1;
        try {
            LogUtils.d(TAG, "result is " + result);
            JSONObject jsonObject = new JSONObject(result);
            JSONObject object = jsonObject.optJSONObject("error");
            if (object != null) {
                errCode = object.optInt("code");
            }
        } catch (Exception e) {

        }

        onGetError(errCode, TrSession.ISS_TR_MSG_Error, true, result, key, isOnline);
    }

    /**
     * Builds a failed response whose cmd is the listener-facing command passed in, so the final
     * error callback carries it; arbitration then decides whether to wait for the other engine.
     */
    private void handleSemanticError(int cmd, String result, String key, boolean isOnline) {
        int errCode = -1;
        try {
            LogUtils.d(TAG, "result is " + result);
            JSONObject jsonObject = new JSONObject(result);
            JSONObject object = jsonObject.optJSONObject("error");
            if (object != null) {
                errCode = object.optInt("code");
            }
        } catch (Exception e) {

        }

        TsrBothManager.TsrResponseData data = new TsrBothManager.TsrResponseData();
        data.requestId = key;
        data.iMode = getMode(key);
        data.rspData = result;
        data.cmd = cmd;
        data.rMsgId = getMsgId(key);
        data.online = isOnline;
        data.dConfidence = getConfidence(key);
        data.success = false;
        data.errCode = errCode;

        onCheckSemanticBetterDataError(data);
    }

    /**
     * Posts a message built elsewhere onto the work thread, where handleMessage decodes it by
     * what.
     */
    public void dispatchHandler(Message msg) {
        dispatchMsg.sendMessage(msg);
    }

    /**
     * The Thread is never started: run() executes the notification on the calling thread while
     * msgLock is held, so listener code finishes before this method returns.
     */
    private void sendCreateMsgThread(String requestId, long uMsg, long wParam, String lParam) {
        LogUtils.d(TAG, "send msg: uMsg " + uMsg + " wParam " + wParam + " lParam:" + lParam);
        synchronized (msgLock) {
            Thread thread = new Thread(
                    new SendCreateMsgThread(requestId, uMsg, wParam, lParam));
            thread.run();
        }
    }

    /**
     * A foreign sid returns INVALID_SESSION; otherwise the private overload validates and applies
     * the pair.
     */
    public int setParam(TrSession session, String sid, String szParam, String szParamValue) {
        LogUtils.d(TAG, "setParam");
        return sid != null && sid.equals(mId) ?
                setParam(session, szParam, szParamValue) : ISSErrors.INVALID_SESSION;
    }

    /**
     * Returns 21004 before create has succeeded, INVALID_SESSION for a foreign sid, and 10102 when
     * online without app config. It then sets the network flag and mode, warns a replaced
     * session's listener, builds mRequestId and cancels work still in flight. Listener stage
     * messages 1 to 4 mark its progress.
     */
    public int sessionStart(String sid, String sessionId, int iMode, Object extraData, int iSemanticCmd, boolean online) {
        if (!isInit || mVoif == null) {
            LogUtils.e(TAG, "not init", null);
            return 21004;
        }
        LogUtils.d(TAG, "sessionStart, sid=" + sid);
        if (mId == null || !sid.equals(mId)) {
            LogUtils.e(TAG, "ISS_ERROR_NO_LICENSE, sid!=ID", null);
            return ISSErrors.INVALID_SESSION;
        } else {

            if (!AIConfigParser.isLoadAppSuccess() && online) {
                return 10102;
            }

            onNetworkChange(online);

            this.iMode = makeMode(iMode);

            notifyStatusChange(sessionId);

            long startTime = System.currentTimeMillis();

            // Example: key 8, session tencent123-45 and mode 2 give 8&&tencent123-45&&2; later
            // voice callbacks must carry exactly this key to pass onJniCallback.
            mRequestId = getRequestId(nextVersionNumber(), sessionId, this.iMode);

            onTrVoiceMsgProc(mRequestId, TrSession.ISS_TR_MSG_VoiceStart_Stage_1, 0, null);

            //停调上一次结果
            cancelRequest();

            onTrVoiceMsgProc(mRequestId, TrSession.ISS_TR_MSG_VoiceStart_Stage_2, 0, null);

            int ret = 0;

            // The online engine starts unless local mode was chosen with the offline engine
            // loaded; flags combine the manual-mode and full-mode bits from SpeechManager.
            if (!((this.iMode == TrSession.ISS_TR_MODE_LOCAL_REC) && mOfflineManager.isLoadValid())) {
                // 2: manual mode, 1: full mode
                int flags = 0;
                flags |= SpeechManager.getInstance().getIsManualMode() ? VoiceOnlineInterface.AISDK_FLAG_ONLINE_RECO_MANUAL_MODE : 0;
                flags |= SpeechManager.getInstance().getIsFullMode() ? VoiceOnlineInterface.AISDK_FLAG_ONLINE_RECO_FULL_MODE : 0;
                onTrVoiceMsgProc(mRequestId, TrSession.ISS_TR_MSG_VoiceStart_Stage_3, 0, null);
                ret = mVoif.start(mRequestId, flags);
                onTrVoiceMsgProc(mRequestId, TrSession.ISS_TR_MSG_VoiceStart_Stage_4, 0, null);
                LogUtils.d("INIT_VOICE", "start online flags: " + flags + "， mVoif start ret = " + ret);
            }

            // The offline engine starts unless cloud mode was chosen or it is not loaded. When
            // both start, ret holds the offline result, so only that start's failure is seen
            // below.
            if (!((this.iMode == TrSession.ISS_TR_MODE_CLOUD_REC) || (!mOfflineManager.isLoadValid()))) {
                ret = mOfflineManager.start(sMsgId, "general", true, new ExtraData(this.iMode, sMsgId, mRequestId));
                LogUtils.d("INIT_VOICE", "start offline ret = " + ret);
            }

            // On failure mRunning is not set, but the new mRequestId has already replaced the old
            // one.
            if (ret != 0) {
                return 10000;
            }

            long endTime = System.currentTimeMillis();
            LogUtils.d("Timer_during", "startVadSpeex = " + (endTime - startTime));

            // Only after a successful start are callbacks accepted, the caller's data stored and
            // the once-only flags reset for the new session.
            mRunning = true;
            mExtraData = new ReqData(extraData);
            vadEnd = false;
            mTsrEnd = false;

            this.iSemanticCmd = iSemanticCmd;

            return 0;
        }
    }

    /**
     * Returns 20002 before initialisation. For a matching sid it only clears mRunning: the engines
     * keep running, and their later callbacks are dropped by the mRunning checks outside one-shot
     * mode.
     */
    public int sessionStop(String sid) {
        if (!isInit) {
            LogUtils.e(TAG, "not init", null);
            return 20002;
        }
        LogUtils.d(TAG, "SessionStop");
        int ret = sid != null && sid.equals(mId) ? 0 : ISSErrors.INVALID_SESSION;

        if (ret == 0) {
            mRunning = false;
        }

        return ret;
    }

    /**
     * Records the caller's network flag. Going offline with offline semantics not yet initialised
     * starts that init on a new thread, so the call does not wait for it.
     */
    private void onNetworkChange(boolean netOnline) {
        if (!netOnline) {
            LogUtils.d(TAG, "wap_proxy change, offlineInit:" + offlineInit);
            if (!offlineInit) {

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (mSfif.isLoadSuccess()) {
                            int initRet = mSfif.init(mParams.offlineSemanticResDir);
                            if (initRet == 0) {
                                offlineInit = true;
                            } else {
                                offlineInit = false;
                            }
                        }

                    }
                }).start();

            }

            online = false;
        } else {

            online = true;
        }
    }

    private int setManualMode() {
        SpeechManager.getInstance().aisdkSetConfig(VoiceOnlineInterface.AISDK_CONFIG_VOICE_ONLINE_TIMEOUT, "120000");
        SpeechManager.getInstance().aisdkSetConfig(VoiceOnlineInterface.AISDK_CONFIG_VOICE_VAD_SILENT_MAX, "120000");
        return 0;
    }

    public int setVoiceOnlineLanguageType(String language) {
        return SpeechManager.getInstance().aisdkSetConfig(VoiceOnlineInterface.AISDK_CONFIG_VOICE_ONLINE_LANGUAGE_TYPE, language);
    }

    /**
     * The pair is stored before validation, then an empty key or value gives 20000. Keys that
     * CommonInterface accepts as AI config are parsed as integers and sent to the native config;
     * others go to checkParam.
     */
    private int setParam(TrSession session, String szParam, String szParamValue) {
        this.szParam = szParam;
        this.szParamValue = szParamValue;
        int ret = 0;

        if (TextUtils.isEmpty(szParam) || TextUtils.isEmpty(szParamValue)) {
            return 20000;
        }

        if (CommonInterface.isAiConfig(szParam)) {
            return SpeechManager.getInstance().aisdkSetConfig(Integer.parseInt(szParam), szParamValue);
        } else {
            ret = checkParam(session);
        }

        return ret;
    }

    /**
     * Records voice_type as the new recognition_type; the return value is 10303 in every case.
     */
    private int checkParam(TrSession session) {
        int ret = 10303;
        if ("voice_type".equals(szParam)) {

            recognition_type = szParamValue;
        }

        return ret;
    }

    /**
     * Removes the listener, then destroy cancels online voice and semantics and drops all
     * listeners and pending extras; mRunning is cleared only when destroy returns 0.
     */
    public synchronized int release(String sid, String sessionId) {
        if (sid != null && sid.equals(mId)) {
            synchronized (mListener) {
                mListener.remove(sessionId);
            }

            int ret = destroy(sid);

            if (ret == 0) {
                mRunning = false;
            }

            return ret;
        } else {
            return ISSErrors.INVALID_SESSION;
        }
    }


    /**
     * Unregisters from SpeechManager with the same class-name hash that init used, and from
     * LogManager, after cancelling and clearing state.
     */
    private int destroy(String sid) {
        LogUtils.d(TAG, "destroy");
        if (sid != null && sid.equals(mId)) {

            mVoif.cancel();
            mSoif.cancel();

            create_done = false;

            synchronized (mListener) {
                mListener.clear();
            }

            synchronized (mExtraMsg) {
                mExtraMsg.clear();
            }
            SpeechManager.getInstance().removeCallback(TrSolution.class.getName().hashCode());
            LogManager.getInstance().removeCallback(this);
        } else {
            return 10000;
        }
        return 0;
    }

    /**
     * Marks both sides VOICE_STOP, so appendAudioData drops further audio, then stops online and
     * ends offline; an online stop failure returns before the offline end.
     */
    private int endAudioData() {
        LogUtils.d(TAG, "endAudioData");


        voice_on_cmd = VOICE_STOP;
        voice_off_cmd = VOICE_STOP;
        int ret = mVoif.stop();
        if (ret != 0) {
            return ret;
        }

        ret = mOfflineManager.end(sMsgId);
        return ret;
    }

    public int endAudioData(String sid) {
        LogUtils.d(TAG, "endAudioData");

        return sid != null && sid.equals(mId) ? endAudioData() : ISSErrors.INVALID_SESSION;
    }

    /**
     * Acts only when online: during recording it cancels the online voice engine, after a voice
     * result the online semantic request. Any other stage, or offline, returns 0.
     */
    private int cancelRequest() {
        int ret = 0;

        if (online) {
            if (voice_on_cmd == VOICE_START || voice_on_cmd == VOICE_INPUT | voice_on_cmd == VOICE_STOP) {

                ret = mVoif.cancel();
                if (ret != 0) {
                    return ret;
                }

            } else if (voice_on_cmd == VOICE_RESULT) {

                ret = mSoif.cancel();
                if (ret != 0) {
                    return ret;
                }
            }
        }

        return ret;
    }

    /**
     * Posts message 12 and returns 20000 at once; the request runs on the work thread and its
     * result arrives through callbacks.
     */
    private int sendReqMusic(String sessionId, String id, Object obj) {
        int key = nextVersionNumber();
        String requestId = getRequestId(key, sessionId, 0);
        SendTranData sendTranData = new SendTranData(id, 0, requestId, obj);
        dispatchMsg.obtainMessage(12, sendTranData).sendToTarget();

        return 20000;
    }

    public int reqMusic(String sid, String sessionId, String id, Object obj) {
        LogUtils.d(TAG, "reqMusic");

        return sid != null && sid.equals(mId) ? sendReqMusic(sessionId, id, obj) : ISSErrors.INVALID_SESSION;
    }

    /**
     * Posts message 13 and returns 20000 at once; the broadcast request runs on the work thread.
     */
    private int sendReqFM(String sessionId, String showId, int showType, Object obj) {
        int key = nextVersionNumber();
        String requestId = getRequestId(key, sessionId, 0);
        SendTranData sendTranData = new SendTranData(showId, showType, requestId, obj);
        dispatchMsg.obtainMessage(13, sendTranData).sendToTarget();

        return 20000;
    }

    public int reqFM(String sid, String sessionId, String showId, int showType, Object obj) {
        LogUtils.d(TAG, "reqFM");

        return sid != null && sid.equals(mId) ? sendReqFM(sessionId, showId, showType, obj) : ISSErrors.INVALID_SESSION;
    }


    /**
     * Feeds a chunk to the offline recognizer under sMsgId. With isReco true and the offline side
     * not yet stopped, it also ends recognition and marks the side VOICE_STOP.
     */
    private void encodeOffline(byte[] data, int sizeInBytes, boolean isReco, int flag) {
        if (voice_off_cmd == voice_off_cmd || voice_off_cmd == VOICE_INPUT) {


            LogUtils.d(TAG, "encodeOffline");
            mOfflineManager.appendAudioData(sMsgId, data, sizeInBytes, isReco);
        }

        if (isReco && voice_off_cmd != VOICE_STOP) {
            mOfflineManager.end(sMsgId);
            voice_off_cmd = VOICE_STOP;
            LogUtils.d(TAG, "recognition end");
        }
    }


    /**
     * A null chunk stops the online engine; otherwise the chunk is appended and the native return
     * code is only logged.
     */
    private void encodeDataAndDispatch(byte[] data, int sizeInBytes) {
        LogUtils.d(TAG, "encodeDataAndDispatch");
        int ret = 0;
        if (data == null) {
            mVoif.stop();
            return;
        }
        ret = mVoif.appendAudio(data, sizeInBytes);

        LogUtils.d("VOICE_ANALYS", "aisdkInputOnlineVoice2TextAudioData ret is " + ret);

    }

    /**
     * A null list returns 10000; otherwise the work runs on a new thread, and 0 means only that it
     * was started.
     */
    private int uploadDict(String sessionId, String szList, int uploadType) {

        if (szList == null) {
            return 10000;
        }

        DictUploadThread wordThread = new DictUploadThread(sessionId, szList, uploadType);
        new Thread(wordThread).start();

        return 0;
    }

    public int uploadDict(String sid, String sessionId, String szList, int uploadType) {
        LogUtils.d(TAG, "uploadDict");
        return sid != null && sid.equals(mId) ? uploadDict(sessionId, szList, uploadType) : ISSErrors.INVALID_SESSION;
    }

    /**
     * Ignored once the side chosen by online is already in CMD_VOICE_ERROR, so each engine failure
     * is reported once. With rece true the error goes through arbitration; otherwise init failures
     * go to castInitState and two codes get fixed messages. An online error marks both sides as
     * failed.
     */
    public void onGetError(int errCode, long uMsg, boolean rece, String lParam, String key, boolean online) {
        LogUtils.d(TAG, "onGetError, " + errCode);
        int cmd = online ? voice_on_cmd : voice_off_cmd;

        if (cmd != CMD_VOICE_ERROR) {

            if (rece) {
                onTrErrMsgProcResponse(key, uMsg, errCode, lParam, online);
            } else {
                int err = errCode;
                if (err == ResponseCode.ERROR_CODE_INIT_SO) {
                    castInitState(getSession(key), false, err);
                } else if (err == ResponseCode.ERROR_CODE_INIT_JNI) {
                    castInitState(getSession(key), false, err);
                } else if (err == ResponseCode.ERROR_CODE_VOICE_CONTINUE_GET_SESSION) {
                    onTrErrMsgProcResponse(key, TrSession.ISS_TR_MSG_Error, -1, "获取语音流出现问题, 请稍候重试！", online);
                } else if (err == ResponseCode.ERROR_CODE_WUP_EXCEPTION) {
                    onTrErrMsgProcResponse(key, TrSession.ISS_TR_MSG_Error, -1, "网络请求出现异常, 请稍候重试！", online);
                }
            }

            if (online) {
                voice_on_cmd = CMD_VOICE_ERROR;
                voice_off_cmd = CMD_VOICE_ERROR;
            }
        }
    }

    /**
     * Local upload creates the dictionary, loads contacts and music into the offline voice
     * dictionary and the grammar into offline semantics, and reports success or failure. Cloud
     * upload sends the grammar online and reports only a failed send here; success arrives later
     * as AISDK_CMD_ONLINE_RECO_UPLOAD_SEMANTIC.
     */
    private class DictUploadThread implements Runnable {

        private String sessionId;
        private String requestId;
        private String szList;
        private int uploadType;

        public DictUploadThread(String sessionId, String szList, int uploadType) {
            this.sessionId = sessionId;
            // This id is used only for the outcomes reported from run; the cloud request itself is
            // sent under a fresh key.
            this.requestId = getRequestId(nextVersionNumber(), sessionId, 0);
            this.szList = szList;
            this.uploadType = uploadType;
        }

        @Override
        public void run() {
            int ret = mOfflineManager.createDict();

            // 20001: native dictionary, 20002: cloud grammar
            if (ret == 0 && uploadType == TrSession.ISS_TR_MSG_UpLoadDictToLocalStatus) {
                UserInfo userInfo = getUserInfo(szList);
                if (userInfo != null) {
                    ret = mOfflineManager.updateDict(userInfo, "general");
                }

                if (ret == 0 && mSfif.isLoadSuccess()) {
                    ret = mSfif.uploadGrama(szList);
                }

            } else if (uploadType == TrSession.ISS_TR_MSG_UpLoadDictToCloudStatus) {
                mRunning = true;
                ret = mSoif.uploadSemanticGrammar(szList,
                        getRequestId(nextVersionNumber(), sessionId, 0));
            }

            if (uploadType != TrSession.ISS_TR_MSG_UpLoadDictToLocalStatus) {
                if (ret != 0) {
                    onTrVoiceErrMsgProc(requestId, TrSession.ISS_TR_MSG_UpLoadDictToCloudStatus, ret, null);
                }
            } else {
                if (ret == 0) {
                    onTrVoiceMsgProc(requestId, TrSession.ISS_TR_MSG_UpLoadDictToLocalStatus, ret, null);
                } else {
                    onTrVoiceErrMsgProc(requestId, TrSession.ISS_TR_MSG_UpLoadDictToLocalStatus, ret, null);
                }
            }

        }
    }

    /**
     * Reads contacts_list and music_list, each a JSON array held as a string field. A UserInfo is
     * created only when one of them is non-empty, so null means nothing to add or unparsable JSON.
     */
    private UserInfo getUserInfo(String szList) {

        UserInfo userInfo = null;

        try {
            JSONObject jsonObject = new JSONObject(szList);
            String contactsList = jsonObject.optString("contacts_list");
            JSONArray jsonArray1 = TextUtils.isEmpty(contactsList) ? null : new JSONArray(contactsList);
            if (jsonArray1 != null && jsonArray1.length() > 0) {
                if (userInfo == null) {
                    userInfo = new UserInfo();
                }
                userInfo.setUserInfo("contact", jsonArray1);
            }
            String musicList = jsonObject.optString("music_list");
            JSONArray jsonArray2 = TextUtils.isEmpty(musicList) ? null : new JSONArray(musicList);
            if (jsonArray2 != null && jsonArray2.length() > 0) {
                if (userInfo == null) {
                    userInfo = new UserInfo();
                }
                userInfo.setUserInfo("music", jsonArray2);
            }
        } catch (Exception e) {

        }
        return userInfo;
    }

    /**
     * Synchronized pre-increment shared by all instances: the first call returns 1, the next 2;
     * past Integer.MAX_VALUE the value wraps to negative numbers.
     */
    public synchronized static int nextVersionNumber() {
        return ++sVersionSerial;
    }

    /**
     * In one-shot mode every listener receives the message and a null lParam is passed unchanged;
     * otherwise the listener comes from the session field of requestId and null becomes empty. The
     * extra data is always that of the last sessionStart.
     */
    private void onTrVoiceMsgProc(String requestId, long uMsg, long wParam, String lParam) {
        if (mOneshotMode) {
            Log.d("TVSCallBack", "onTrVoiceMsgProc uMsg = " + uMsg + ", wParam = " + wParam + ", lParam = " + lParam + ", LISTENERS = " + mListener.size());
            synchronized (mListener) {
                for (IITrListener l : mListener.values()) {
                    if (l != null) {
                        l.onTrVoiceMsgProc_(uMsg, wParam, lParam, mExtraData == null ? null : mExtraData.extraData);
                    }
                }
            }
        } else {
            IITrListener listener;
            synchronized (mListener) {
                String sessionId = getSession(requestId);
                listener = mListener.get(sessionId);
            }

            if (null != listener) {
                if (lParam == null) {
                    lParam = "";
                }
                if (uMsg == TrSession.ISS_TR_MSG_VoiceResult) {
                    LogUtils.d(TAG, "VoiceResult is " + lParam);
                }
                listener.onTrVoiceMsgProc_(uMsg, wParam, lParam, mExtraData == null ? null : mExtraData.extraData);
            } else {
                LogUtils.e(TAG, "listener is null!", null);
            }
        }
    }

    /**
     * Same routing as onTrVoiceMsgProc, but outside one-shot mode the extra data passed is the one
     * stored for this request rather than the session's.
     */
    private void onTrSemanticMsgProc(String requestId, long uMsg, long wParam, int cmd, String lParam, Object extraMsg) {
        if (mOneshotMode) {
            Log.d("TVSCallBack", "onTrSemanticMsgProc uMsg = " + uMsg + ", wParam = " + wParam + ", lParam = " + lParam + ", LISTENERS = " + mListener.size());
            synchronized (mListener) {
                for (IITrListener l : mListener.values()) {
                    if (l != null) {
                        l.onTrSemanticMsgProc_(uMsg, wParam, cmd, lParam, mExtraData == null ? null : mExtraData.extraData);
                    }
                }
            }
        } else {
            IITrListener listener;
            synchronized (mListener) {
                String sessionId = getSession(requestId);
                LogUtils.d(TAG, "requestId =" + requestId + " sessionId=" + sessionId);

                listener = mListener.get(sessionId);
            }

            if (null != listener) {
                if (lParam == null) {
                    lParam = "";
                }
                listener.onTrSemanticMsgProc_(uMsg, wParam, cmd, lParam, extraMsg);
            } else {
                LogUtils.e(TAG, "listener is null!", null);
            }
        }
    }

    /**
     * For a mixed request the error is arbitrated as a failed semantic result; any other request
     * goes to voice error arbitration.
     */
    private void onTrErrMsgProcResponse(String requestId, long uMsg, long lPrm, String wPrm, boolean online) {

        int iMode = getMode(requestId);
        if (isMixRequest(iMode)) {
            TsrBothManager.TsrResponseData data = new TsrBothManager.TsrResponseData();
            data.requestId = requestId;
            data.iMode = iMode;
            data.rMsgId = getMsgId(requestId);
            data.online = online;
            data.dConfidence = 0;
            data.success = false;
            data.errCode = (int) lPrm;
            onCheckSemanticBetterDataError(data);
        } else {
            onTrVoiceErrMsgProcResponse(requestId, uMsg, lPrm, wPrm, online);
        }
    }

    /**
     * In mixed mode an already discarded id is ignored. If a first result is waiting, the timeout
     * is cancelled and a successful first result is delivered, or, when both failed, this error is
     * reported. If nothing is waiting, this failure is stored and message 14 scheduled. Other
     * modes report directly.
     */
    private void onTrVoiceErrMsgProcResponse(String requestId, long uMsg, long lPrm, String wPrm, boolean online) {
        TsrBothManager.TsrResponseData data = new TsrBothManager.TsrResponseData();
        data.requestId = requestId;
        data.rMsgId = getMsgId(requestId);
        data.iMode = getMode(requestId);
        data.success = false;
        data.online = online;

        if (data.iMode == TrSession.ISS_TR_MODE_MIX_REC) {   //采用混合模式

            if (TsrBothManager.getInstance().equalDiscardeds(VOICE, getMsgId(requestId))) //校验是否已经丢弃掉
            {
                return;
            }

            TsrBothManager.TsrResponseData sData = TsrBothManager.getInstance().peek(data.rMsgId, true);

            if (sData != null) {

                dispatchMsg.removeMessages(14);
                TsrBothManager.getInstance().remove(sData.rMsgId);

                if (sData.success) { //保留第一个结果

                    LogUtils.d("BOTH_ANAL", "混合返回结果，第二个结果错误，使用第一个结果");

                    //统一使用第一条数据
                    onResponseVoiceResult(sData.rspText, requestId, sData.dConfidence);
                } else {

                    LogUtils.d("BOTH_ANAL", "混合返回结果，两个结果都错误了，返回上层错误");

                    onTrVoiceErrMsgProc(requestId, uMsg, lPrm, wPrm);
                }

            } else {

                LogUtils.d("BOTH_ANAL", "混合返回结果，第一个结果错误，等待第二个结果");
                TsrBothManager.getInstance().add(data);

                if (data != null) {

                    // Wait for the other engine: 2000 ms after an online failure, 10000 ms after
                    // an offline one.
                    long delayedTime = online ? 2 * 1000 : 10 * 1000;
                    Message msg = dispatchMsg.obtainMessage(14, data);
                    dispatchMsg.sendMessageDelayed(msg, delayedTime);
                }

            }

        } else {
            onTrVoiceErrMsgProc(requestId, uMsg, lPrm, wPrm);
        }
    }

    /**
     * True only for mixed mode with voice_type_all and loaded offline semantics, the case where
     * transcripts from both engines go to semantics.
     */
    private boolean isMixRequest(int iMode) {
        if (iMode == TrSession.ISS_TR_MODE_MIX_REC && "voice_type_all".equals(recognition_type) && mSfif.isLoadSuccess()) {
            return true;
        }

        return false;
    }

    /**
     * Same listener routing as onTrVoiceMsgProc: one-shot mode notifies every listener, otherwise
     * only the session named in requestId, with null text replaced by empty.
     */
    private void onTrVoiceErrMsgProc(String requestId, long uMsg, long lPrm, String wPrm) {
        if (mOneshotMode) {
            synchronized (mListener) {
                for (IITrListener l : mListener.values()) {
                    if (l != null) {
                        l.onTrVoiceErrMsgProc_(uMsg, lPrm, wPrm, mExtraData == null ? null : mExtraData.extraData);
                    }
                }
            }
        } else {
            IITrListener listener;
            synchronized (mListener) {
                String sessionId = getSession(requestId);
                listener = mListener.get(sessionId);
            }

            if (null != listener) {
                if (wPrm == null) {
                    wPrm = "";
                }
                listener.onTrVoiceErrMsgProc_(uMsg, lPrm, wPrm, mExtraData == null ? null : mExtraData.extraData);
            } else {
                LogUtils.e(TAG, "listener is null!", null);
            }
        }
    }

    /**
     * Same routing as onTrSemanticMsgProc: one-shot mode passes the session's extra data to every
     * listener, otherwise the request's extraMsg goes to its own listener.
     */
    private void onTrSemanticErrMsgProc(String requestId, long uMsg, int lPrm, int cmd, String wPrm, Object extraMsg) {
        if (mOneshotMode) {
            synchronized (mListener) {
                for (IITrListener l : mListener.values()) {
                    if (l != null) {
                        l.onTrSemanticErrMsgProc_(uMsg, lPrm, cmd, wPrm, mExtraData == null ? null : mExtraData.extraData);
                    }
                }
            }
        } else {
            IITrListener listener;
            synchronized (mListener) {
                String sessionId = getSession(requestId);
                listener = mListener.get(sessionId);
            }

            if (null != listener) {
                if (wPrm == null) {
                    wPrm = "";
                }
                LogUtils.e(TAG, "onTrSemanticErrMsgProc, msg is " + wPrm, null);
                listener.onTrSemanticErrMsgProc_(uMsg, lPrm, cmd, wPrm, extraMsg);
            } else {
                LogUtils.e(TAG, "listener is null!", null);
            }
        }
    }

    /**
     * Called before mRequestId is replaced: if the previous request belongs to another session and
     * had not finished, that session's listener gets error 10105. voice_type_voice checks both
     * sides for a voice result or error, voice_type_all the offline side for a semantic result or
     * error.
     */
    private void notifyStatusChange(String sessionId) {
        String sId = getSession(mRequestId);
        if (!TextUtils.isEmpty(sId) && !sId.equals(sessionId)) {

            if ("voice_type_voice".equals(recognition_type)) {
                if (voice_on_cmd != CMD_VOICE_ERROR && voice_on_cmd != VOICE_RESULT
                        || voice_off_cmd != CMD_VOICE_ERROR && voice_off_cmd != VOICE_RESULT) {

                    onTrVoiceErrMsgProc(mRequestId, TrSession.ISS_TR_MSG_Error, 10105L, "有新的任务开启，旧的任务被废弃掉!");
                }
            } else if ("voice_type_all".equals(recognition_type)) {
                if (voice_off_cmd != CMD_VOICE_ERROR && voice_off_cmd != SEMANTIC_RESULT) {

                    onTrSemanticErrMsgProc(mRequestId, TrSession.ISS_TR_MSG_Error, 10105,
                            TrSession.ISS_TR_CMD_SEMANTIC_RESULT, "有新的任务开启，旧的任务被废弃掉!", mExtraData == null ? null : mExtraData.extraData);
                }
            }


        }
    }

    /**
     * First field as an integer: 8&&tencent123-45&&2 gives 8. An empty id gives -1, a non-numeric
     * field 0.
     */
    private int getMsgId(String requestId) {

        if (TextUtils.isEmpty(requestId)) return -1;

        String[] list = requestId.split("&&");
        try {
            if (list != null && list.length > 0) {
                return Integer.parseInt(list[0]);
            } else {
                return -1;
            }
        } catch (Exception e) {
            return 0;
        }

    }

    /**
     * Joins key, session id and mode with &&; getMsgId, getSession and getMode read these three
     * fields back.
     */
    private String getRequestId(int key, String sessionId, int iMode) {
        return key + "&&" + sessionId + "&&" + iMode;
    }


    /**
     * Appends the confidence as a fourth field, for example 8&&s&&2 with 0.85 gives 8&&s&&2&&0.85.
     */
    private String addConfidence(String requestId, double dConfidence) {
        return requestId + "&&" + dConfidence;
    }

    /**
     * Second field, or empty when missing; an empty session id matches no listener.
     */
    private String getSession(String requestId) {

        if (TextUtils.isEmpty(requestId)) return "";

        String[] list = requestId.split("&&");
        return list != null && list.length > 1 ? list[1] : "";
    }

    /**
     * First field as text, the key used in mExtraMsg.
     */
    private String getKey(String requestId) {
        String[] list = requestId.split("&&");
        return list != null && list.length > 0 ? list[0] : "";
    }

    /**
     * Replaces the third field: 8&&s&&2&&0.85 with mode 1 gives 8&&s&&1&&0.85. Two fields get the
     * mode appended; a single field or an empty key comes back unchanged.
     */
    private String updateIMode(String key, int iMode) {

        try {
            if (TextUtils.isEmpty(key)) return key;
            String[] list = key.split("&&");

            String nKey = "";
            if (list != null && list.length > 2) {
                for (int i = 0; i < list.length; i++) {
                    String data;
                    if (i == 2) {
                        data = String.valueOf(iMode);
                    } else {
                        data = list[i];
                    }

                    if (i + 1 == list.length) {
                        nKey += data;
                    } else {
                        nKey += data + "&&";
                    }


                }

                key = nKey;
            } else if (list != null && list.length == 2) {
                key = key + "&&" + iMode;
            }
        } catch (Exception e) {

        }


        return key;
    }

    /**
     * Non-mixed results are delivered at once. In mixed mode a discarded id is ignored. A first
     * result TsrBothManager accepts wins immediately and stops the other engine; otherwise it is
     * stored and message 14 scheduled. A second result cancels the timer and the better of the two
     * is delivered, or an error if neither is acceptable.
     */
    private synchronized void onCheckVoiceBetterData(TsrBothManager.TsrResponseData data) {
        if (data == null) {
            return;
        }

        if (data.iMode == TrSession.ISS_TR_MODE_MIX_REC) { //采用混合模式

            if (TsrBothManager.getInstance().equalDiscardeds(VOICE, getMsgId(data.requestId))) //校验是否已经丢弃掉
            {
                return;
            }

            LogUtils.d("BOTH_ANAL", "混合返回结果， " + data.rspText);

            TsrBothManager.TsrResponseData sData = TsrBothManager.getInstance().peek(data.rMsgId, true);

            if (sData == null) { //第一次返回的结果

                LogUtils.d("BOTH_ANAL", "混合返回结果， 第一次返回的结果, 可信度， " + data.dConfidence);
                TsrBothManager.TsrResponseData vData = TsrBothManager.getInstance().onCheckVoiceBetterData(data);
                if (vData != null) {

                    onStopMsg(vData.online);

                    LogUtils.d("BOTH_ANAL", "混合返回结果， 第一次返回的结果，可信度高， " + vData.online);

                    TsrBothManager.getInstance().addDiscardeds(VOICE, vData.rMsgId);

                    dispatchMsg.removeMessages(14);

                    TsrBothManager.getInstance().remove(vData.rMsgId);

                    onResponseVoiceResult(vData.rspText, vData.requestId, vData.dConfidence);

                } else {
                    LogUtils.d("BOTH_ANAL", "混合返回结果， 第一次返回的结果，可信度低， 发送等待请求, " + data.online);
                    TsrBothManager.getInstance().add(data);

                    // Wait for the other engine: 3000 ms after an online first result, 10000 ms
                    // after an offline one.
                    long delayedTime = data.online ? 3 * 1000 : 10 * 1000;

                    Message msg = dispatchMsg.obtainMessage(14, data);
                    dispatchMsg.sendMessageDelayed(msg, delayedTime);

                }

            } else {

                LogUtils.d("BOTH_ANAL", "混合返回结果， 第二次返回的结果");

                dispatchMsg.removeMessages(14);
                TsrBothManager.TsrResponseData rspData = TsrBothManager.getInstance().onCheckVoiceBetterData(sData, data);
                if (rspData == null) {

                    LogUtils.d("BOTH_ANAL", "混合返回结果， 两次结果都不近人意");

                    // Neither result was acceptable; reported as SpeechTimeout with code 7 against
                    // the current mRequestId.
                    onTrVoiceErrMsgProc(mRequestId, TrSession.ISS_TR_MSG_SpeechTimeout, 7L,
                            "你说的话，我没听清楚!");

                } else {

                    LogUtils.d("BOTH_ANAL", "混合返回结果， 选择最优结果， " + rspData.rspText + "_online, " + rspData.online);

                    TsrBothManager.getInstance().remove(rspData.rMsgId);

                    onResponseVoiceResult(rspData.rspText, rspData.requestId, rspData.dConfidence);
                }


            }

        } else {

            LogUtils.d("BOTH_ANAL", "非混合返回结果， 选择最优结果");
            dispatchMsg.removeMessages(14);
            //callback text
            onResponseVoiceResult(data.rspText, data.requestId, data.dConfidence);

        }
    }

    /**
     * Takes and removes the request's extra data, then reports rspData as a semantic error with
     * the stored errCode and cmd.
     */
    private void onResponseSemanticResult(TsrBothManager.TsrResponseData data) {

        ReqData extraData;
        synchronized (mExtraMsg) {
            String key = getKey(data.requestId);
            extraData = mExtraMsg.get(key);
            mExtraMsg.remove(key);
        }

        onTrSemanticErrMsgProc(data.requestId, TrSession.ISS_TR_MSG_Error, data.errCode, data.cmd, data.rspData,
                extraData == null ? null : extraData.extraData);
    }

    /**
     * The text field of a semantic JSON, or empty for unparsable input.
     */
    private String getRequestText(String rspData) {
        String text = "";
        try {
            JSONObject jsonObject = new JSONObject(rspData);
            text = jsonObject.optString("text");
        } catch (Exception e) {

        }
        return text;
    }

    /**
     * Takes and removes the request's extra data, then delivers rspData as the semantic result.
     */
    private void handleSemanticResult(TsrBothManager.TsrResponseData data) {

        ReqData extraData;
        synchronized (mExtraMsg) {
            String key = getKey(data.requestId);
            extraData = mExtraMsg.get(key);
            mExtraMsg.remove(key);
        }

        onTrSemanticMsgProc(data.requestId, TrSession.ISS_TR_MSG_Result, 0, data.cmd, data.rspData,
                extraData == null ? null : extraData.extraData);
    }

    /**
     * Sends speech end and the transcript once each through vadEnd and mTsrEnd. In voice_type_all
     * it then sends the transcript to semantics, choosing the engine the same way appendTextString
     * does.
     */
    private void onResponseVoiceResult(String rspText, String requestId, double dConfidence) {

        if (!vadEnd) {
            vadEnd = true;
            //send vad msg
            sendCreateMsgThread(requestId, TrSession.ISS_TR_MSG_SpeechEnd, 0, null);
        }

        if (!mTsrEnd) {
            mTsrEnd = true;
            handleVoiceCallback(rspText, requestId);
        }

        if ("voice_type_all".equals(recognition_type)) {

            int ret = -1;

            // An empty transcript is reported as SpeechTimeout with code 4 without asking any
            // semantic engine.
            if (TextUtils.isEmpty(rspText)) {
                onTrSemanticErrMsgProc(requestId, TrSession.ISS_TR_MSG_SpeechTimeout, 4,
                        TrSession.ISS_TR_CMD_SEMANTIC_RESULT, "", mExtraData == null ? null : mExtraData.extraData);
                return;
            }

            String key = getKey(requestId);
            // The confidence becomes the fourth field so semantic callbacks can read it back
            // through getConfidence.
            String nRequestId = addConfidence(requestId, dConfidence);

            int iMode = getMode(requestId);

            if ((iMode == TrSession.ISS_TR_MODE_LOCAL_REC || !online)
                    && mSfif.isLoadSuccess()) {

                nRequestId = updateIMode(nRequestId, TrSession.ISS_TR_MODE_LOCAL_REC);
                LogUtils.d("BOTH_ANAL", "onResponseVoiceResult, value:" + rspText);
                ret = mSfif.start(rspText, nRequestId);

            } else if (iMode == TrSession.ISS_TR_MODE_CLOUD_REC || !mSfif.isLoadSuccess()) {

                //走在线语义
                nRequestId = updateIMode(nRequestId, TrSession.ISS_TR_MODE_CLOUD_REC);

                ret = mSoif.text2Semantic(rspText, nRequestId, iSemanticCmd);
                iSemanticCmd = 0;

            } else if (iMode == TrSession.ISS_TR_MODE_MIX_REC) {
                nRequestId = updateIMode(nRequestId, TrSession.ISS_TR_MODE_MIX_REC);
                ret = sendBothSemantic(nRequestId, rspText, dConfidence);
            }

            // A failed send removes the key; a successful one stores the session's extra data so
            // the semantic result can carry it.
            if (ret != 0) {
                synchronized (mExtraMsg) {
                    mExtraMsg.remove(key);
                }
                return;
            }

            synchronized (mExtraMsg) {
                //需要加入到请求Map中
                mExtraMsg.put(key, mExtraData);
            }
        }


    }

    /**
     * Starts offline and online semantics with the same request id, reporting each failed start to
     * arbitration with its side. Returns 0 unless both fail, then the online code: offline 5 and
     * online 0 give 0; offline 5 and online 7 give 7.
     */
    private int sendBothSemantic(String nRequestId, String rspText, double dConfidence) {

        int lRet = 0;
        int fRet = 0;

        TsrBothManager.TsrResponseData data = new TsrBothManager.TsrResponseData();
        data.requestId = nRequestId;
        data.rMsgId = getMsgId(nRequestId);
        data.dConfidence = dConfidence;
        data.rspData = rspText;

        fRet = mSfif.start(rspText, nRequestId);
        data.cmd = SemanticOnlineInterface.AISDK_CMD_SEMANTIC_ERROR;
        if (fRet != 0) {

            data.errCode = fRet;
            data.success = false;
            data.online = false;
            onCheckSemanticBetterDataError(data);
        }

        lRet = mSoif.text2Semantic(rspText, nRequestId, iSemanticCmd);
        iSemanticCmd = 0;

        if (lRet != 0) {

            data.errCode = lRet;
            data.success = false;
            data.online = true;
            onCheckSemanticBetterDataError(data);
        }

        return (fRet != 0 && lRet != 0) ? lRet : 0;
    }

    /**
     * Empty text is arbitrated as an error. Otherwise the text goes to online or offline semantics
     * with the confidence appended; the session's extra data is stored only if this key has no
     * entry yet, so the second engine's transcript leaves the first entry in place.
     */
    private void handleRequestSemantic(final String rValue, String requestId, double dConfidence, boolean online) {

        if (TextUtils.isEmpty(rValue)) {
            onTrErrMsgProcResponse(requestId, TrSession.ISS_TR_MSG_Error, -1, "text is null", online);
            return;
        }


        String key = getKey(requestId);
        String nRequestId = addConfidence(requestId, dConfidence);

        int ret = 0;
        LogUtils.d("BOTH_ANAL", "requestId:" + requestId + ", result:" + rValue + ", online:" + online);

        if (online) {
            //走在线语义
            ret = mSoif.text2Semantic(rValue, nRequestId, iSemanticCmd);
            iSemanticCmd = 0;

        } else {
            ret = mSfif.start(rValue, nRequestId);
        }

        if (ret != 0) {
            return;
        }

        synchronized (mExtraMsg) {

            //需要加入到请求Map中
            if (!mExtraMsg.containsKey(key)) {
                mExtraMsg.put(key, mExtraData);
            }
        }
    }


    /**
     * Non-mixed results are delivered directly. In mixed mode a discarded id is ignored; a first
     * result TsrBothManager accepts is delivered at once and the other engine stopped, otherwise
     * it is stored and message 15 scheduled. A second result cancels the timer and delivers the
     * chosen result, or this one if none is chosen.
     */
    private synchronized void onCheckSemanticBetterData(TsrBothManager.TsrResponseData data) {

        LogUtils.d("BOTH_ANAL", "语义返回结果:" + data.rspText + ", rMsgId:" + data.rMsgId);

        if (data.iMode == TrSession.ISS_TR_MODE_MIX_REC) { //采用混合模式

            if (TsrBothManager.getInstance().equalDiscardeds(SEMANTIC, data.rMsgId)) //校验是否已经丢弃掉
            {
                return;
            }

            LogUtils.d("BOTH_ANAL", "（语义）混合返回结果, 在线or离线, " + data.online);

            TsrBothManager.TsrResponseData sData = TsrBothManager.getInstance().peek(data.rMsgId, false);

            if (sData == null) { //第一次返回的结果

                LogUtils.d("BOTH_ANAL", "（语义）混合返回结果, 第一次返回结果， " + data.rspText);

                TsrBothManager.TsrResponseData vData = TsrBothManager.getInstance().onCheckSemanticBetterData(data);
                if (vData != null) {//直接返回第一次的结果

                    mTsrEnd = true;

                    if (!vadEnd) {
                        vadEnd = true;
                        //send vad msg
                        sendCreateMsgThread(vData.requestId, TrSession.ISS_TR_MSG_SpeechEnd, 0, null);
                    }

                    if (!mTsrEnd) {
                        mTsrEnd = true;
                        handleVoiceCallback(getRequestText(vData.rspData), vData.requestId);
                    }

                    onStopMsg(vData.online);

                    LogUtils.d("BOTH_ANAL", "（语义）混合返回结果, 第一次返回结果，" + " 匹配规则完成，直接返回第一个结果，" +
                            " 在线or离线， " + vData.online);

                    dispatchMsg.removeMessages(15);

                    TsrBothManager.getInstance().addDiscardeds(SEMANTIC, vData.rMsgId);

                    handleSemanticResult(vData);

                } else {//等待第二个结果响应

                    LogUtils.d("BOTH_ANAL", "（语义）混合返回结果, 第一次返回结果， 需要等待第二个结果");

                    TsrBothManager.getInstance().add(data);

                    // Wait for the other engine: 2000 ms after an online first result, 10000 ms
                    // after an offline one.
                    long delayedTime = data.online ? 2 * 1000 : 10 * 1000;

                    Message msg = dispatchMsg.obtainMessage(15, data);
                    dispatchMsg.sendMessageDelayed(msg, delayedTime);
                }

            } else {

                //对比第二次返回结果

                LogUtils.d("BOTH_ANAL", "（语义）混合返回结果, 第二次返回结果");

                dispatchMsg.removeMessages(15);

                TsrBothManager.TsrResponseData rspData = TsrBothManager.getInstance().onCheckSemanticBetterData(sData, data);

                if (rspData == null) {//两次返回的语义结果都不可用

                    LogUtils.d("BOTH_ANAL", "（语义）混合返回结果, 第二次返回结果, 未选择到语义结果");

                    // Neither result was chosen; the second result is delivered as it is.
                    handleSemanticResult(data);


                } else {//选择出一个正确的语义结果

                    mTsrEnd = true;

                    TsrBothManager.getInstance().remove(rspData.rMsgId);

                    handleSemanticResult(rspData);
                }

            }

        } else {

            LogUtils.d("BOTH_ANAL", "非混合模式返回结果, 直接返回语义");
            dispatchMsg.removeMessages(15);

            handleSemanticResult(data);

        }

    }

    /**
     * Non-mixed failures are reported at once. In mixed mode a discarded id is ignored; if a
     * result is waiting, the timer is cancelled and a stored success is delivered, or this newer
     * failure reported. With nothing waiting, the failure is stored and message 15 scheduled.
     */
    private void onCheckSemanticBetterDataError(TsrBothManager.TsrResponseData data) {


        if (data.iMode == TrSession.ISS_TR_MODE_MIX_REC) { //采用混合模式

            if (TsrBothManager.getInstance().equalDiscardeds(SEMANTIC, data.rMsgId)) //校验是否已经丢弃掉
            {
                return;
            }

            TsrBothManager.TsrResponseData sData = TsrBothManager.getInstance().peek(data.rMsgId, true);
            if (sData != null) {
                if (sData.success) {//保留成功的结果
                    dispatchMsg.removeMessages(15);
                    TsrBothManager.getInstance().remove(sData.rMsgId);

                    handleSemanticResult(sData);
                } else {//保留失败的结果

                    dispatchMsg.removeMessages(15);
                    TsrBothManager.getInstance().remove(sData.rMsgId);

                    onResponseSemanticResult(data);
                }

            } else {

                TsrBothManager.getInstance().add(data);

                // The wait length follows the shared online flag rather than the side that failed.
                long delayedTime = online ? 2 * 1000 : 10 * 1000;

                Message msg = dispatchMsg.obtainMessage(15, data);
                dispatchMsg.sendMessageDelayed(msg, delayedTime);
            }

        } else {
            onResponseSemanticResult(data);
        }
    }

    /**
     * Cloud is chosen when asked for or when the offline engine or the general grammar is missing;
     * otherwise local when offline or asked for; otherwise mixed when asked for, starting both
     * sides. Example: mixed requested with offline loaded and grammar present, but online false,
     * gives local. Any other requested mode is returned unchanged.
     */
    private int makeMode(int iMode) {
        int mode = iMode;
        LogUtils.d(TAG, "makeMode imode = " + iMode + ", offlineManager is loaded = " + mOfflineManager.isLoadValid() + ", isGeneralExists = " + isGeneralExist());
        if (iMode == TrSession.ISS_TR_MODE_CLOUD_REC || !mOfflineManager.isLoadValid() || !isGeneralExist()) {
            voice_on_cmd = VOICE_START;
            mode = TrSession.ISS_TR_MODE_CLOUD_REC;
        } else if (!online || iMode == TrSession.ISS_TR_MODE_LOCAL_REC || !mOfflineManager.isLoadValid()) {
            voice_off_cmd = VOICE_START;
            mode = TrSession.ISS_TR_MODE_LOCAL_REC;
        } else if (iMode == TrSession.ISS_TR_MODE_MIX_REC) {
            voice_on_cmd = VOICE_START;
            voice_off_cmd = VOICE_START;
            mode = TrSession.ISS_TR_MODE_MIX_REC;
        }
        return mode;
    }

    /**
     * The general grammar counts as present under either graphs/general or general inside the
     * offline voice resource directory.
     */
    private boolean isGeneralExist() {
        return new File(mParams.offlineVoiceResDir + "/graphs/general/").exists() || new File(mParams.offlineVoiceResDir + "/general").exists();
    }

    /**
     * Holds caller data for mExtraMsg and mExtraData so the object can be handed back to listeners
     * with results.
     */
    class ReqData {
        public final Object extraData;

        public ReqData(Object extraData) {
            this.extraData = extraData;
        }
    }

    @Override
    public void onStartSuccess(ExtraData data) {
        LogUtils.d("NLPSolution", "start offline voice success!");
    }

    /**
     * Ignored when no request is running or the start belongs to another request; otherwise
     * reported through onGetError as an offline error.
     */
    @Override
    public void onStartError(int errCode, ExtraData data) {
        if (!mRunning) {
            return;
        }

        if (mRequestId != null && !mRequestId.equals(data.extraMsg)) {
            return;
        }

        onGetError(errCode, TrSession.ISS_TR_MSG_Error, true, "start offline engine failed!", data.extraMsg, false);

    }

    /**
     * Offline engine events for the current request. Speech start, speech end and volume are
     * forwarded only outside mixed mode, leaving those notifications to the online path; a silence
     * timeout becomes a SpeechTimeout error with code -1.
     */
    @Override
    public void onReturnStatus(int cmd, String msgId, String msg, ExtraData data) {
        if (!mRunning) {
            return;
        }

        if (mRequestId != null && !mRequestId.equals(data.extraMsg)) {
            return;
        }

        if (cmd == VoiceOfflineInterface.AISDK_CMD_OFFLINE_RECO_START) {
            voice_off_cmd = VOICE_START;
        } else if (cmd == VoiceOfflineInterface.AISDK_CMD_OFFLINE_RECO_SPEECH_START) {
            voice_off_cmd = VOICE_INPUT;
            if (getMode(data.extraMsg) != TrSession.ISS_TR_MODE_MIX_REC) { //not 混合
                sendCreateMsgThread(data.extraMsg, TrSession.ISS_TR_MSG_SpeechStart, 0, null);
            }
        } else if (cmd == VoiceOfflineInterface.AISDK_CMD_OFFLINE_RECO_SPEECH_END) {
            voice_off_cmd = VOICE_STOP;
            if (getMode(data.extraMsg) != TrSession.ISS_TR_MODE_MIX_REC) { //not 混合
                if (!vadEnd) {
                    vadEnd = true;
                    //send vad msg
                    sendCreateMsgThread(data.extraMsg, TrSession.ISS_TR_MSG_SpeechEnd, 0, null);
                }
            }
        } else if (cmd == VoiceOfflineInterface.AISDK_CMD_OFFLINE_RECO_DATA_VOLUME) {
            LogUtils.d("VOLUM_DATA", msg);

            if (getMode(data.extraMsg) != TrSession.ISS_TR_MODE_MIX_REC) {
                handleVolume(data.extraMsg, msg);
            }
        } else if (cmd == VoiceOfflineInterface.AISDK_CMD_OFFLINE_RECO_TIMEOUT) {
            onGetError(-1, TrSession.ISS_TR_MSG_SpeechTimeout, true, "silent timeout!", data.extraMsg, false);
        }
    }

    /**
     * Offline partial text for the current request; in mixed mode it is forwarded only when
     * offline.
     */
    @Override
    public void onTsrReturnStream(String msgId, OfflineVoiceManager.TsrResult result, ExtraData data) {

        if (!mRunning) {
            return;
        }

        if (mRequestId != null && !mRequestId.equals(data.extraMsg)) {
            return;
        }

        if (result != null && data != null) {

            boolean canResponse = true;
            if (getMode(data.extraMsg) == TrSession.ISS_TR_MODE_MIX_REC) {
                canResponse = !online;
            }

            if (canResponse) {
                onTrVoiceMsgProc(data.extraMsg, TrSession.ISS_TR_MSG_ProcessResult, 0, result.result);
            }
        }
    }

    /**
     * Final offline transcript: delivered once through mTsrEnd, and in mixed mode only when
     * offline. A mixed request then goes to semantics through message 3, anything else to voice
     * arbitration as an offline result.
     */
    @Override
    public void onTsrReturnResult(String msgId, OfflineVoiceManager.TsrResult result, ExtraData data) {

        if (!mRunning) {
            return;
        }

        if (mRequestId != null && !mRequestId.equals(data.extraMsg)) {
            return;
        }

        if (data != null) {
            boolean canResponse = false;
            if (mTsrEnd) {
                canResponse = false;
            } else {
                canResponse = true;
                if (getMode(data.extraMsg) == TrSession.ISS_TR_MODE_MIX_REC) {
                    canResponse = !online;
                }
            }

            if (canResponse) {
                mTsrEnd = true;
                handleVoiceCallback(result.result, data.extraMsg);
            }

            LogUtils.d("Confidence_Data", "dConfidence is " + result.dConfidence + "_online is " + false);

            int iMode = getMode(data.extraMsg);

            if (isMixRequest(iMode)) {

                onRequestSemantic(result.result, data.extraMsg, result.dConfidence, false);
            } else {

                TsrBothManager.TsrResponseData data1 = new TsrBothManager.TsrResponseData();
                data1.rspText = result.result;
                data1.online = false;
                data1.dConfidence = result.dConfidence;
                data1.success = true;
                data1.iMode = getMode(data.extraMsg);
                data1.requestId = data.extraMsg;
                data1.rMsgId = getMsgId(data.extraMsg);

                onCheckVoiceBetterData(data1);
            }

        }

    }

    /**
     * Posts message 3 so the semantic request is sent on the work thread rather than from the
     * engine callback.
     */
    private void onRequestSemantic(String value, String requestId, double dConfidence, boolean online) {
        dispatchMsg.obtainMessage(3, new SendData(value, requestId, dConfidence, online)).sendToTarget();
    }

    /**
     * Payload of message 3; extraMsg holds the request id the transcript belongs to.
     */
    class SendData {
        public final String value;
        public final String extraMsg;
        public final double dConfidence;
        public final boolean online;

        public SendData(String value, String extra, double dConfidence, boolean online) {
            this.value = value;
            this.extraMsg = extra;
            this.dConfidence = dConfidence;
            this.online = online;
        }
    }

    /**
     * Sends 1 for the test environment and 0 otherwise to the online voice config.
     */
    public int setVoiceRecognitionEnv(boolean isTestEnv) {
        return SpeechManager.getInstance().aisdkSetConfig(VoiceOnlineInterface.AISDK_CONFIG_VOICE_ENV_TYPE, isTestEnv ? "1" : "0");

    }

    /**
     * Sends 1 for the test environment and 0 otherwise to the online semantic config.
     */
    public int setSemanticRecognitionEnv(boolean isTestEnv) {
        return SpeechManager.getInstance().aisdkSetConfig(SemanticOnlineInterface.AISDK_CONFIG_SEMANTIC_ENV_TYPE, isTestEnv ? "1" : "0");
    }

    /**
     * Sends the bot type and id joined by a vertical bar to the native config; a foreign id
     * returns INVALID_SESSION.
     */
    public int setChatBot(String id, ChatBot mChatBot) {
        return id != null && id.equals(mId) ? SpeechManager.getInstance().aisdkSetConfig(CommonInterface.AISDK_CONFIG_CHAT_BOT, mChatBot.sBotType + "|" + mChatBot.sBotID) : ISSErrors.INVALID_SESSION;
    }


}
