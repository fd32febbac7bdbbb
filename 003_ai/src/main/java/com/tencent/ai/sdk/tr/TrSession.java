/*
 * Wraps a TrSolution as a process-wide singleton speech and semantic session, with a VoiceRecord
 * microphone source. getInstance, then init, creates the TrSolution and registers mTrCallback,
 * which yields mId. A background thread then waits for the native library and creates
 * sr_session_id. Nearly every request method refuses to run with ISS_ERROR_INVALID_CALL until that
 * id exists. Recorded audio comes back through onGetRecordData into appendAudioData. Events from
 * the solution pass through mTrCallback, which hands each one to the trv listener when it is set
 * and otherwise to the init listener; release() tears everything down and clears the singleton.
 */
package com.tencent.ai.sdk.tr;

import android.content.Context;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.tencent.ai.sdk.jni.AISDKExtContent;
import com.tencent.ai.sdk.jni.CommonInterface;
import com.tencent.ai.sdk.jni.LoadingCallback;
import com.tencent.ai.sdk.jni.SemanticOnlineInterface;
import com.tencent.ai.sdk.record.VoiceRecord;
import com.tencent.ai.sdk.record.VoiceRecordListener;
import com.tencent.ai.sdk.utils.ISSErrors;
import com.tencent.ai.sdk.utils.LogUtils;
import com.tencent.ai.sdk.utils.NetworkUtil;

@SuppressWarnings("JniMissingFunction")
public class TrSession implements VoiceRecordListener {

    private static final String TAG = "NLPSession";

    /**
     * Shared instance, reset to null by release() so that a later getInstance builds a fresh
     * session with new arguments.
     */
    private static TrSession sInstance = null;
    private final Context mContext;

    /**
     * Recognition modes passed as iMode to start and appendTextString; the boolean
     * appendTextString overload maps isNetUsed true to CLOUD_REC (0) and false to LOCAL_REC (1).
     */
    public final static int ISS_TR_MODE_CLOUD_REC = 0;
    public final static int ISS_TR_MODE_LOCAL_REC = 1;
    public final static int ISS_TR_MODE_MIX_REC = 2;

    // parameters for setParam
    public static final String VOICE_ONLINE_DEFAULT_TYPE = "0";
    public static final String VOICE_ONLINE_MANDARIN_TYPE = "1"; // mandarin
    public static final String VOICE_ONLINE_ENGLISH_TYPE = "2";  // English

    /**
     * Semantic flags mirror the SemanticOnlineInterface values; the normal session flag is 0.
     */
    public static int AISDK_FLAG_SEMANTIC_NOMAL_SESSION = 0;
    public static int AISDK_FLAG_SEMANTIC_CLEAR_PREV_SESSION = SemanticOnlineInterface.AISDK_FLAG_SEMANTIC_CLEAR_PREV_SESSION;
    public static int AISDK_FLAG_SEMANTIC_EXIT_CUR_SESSION = SemanticOnlineInterface.AISDK_FLAG_SEMANTIC_EXIT_CUR_SESSION;
    public static int AISDK_FLAG_SEMANTIC_NOT_ASR = SemanticOnlineInterface.AISDK_FLAG_SEMANTIC_NOT_ASR;
    public static int AISDK_FLAG_SEMANTIC_FORCE_CLEAR_SESSION = SemanticOnlineInterface.AISDK_FLAG_SEMANTIC_FORCE_CLEAR_SESSION;
    public static int AISDK_FLAG_SEMANTIC_NOT_SAVE_CURRENT_SESSION = SemanticOnlineInterface.AISDK_FLAG_SEMANTIC_NOT_SAVE_CURRENT_SESSION;

    /**
     * Message ids arrive as uMsg in the listener callbacks; this class itself raises
     * VoiceRecordStates and Error, and it reacts to SpeechEnd by stopping the recorder.
     */
    public static final int ISS_TR_MSG_UpLoadDictToLocalStatus = 20001;

    public static final int ISS_TR_MSG_UpLoadDictToCloudStatus = 20002;

    public static final int ISS_TR_MSG_VolumeLevel = 20003;

    public static final int ISS_TR_MSG_ResponseTimeout = 20004;

    public static final int ISS_TR_MSG_SpeechStart = 20005;

    public static final int ISS_TR_MSG_SpeechTimeout = 20006;

    public static final int ISS_TR_MSG_SpeechEnd = 20007;

    public static final int ISS_TR_MSG_Error = 20008;

    public static final int ISS_TR_MSG_Result = 20009;

    public static final int ISS_TR_MSG_VoiceResult = 20012;

    public static final int ISS_TR_MSG_ProcessResult = 20013;

    public static final int ISS_TR_MSG_VoiceRecordStates = 20014;

    public static final int ISS_TR_MSG_VoiceStart = 20015;

    // voice session start stages
    public static final int ISS_TR_MSG_VoiceStart_Stage_1 = 20016;
    public static final int ISS_TR_MSG_VoiceStart_Stage_2 = 20017;
    public static final int ISS_TR_MSG_VoiceStart_Stage_3 = 20018;
    public static final int ISS_TR_MSG_VoiceStart_Stage_4 = 20019;

    // param type
    public static final int ISS_TR_CMD_SEMANTIC_RESULT = SemanticOnlineInterface.AISDK_CMD_SEMANTIC_RESULT;
    public static final int ISS_TR_CMD_MEDIA_SEMANTIC_RESULT = SemanticOnlineInterface.AISDK_CMD_MEDIA_SEMANTIC_RESULT;
    public static final int ISS_TR_CMD_COMPLEX_SEMANTIC_RESULT = SemanticOnlineInterface.AISDK_CMD_COMPLEX_SEMANTIC_RESULT;

    // voice type request parameter
    public static final String ISS_TR_PARAM_VOICE_TYPE = "voice_type";
    // 仅获得语音识别
    public static final String ISS_TR_PARAM_VOICE_TYPE_RSP_VOICE = "voice_type_voice";
    // 返回语音识别和语义识别结果
    public static final String ISS_TR_PARAM_VOICE_TYPE_RSP_ALL = "voice_type_all";

    // dict type
    public static final String DICT_CONTACT_TYPE = "contact";
    public static final String DICT_MUSIC_TYPE = "music";
    public static final String DICT_KEYWORD_TYPE = "keyword";

    // req type
    public static final int ISS_TR_REQ_TYPE_TEXT = SemanticOnlineInterface.AISDK_SEMANTIC_REQ_TYPE_TEXT;
    public static final int ISS_TR_REQ_TYPE_SEMANTIC = SemanticOnlineInterface.AISDK_SEMANTIC_REQ_TYPE_SEMANTIC;

    // nlp domin id config information
    public static final String AISDK_CONFIG_ASR_DOMAIN = String.valueOf(CommonInterface.AISDK_CONFIG_ASR_DOMAIN);
    public static final String ASR_GENERNAL_DOMAIN = "10";  // 通用 default
    public static final String ASR_SPEAKER_DOMAIN = "80";   // 音箱
    public static final String ASR_CAR_DOMAIN = "90";   // 车机

    // audio format type
    public static String AISDK_CONFIG_AUDIO_FORMAT = String.valueOf(CommonInterface.AISDK_CONFIG_AUDIO_FORMAT);

    /**
     * Audio format values that go with the AISDK_CONFIG_AUDIO_FORMAT key.
     */
    public static String AIAUDIOFORMATTYPE_PCM = "1";
    public static String AIAUDIOFORMATTYPE_WAV = "2";
    public static String AIAUDIOFORMATTYPE_SPEEX = "4";
    public static String AIAUDIOFORMATTYPE_AMR = "5";

    // vad silent max voice dutation config
    public static String AISDK_CONFIG_VOICE_VAD_SILENT_MAX = "500";

    /**
     * Handle returned by srSolution.apply for the callback; most solution calls pass it along with
     * sr_session_id.
     */
    private String mId;
    /**
     * Stays null until native loading succeeds and goes back to null after release(); every
     * guarded method tests it first.
     */
    private String sr_session_id;

    private TrSolution srSolution;
    /**
     * Set by init and used by mTrCallback only when mTrvListener is null.
     */
    private ITrListener mNLPListener;
    private TrParameters mParams = null;

    /**
     * Overrides mNLPListener: while it is non-null, every callback in mTrCallback goes here
     * instead.
     */
    private ITrListener mTrvListener;

    /**
     * Created once per instance; its data and state callbacks come back to this object once
     * start() sets it as the listener.
     */
    private VoiceRecord mRecord;

    private TrSession(@NonNull Context context, @NonNull TrParameters params) {
        LogUtils.d("SrSession", "new SrSession");
        this.mContext = context;

        mParams = params;
        mRecord = new VoiceRecord();
    }

    /**
     * The listener is stored before initServiceEx runs, so the failure path in the loading
     * callback can already report to it.
     */
    public void init(@NonNull ITrListener mSrListener) {
        mNLPListener = mSrListener;

        if (mParams == null) {
            LogUtils.e("srSession", "we need a no null TrParameter");
            return;
        }
        initServiceEx(mParams);
    }

    /**
     * Does nothing before init has created srSolution, or after release.
     */
    public void setOneshotMode(boolean oneshot) {
        if (srSolution != null) {
            srSolution.setOneshotMode(oneshot);
        }
    }

    /**
     * Double-checked locking on the class. Once an instance exists, the context and params passed
     * in are ignored until release() clears sInstance.
     */
    public static TrSession getInstance(@NonNull Context context, @NonNull TrParameters params) {
        if (sInstance == null) {
            synchronized (TrSession.class) {
                if (sInstance == null) {
                    sInstance = new TrSession(context, params);
                }
            }
        }
        return sInstance;
    }

    public void setTrvListener(ITrListener listener) {
        this.mTrvListener = listener;
    }

    /**
     * Synchronized so that two init calls cannot build TrSolution objects at the same time. mId is
     * set right away, but sr_session_id only appears later, on the loader thread.
     */
    private synchronized void initServiceEx(@NonNull TrParameters params) {
        LogUtils.d(TAG, "sr initServiceEx start");
        if (srSolution != null) {// 已经初始化了
            new Thread(new Runnable() {

                @Override
                public void run() {
                    mNLPListener.onTrInited(true, 0);
                }
            }).start();
        }
        srSolution = new TrSolution(params);
        mId = srSolution.apply(mTrCallback);

        // the session id is created once the native library has finished loading
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Until this callback reports success, sr_session_id stays null, so start, append
                // and request calls return ISS_ERROR_INVALID_CALL. A failed load reaches the
                // listener as onTrInited(false, -1).
                LoadingCallback callback = new LoadingCallback() {
                    @Override
                    public void onLoadFinished(boolean isSuccess) {
                        if (isSuccess) {
                            sr_session_id = srSolution.createSessionId();
                            srSolution.createEx(mId);
                            LogUtils.d(TAG, "createEx return id=" + sr_session_id);
                        } else {
                            mNLPListener.onTrInited(false, -1);
                        }
                    }
                };
                srSolution.waitNativeLoading(callback);
            }
        }).start();
    }

    /**
     * Needs only srSolution, not a session id. It returns ISS_ERROR_INVALID_PARA when init has not
     * run or resDir is null or empty.
     */
    public synchronized int getActiveKey(String resDir) {
        if (srSolution == null || resDir == null || resDir.equals("")) {
            LogUtils.d(TAG, "getActiveKey Res is null");
            return ISSErrors.ISS_ERROR_INVALID_PARA;
        }
        LogUtils.d(TAG, "getActiveKey");
        return srSolution.getActiveKey(resDir);
    }

    /**
     * The overloads fill in defaults in turn. For example, start(ISS_TR_MODE_CLOUD_REC, true)
     * takes isNetUsed from the current network state, then uses a null extendObj and an
     * iSemanticCmd of 0.
     */
    public int start(int iMode, boolean isOnlineSem) {
        return start(iMode, isOnlineSem, NetworkUtil.isNetworkAvailable(mContext));
    }

    public int start(int iMode, boolean isOnlineSem, boolean isNetUsed) {
        return start(iMode, isOnlineSem, null, isNetUsed);
    }

    public synchronized int start(int iMode, boolean isOnlineSem, Object extendObj, boolean isNetUsed) {
        return start(iMode, isOnlineSem, extendObj, 0, isNetUsed);
    }

    /**
     * The native session is started first. Recording starts only when that returns 0, and the
     * recorder's start code then becomes the result; a non-zero session error is returned without
     * touching the recorder.
     */
    public synchronized int start(int iMode, boolean isOnlineSem, Object extendObj, int iSemanticCmd, boolean isNetUsed) {
        if (sr_session_id == null) {
            LogUtils.d(TAG, "session id is null, return ISS_ERROR_INVALID_CALL");
            return ISSErrors.ISS_ERROR_INVALID_CALL;
        }

        int errid = srSolution.sessionStart(sr_session_id, mId, iMode, extendObj, iSemanticCmd, isNetUsed);
        if (errid == 0) {
            errid = startRecord(isOnlineSem);
        } else {
            return errid;
        }
        LogUtils.d(TAG, "start return " + errid);
        return errid;
    }

    /**
     * Any running recording is stopped first. When isOnlineSem is false, no recorder is attached
     * and 0 is returned, so audio reaches the session only through direct appendAudioData calls.
     */
    private int startRecord(boolean isOnlineSem) {
        mRecord.stop();
        if (isOnlineSem) {
            mRecord.setListener(this);
            return mRecord.start();
        } else {
            return 0;
        }
    }

    /**
     * Maps commas, newlines and spaces to '|'; for example, "a,b c\nd" becomes "a|b|c|d". Null or
     * empty input gives null.
     */
    private static String trimInvalid(String dict) {
        if (TextUtils.isEmpty(dict)) {
            return null;
        }
        return dict.replaceAll("[,\n ]", "|");
    }

    /**
     * The recorder listener is detached before the native stop, so chunks still in flight are not
     * appended to a stopping session.
     */
    public synchronized int stop() {
        if (sr_session_id == null) {
            LogUtils.d(TAG, "stop return ISS_ERROR_INVALID_CALL");
            return ISSErrors.ISS_ERROR_INVALID_CALL;
        }
        mRecord.stop();
        mRecord.setListener(null);
        int errid = srSolution.sessionStop(sr_session_id);
        LogUtils.d(TAG, "stop return " + errid);
        return errid;
    }

    /**
     * After this, sr_session_id and srSolution are null and the singleton is cleared under the
     * same class lock that getInstance uses. If the session id was never created, the call returns
     * ISS_ERROR_INVALID_CALL and the instance is kept.
     */
    public synchronized int release() {
        if (sr_session_id == null) {
            LogUtils.d(TAG, "release return ISS_ERROR_INVALID_CALL");
            return ISSErrors.ISS_ERROR_INVALID_CALL;
        }
        mRecord.stop();
        mRecord.setListener(null);
        int errid = srSolution.release(sr_session_id, mId);
        sr_session_id = null;
        srSolution = null;
        synchronized (TrSession.class) {
            sInstance = null;
        }
        LogUtils.d(TAG, "release return " + errid);
        return errid;
    }

    /**
     * A null TrSemantic is turned into an empty string, so it passes the null check in the String
     * overload and is sent as empty.
     */
    public synchronized int reqWithComplexSemantic(TrSemantic semantic, boolean isNetUsed, int iSemanticCmd, Object extendObj) {
        String strSemantic = semantic != null ? semantic.toJson() : "";
        return reqWithComplexSemantic(strSemantic, isNetUsed, iSemanticCmd, extendObj);
    }

    @Deprecated
    public synchronized int reqWithComplexSemantic(String semantic, boolean isNetUsed, int iSemanticCmd, Object extendObj) {
        if (sr_session_id == null) {
            LogUtils.d(TAG, "session id error");
            return ISSErrors.ISS_ERROR_INVALID_CALL;
        }
        if (semantic == null) {
            return ISSErrors.ISS_ERROR_INVALID_PARA;
        }
        return srSolution.appendComplexSemantic(sr_session_id, mId, semantic, isNetUsed, iSemanticCmd, extendObj);
    }

    /**
     * The second argument is forwarded in the isNetUsed position, with iSemanticCmd set to 0.
     */
    public synchronized int reqWithComplexSemantic(TrSemantic semantic, boolean isFinished, Object extendObj) {
        return reqWithComplexSemantic(semantic, isFinished, 0, extendObj);
    }

    @Deprecated
    public synchronized int reqWithComplexSemantic(String semantic, boolean isNetUsed, Object extendObj) {
        return reqWithComplexSemantic(semantic, isNetUsed, 0, extendObj);
    }

    /**
     * 1. asr_with_semantic{1st conv} + semantic{2nd conv} + text{3rd conv}
     * else {
     * 2.1 semantic{1st conv} + text{2nd conv}
     * 3.1 text
     * }
     *
     * @param text        AISDK_SEMANTIC_REQ_TYPE_TEXT
     * @param semantic    AISDK_SEMANTIC_REQ_TYPE_SEMANTIC
     */
    public synchronized int sendOnlineText2SemanticEx(String text, TrSemantic semantic, AISDKExtContent[] info, int iReqType, Object extendObj) {
        // Unlike reqWithComplexSemantic, a null semantic stays null here and is passed on as is.
        String strSemantic = semantic == null ? null : semantic.toJson();
        return sendOnlineText2SemanticEx(text, strSemantic, info, iReqType, extendObj);
    }

    @Deprecated
    public synchronized int sendOnlineText2SemanticEx(String text, String semantic, AISDKExtContent[] info, int iReqType, Object extendObj) {
        if (sr_session_id == null) {
            LogUtils.d(TAG, "session id error");
            return ISSErrors.ISS_ERROR_INVALID_CALL;
        }
        if (srSolution == null) {
            return 20002;
        }
        return srSolution.sendOnlineText2SemanticEx(sr_session_id, mId, text, semantic, info, iReqType, extendObj);
    }

    public synchronized int appendTextString(String content, boolean isNetUsed, Object extendObj) {
        return appendTextString(content, isNetUsed, 0, extendObj);
    }

    /**
     * appendTextString
     *
     * @param content       文本内容
     * @param isNetUsed     是否使用网络
     * @param iSemanticCmd  会话标识
     * @param extendObj     透传参数
     */
    public synchronized int appendTextString(String content, boolean isNetUsed, int iSemanticCmd, Object extendObj) {
        // Only chooses the mode. The network state that is actually sent is read again at the
        // moment of the call in the iMode overload.
        int iMode = isNetUsed ? ISS_TR_MODE_CLOUD_REC : ISS_TR_MODE_LOCAL_REC;
        return appendTextString(iMode, content, iSemanticCmd, extendObj);
    }

    public synchronized int appendTextString(int iMode, String content, Object extendObj) {
        return appendTextString(iMode, content, 0, extendObj);
    }

    /**
     * @param content       文本内容
     * @param iSemanticCmd  会话标识
     * @param extendObj     透传参数
     */
    public synchronized int appendTextString(int iMode, String content, int iSemanticCmd, Object extendObj) {
        // Empty or null text is rejected with ISS_ERROR_INVALID_PARA before any native call.
        if (sr_session_id == null) {
            LogUtils.d(TAG, "session id error");
            return ISSErrors.ISS_ERROR_INVALID_CALL;
        }
        if (TextUtils.isEmpty(content)) {
            return ISSErrors.ISS_ERROR_INVALID_PARA;
        }
        return srSolution.appendTextString(iMode, sr_session_id, mId, content, iSemanticCmd, extendObj, NetworkUtil.isNetworkAvailable(mContext));
    }

    /**
     * Called on the recorder's thread through onGetRecordData. Being synchronized orders it with
     * stop and release, and once release has run it returns ISS_ERROR_INVALID_CALL, so the chunk
     * is dropped. len is passed through as given.
     */
    public synchronized int appendAudioData(byte[] data, int len) {
        if (sr_session_id == null) {
            LogUtils.d(TAG, "session id error");
            return ISSErrors.ISS_ERROR_INVALID_CALL;
        }
        if (data == null) {
            return ISSErrors.ISS_ERROR_INVALID_PARA;
        }
        return srSolution.appendAudioData(sr_session_id, data, len);
    }

    /**
     * Recording is stopped and detached before the end marker is sent, so no chunk can be appended
     * after it.
     */
    public synchronized int endAudioData() {
        if (sr_session_id == null) {
            LogUtils.d(TAG, "endAudioData return ISS_ERROR_INVALID_CALL");
            return ISSErrors.ISS_ERROR_INVALID_CALL;
        }
        mRecord.stop();
        mRecord.setListener(null);
        int errid = srSolution.endAudioData(sr_session_id);
        LogUtils.d(TAG, "endAudioData return " + errid);
        return errid;
    }

    /**
     * A null chatBot gets the same ISS_ERROR_INVALID_CALL code as a missing session.
     */
    public synchronized int setChatBot(ChatBot chatBot) {
        if (sr_session_id != null && chatBot != null) {
            return srSolution.setChatBot(sr_session_id, chatBot);
        } else {
            LogUtils.d(TAG, "session id error");
            return ISSErrors.ISS_ERROR_INVALID_CALL;
        }
    }

    public synchronized int reqMusic(String mediaId, String action, Object extendObj) {
        return reqMusic(mediaId, action, 0, extendObj);
    }

    /**
     * Builds a music semantic from action and mediaId and sends it as a complex semantic request
     * with isNetUsed true.
     */
    public synchronized int reqMusic(String mediaId, String action, int iSemanticCmd, Object extendObj) {
        TrSemantic trSemantic = TrSemantic.buildMusicSemantic(action, mediaId);
        return reqWithComplexSemantic(trSemantic, true, iSemanticCmd, extendObj);
    }

    public synchronized int reqMusic(String mediaId, String extraMsg) {
        if (sr_session_id == null) {
            LogUtils.d(TAG, "reqMusic return ISS_ERROR_INVALID_CALL");
            return ISSErrors.ISS_ERROR_INVALID_CALL;
        }
        int errid = srSolution.reqMusic(sr_session_id, mId, mediaId, null);
        LogUtils.d(TAG, "reqMusic return " + errid);
        return errid;
    }

    public synchronized int reqFM(String dollarshowname, int channelId, Object extendObj) {
        if (sr_session_id == null) {
            LogUtils.d(TAG, "reqFM return ISS_ERROR_INVALID_CALL");
            return ISSErrors.ISS_ERROR_INVALID_CALL;
        }
        int errid = srSolution.reqFM(sr_session_id, mId, dollarshowname, channelId, extendObj);
        LogUtils.d(TAG, "reqFM return " + errid);
        return errid;
    }

    public synchronized int reqFM(String dollarshowname, int channelId, String szLocalRes) {
        if (sr_session_id == null) {
            LogUtils.d(TAG, "reqFM return ISS_ERROR_INVALID_CALL");
            return ISSErrors.ISS_ERROR_INVALID_CALL;
        }
        int errid = srSolution.reqFM(sr_session_id, mId, dollarshowname, channelId, null);
        LogUtils.d(TAG, "reqFM return " + errid);
        return errid;
    }

    public synchronized int uploadDict(String dict, int flag) {
        if (sr_session_id == null) {
            LogUtils.d(TAG, "uploadDict return ISS_ERROR_INVALID_CALL");
            return ISSErrors.ISS_ERROR_INVALID_CALL;
        }
        int errid = srSolution.uploadDict(sr_session_id, mId, dict, flag);
        LogUtils.d(TAG, "uploadDict return " + errid);
        return errid;
    }

    /**
     * Passes this session to the solution along with the session id.
     */
    public synchronized int setParam(String param, String value) {
        if (sr_session_id == null) {
            LogUtils.d(TAG, "ISS_ERROR_INVALID_CALL");
            return ISSErrors.ISS_ERROR_INVALID_CALL;
        }
        int errid = srSolution.setParam(this, sr_session_id, param, value);
        LogUtils.d(TAG, "setParam return " + errid);
        return errid;
    }

    /**
     * @param timeOut the silence timeout value
     * @return setSlienceTimeout return
     */
    public synchronized int setSlientTimeout(int timeOut) {
        if (sr_session_id == null) {
            LogUtils.d(TAG, "ISS_ERROR_INVALID_CALL");
            return ISSErrors.ISS_ERROR_INVALID_CALL;
        } else {
            return srSolution.setSlientTimeout(timeOut);
        }
    }

    @Override
    public void onGetRecordData(byte[] data, int len) {
        appendAudioData(data, len);
    }

    @Override
    public void onGetRecordState(int record_state) {
        // Record state changes are routed through the same dispatch path as native voice messages,
        // so listeners receive them as ISS_TR_MSG_VoiceRecordStates. The recorder thread can still
        // report after release() has cleared srSolution; such a report is dropped.
        TrSolution solution = srSolution;
        if (solution == null) {
            return;
        }
        mTrCallback.onTrVoiceMsgProc_(ISS_TR_MSG_VoiceRecordStates, record_state, "", solution.getExtraData(sr_session_id));
    }

    @Override
    public void onGetError(int error_id) {
        // The field is read once into a local, so a release() on another thread cannot null it
        // between the check and the use. The error then goes through mTrCallback, which also stops
        // the recorder.
        TrSolution solution = srSolution;
        if (solution == null) {
            return;
        }
        mTrCallback.onTrVoiceErrMsgProc_(ISS_TR_MSG_Error, error_id, "", solution.getExtraData(sr_session_id));
    }

    /**
     * Both environment switches need a live session id, else they return ISS_ERROR_INVALID_CALL.
     */
    public synchronized int setVoiceRecognitionEnv(boolean is_test_env) {
        if (sr_session_id == null) {
            LogUtils.d(TAG, "setVoiceRecognitionEnv");
            return ISSErrors.ISS_ERROR_INVALID_CALL;
        } else {
            return srSolution.setVoiceRecognitionEnv(is_test_env);
        }
    }

    public synchronized int setSemanticRecognitionEnv(boolean is_test_env) {
        if (sr_session_id == null) {
            LogUtils.d(TAG, "setSemanticRecognitionEnv");
            return ISSErrors.ISS_ERROR_INVALID_CALL;
        } else {
            return srSolution.setSemanticRecognitionEnv(is_test_env);
        }
    }

    /**
     * Single bridge from TrSolution back to the app. Each event goes to exactly one listener,
     * preferring mTrvListener, and is dropped when neither listener is set.
     */
    private IITrListener mTrCallback = new IITrListener() {

        @Override
        public void onTrInited_(boolean isSussess, int errCode) {
            if (mTrvListener != null) {
                LogUtils.d(TAG, "trv mode return");
                mTrvListener.onTrInited(isSussess, errCode);
            } else if (mNLPListener != null) {
                mNLPListener.onTrInited(isSussess, errCode);
            }
        }

        @Override
        public void onTrVoiceMsgProc_(long uMsg, long wParam, String lParam, Object extraMsg) {
            // The recorder is stopped as soon as speech end is reported, before any listener sees
            // the message.
            if (uMsg == ISS_TR_MSG_SpeechEnd) {
                mRecord.stop();
            }

            if (mTrvListener != null) {
                LogUtils.d(TAG, "trv mode return");
                mTrvListener.onTrVoiceMsgProc(uMsg, wParam, lParam, extraMsg);
            } else if (mNLPListener != null) {
                mNLPListener.onTrVoiceMsgProc(uMsg, wParam, lParam, extraMsg);
            }
        }

        @Override
        public void onTrSemanticMsgProc_(long uMsg, long wParam, int cmd, String lParam, Object extraMsg) {
            if (mTrvListener != null) {
                LogUtils.d(TAG, "trv mode return");
                mTrvListener.onTrSemanticMsgProc(uMsg, wParam, cmd, lParam, extraMsg);
            } else if (mNLPListener != null) {
                mNLPListener.onTrSemanticMsgProc(uMsg, wParam, cmd, lParam, extraMsg);
            }
        }

        @Override
        public void onTrVoiceErrMsgProc_(long type, long errid, String errmsg, Object obj) {
            // Any voice error stops the recorder first, whether it came from the native side or
            // from onGetError.
            mRecord.stop();
            if (mTrvListener != null) {
                LogUtils.d(TAG, "trv mode return");
                mTrvListener.onTrVoiceErrMsgProc(type, errid, errmsg, obj);
            } else if (mNLPListener != null) {
                mNLPListener.onTrVoiceErrMsgProc(type, errid, errmsg, obj);
            }
        }

        @Override
        public void onTrSemanticErrMsgProc_(long uMsg, long errCode, int cmd, String lParam, Object extraMsg) {
            if (mTrvListener != null) {
                LogUtils.d(TAG, "trv mode return");
                mTrvListener.onTrSemanticErrMsgProc(uMsg, errCode, cmd, lParam, extraMsg);
            } else if (mNLPListener != null) {
                LogUtils.d(TAG, "tr mode return");
                mNLPListener.onTrSemanticErrMsgProc(uMsg, errCode, cmd, lParam, extraMsg);
            }
        }

        // Messages are forwarded only while srSolution exists; after release() they are ignored.
        @Override
        public void dispatchHandler(Message msg) {
            if (srSolution != null) {
                srSolution.dispatchHandler(msg);
            }
        }
    };

}
