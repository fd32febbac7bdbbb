/*
 * Wraps a SpeechSolution engine as one shared voice and text understanding session. getInstance
 * creates the object, and initServiceEx loads the engine on a worker thread, setting sr_session_id
 * only when loading succeeds; the request methods then forward to the engine keyed by that id and
 * by mId. While sr_session_id is null, most public methods return ISS_ERROR_INVALID_CALL. Audio
 * comes either from the caller through appendAudioData or from the built-in VoiceRecord, which
 * calls back into this class as its VoiceRecordListener. Engine events return through mTrCallback,
 * which forwards them to the voicetalk listener if set, else to the normal listener; release tears
 * everything down and clears the shared instance.
 */
package com.tencent.ai.sdk.tsr;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.tencent.ai.sdk.jni.AISDKExtContent;
import com.tencent.ai.sdk.jni.SemanticOnlineInterface;
import com.tencent.ai.sdk.jni.LoadingCallback;
import com.tencent.ai.sdk.record.VoiceRecord;
import com.tencent.ai.sdk.record.VoiceRecordListener;
import com.tencent.ai.sdk.settings.SemanticConfig;
import com.tencent.ai.sdk.tr.ChatBot;
import com.tencent.ai.sdk.tr.ITrListener;
import com.tencent.ai.sdk.tr.TrParameters;
import com.tencent.ai.sdk.tr.TrSemantic;
import com.tencent.ai.sdk.utils.ISSErrors;
import com.tencent.ai.sdk.utils.Logger;
import com.tencent.ai.sdk.utils.SdkUtils;

/**
 * 语义理解会话类.
 */
public class TrSession implements VoiceRecordListener {

    /**
     * Log tag for most debug lines here; the newer constructors and init log under their own
     * literal tags instead.
     */
    private static final String TAG = "NLPSession";

    /**
     * 初始化状态
     */
    public static final int ISS_TR_MSG_InitStatus = 20000;
    /**
     * 词典上传到本地的状态
     */
    public static final int ISS_TR_MSG_UpLoadDictToLocalStatus = 20001;
    /**
     * 词典上传到云端的状态
     */
    public static final int ISS_TR_MSG_UpLoadDictToCloudStatus = 20002;

    /**
     * 音量大小
     */
    public static final int ISS_TR_MSG_VolumeLevel = 20003;
    /**
     * 云端响应超时
     */
    public static final int ISS_TR_MSG_ResponseTimeout = 20004;

    /**
     * 语音开始
     */
    public static final int ISS_TR_MSG_SpeechStart = 20005;
    /**
     * 语音超时
     */
    public static final int ISS_TR_MSG_SpeechTimeout = 20006;
    /**
     * 语音结束，收到后停止录音
     */
    public static final int ISS_TR_MSG_SpeechEnd = 20007;
    /**
     * <b>ISS_TR_MSG_Error(20008)</b><br/>
     * 发生错误时所返回的消息<br/>
     */
    public static final int ISS_TR_MSG_Error = 20008;

    /**
     * <b>ISS_TR_MSG_Result(20009)</b><br/>
     * 引擎返回结果消息<br/>
     */
    public static final int ISS_TR_MSG_Result = 20009;

    /**
     * <b>ISS_TR_MSG_VoiceResult(20012)</b><br/>
     * 语音识别结果<br/>
     */
    public static final int ISS_TR_MSG_VoiceResult = 20012;

    /**
     * <b>ISS_TR_MSG_ProcessResult(20013)</b><br/>
     * 处理结果<br/>
     */
    public static final int ISS_TR_MSG_ProcessResult = 20013;

    /**
     * <b>ISS_TR_MSG_VoiceRecordStates(20014)</b><br/>
     * 录音机状态信息<br/>
     * Parameter1:  录音机状态信息<br/>
     */
    public static final int ISS_TR_MSG_VoiceRecordStates = 20014;

    /**
     * <b>ISS_TR_MSG_VoiceStart(20015)</b><br/>
     * 录音开始<br/>
     */
    public static final int ISS_TR_MSG_VoiceStart = 20015;

    /**
     * <b>ISS_TR_MSG_InitStreamCloudSuccess(20016)</b><br/>
     * 流式mode建立识别链接成功
     */
    public static final int ISS_TR_MSG_InitStreamCloudSuccess = 20016;

    /**
     * <b>ISS_TR_MSG_InitStreamCloudFailure(20017)</b><br/>
     * 流式mode建立识别链接失败
     */
    public static final int ISS_TR_MSG_InitStreamCloudFailure = 20017;

    /**
     * <b>ISS_TR_MSG_VoiceStart_Stage_1(30001)</b><br/>
     * VoiceStart第一阶段
     */
    public static final int ISS_TR_MSG_VoiceStart_Stage_1 = 30001;
    /**
     * <b>ISS_TR_MSG_VoiceStart_Stage_2(30002)</b><br/>
     * VoiceStart第二阶段
     */
    public static final int ISS_TR_MSG_VoiceStart_Stage_2 = 30002;

    /**
     * <b>ISS_TR_MSG_VoiceStart_Stage_3(30003)</b><br/>
     * VoiceStart第三阶段
     */
    public static final int ISS_TR_MSG_VoiceStart_Stage_3 = 30003;

    /**
     * <b>ISS_TR_MSG_VoiceStart_Stage_4(30004)</b><br/>
     * VoiceStart第四阶段
     */
    public static final int ISS_TR_MSG_VoiceStart_Stage_4 = 30004;

    /**
     * 语义结果<br/>
     * <b>cmd = ISS_TR_CMD_SEMANTIC_RESULT</b>
     */
    public static final int ISS_TR_CMD_SEMANTIC_RESULT = SemanticOnlineInterface.AISDK_CMD_SEMANTIC_RESULT;

    /**
     * 媒体语义结果
     */
    public static final int ISS_TR_CMD_MEDIA_SEMANTIC_RESULT = SemanticOnlineInterface.AISDK_CMD_MEDIA_SEMANTIC_RESULT;
    /**
     * 复杂语义结果<br/>
     */
    public static final int ISS_TR_CMD_COMPLEX_SEMANTIC_RESULT = SemanticOnlineInterface.AISDK_CMD_COMPLEX_SEMANTIC_RESULT;

    /**
     * 语音返回格式<br/>
     * RSP_VOICE：只要语音返回结果<br/>
     * RSP_ALL：要返回标识的全部数据<br/>
     */
    public static final String ISS_TR_PARAM_VOICE_TYPE = "voice_type";
    /**
     * Values to pair with the ISS_TR_PARAM_VOICE_TYPE key, matching RSP_VOICE and RSP_ALL in the
     * comment above.
     */
    public static final String ISS_TR_PARAM_VOICE_TYPE_RSP_VOICE = "voice_type_voice";
    public static final String ISS_TR_PARAM_VOICE_TYPE_RSP_ALL = "voice_type_all";
    public static final String DICT_CONTACT_TYPE = "contact"; // 联系人词典
    public static final String DICT_MUSIC_TYPE = "music"; // 音乐词典
    public static final String DICT_KEYWORD_TYPE = "keyword"; // 关键字词典
    /**
     * 请求类型<br/>
     * ISS_TR_REQ_TYPE_TEXT：纯文本<br/>
     * ISS_TR_REQ_TYPE_SEMANTIC：语义<br/>
     */
    public static final int ISS_TR_REQ_TYPE_TEXT = SemanticConfig.AISDK_SEMANTIC_REQ_TYPE_TEXT;
    public static final int ISS_TR_REQ_TYPE_SEMANTIC = SemanticConfig.AISDK_SEMANTIC_REQ_TYPE_SEMANTIC;
    /**
     * 默认ASR领域
     */
    public static final String AISDK_CONFIG_ASR_DOMAIN = String.valueOf(10);
    /**
     * 通用
     */
    public static final String ASR_GENERNAL_DOMAIN = "10";
    /**
     * 声纹
     */
    public static final String ASR_SPEAKER_DOMAIN = "80";
    /**
     * 车载类目
     */
    public static final String ASR_CAR_DOMAIN = "90";
    /**
     * 音频格式
     */
    public static String AISDK_CONFIG_AUDIO_FORMAT = String.valueOf(3);
    /**
     * 录音编码请参照以下正整数：  <br/>  1-pcm  <br/>  2-wav  <br/>  4-speex<br>  5-amr <br/>  6-微信speex  <br/>  7-opus <br/>  8-mp3 <br/>
     */
    public static String AIAUDIOFORMATTYPE_PCM = "1";
    public static String AIAUDIOFORMATTYPE_WAV = "2";
    public static String AIAUDIOFORMATTYPE_SPEEX = "4";
    public static String AIAUDIOFORMATTYPE_AMR = "5";
    public static String AIAUDIOFORMATTYPE_WX_SPEEX = "6";
    public static String AIAUDIOFORMATTYPE_OPUS = "7";
    public static String AIAUDIOFORMATTYPE_MP3 = "8";
    /**
     * Recognition-mode values listed in the getInstance javadoc: cloud, local, and local plus
     * cloud.
     */
    public static final int ISS_TR_MODE_CLOUD_REC = 0;
    public static final int ISS_TR_MODE_LOCAL_REC = 1;
    public static final int ISS_TR_MODE_MIX_REC = 2;
    public static final String VOICE_ONLINE_DEFAULT_TYPE = "0";
    public static final String VOICE_ONLINE_MANDARIN_TYPE = "1";
    public static final String VOICE_ONLINE_ENGLISH_TYPE = "2";
    /**
     * 本地VAD静音参数<br/>
     */
    public static String AISDK_CONFIG_VOICE_VAD_SILENT_MAX = "500";
    /**
     * Flags passed as recognitionMode to start(); 0 is the plain single exchange and the others
     * copy their values from SemanticConfig. None of these is final, so an assignment anywhere
     * changes the value for every later caller.
     */
    public static int AISDK_FLAG_SEMANTIC_NOMAL_SESSION = 0;
    public static int AISDK_FLAG_SEMANTIC_CLEAR_PREV_SESSION = SemanticConfig.AISDK_FLAG_SEMANTIC_CLEAR_PREV_SESSION;
    public static int AISDK_FLAG_SEMANTIC_EXIT_CUR_SESSION = SemanticConfig.AISDK_FLAG_SEMANTIC_EXIT_CUR_SESSION;
    public static int AISDK_FLAG_SEMANTIC_NOT_ASR = SemanticConfig.AISDK_FLAG_SEMANTIC_NOT_ASR;
    public static int AISDK_FLAG_SEMANTIC_FORCE_CLEAR_SESSION = SemanticConfig.AISDK_FLAG_SEMANTIC_FORCE_CLEAR_SESSION;
    public static int AISDK_FLAG_SEMANTIC_NOT_SAVE_CURRENT_SESSION = SemanticConfig.AISDK_FLAG_SEMANTIC_NOT_SAVE_CURRENT_SESSION;
    /**
     * Shared instance, created under the TrSession.class lock by each getInstance overload and set
     * back to null only in release(). The public deprecated constructor does not set it, so an
     * object built that way is never the shared one.
     */
    private static TrSession sInstance = null;
    /**
     * Read only for the network check in start(..., isMobile) and appendTextString, which pass
     * SdkUtils.isNetworkAvailable to the engine.
     */
    private final Context mContext;
    /**
     * Filled by the legacy constructors or handed in by getInstance(Context, TrParameters); init()
     * refuses to start the engine while it is null.
     */
    private TrParameters mParams = null;
    /**
     * Null from construction until the engine reports a successful load in initServiceEx, and null
     * again after release(). The request methods test it first, so calls made before loading
     * finishes fail with ISS_ERROR_INVALID_CALL instead of reaching the engine.
     */
    private String sr_session_id = null; //会话句柄
    /**
     * Replaced by each initServiceEx call and set to null by release(); getActiveKey and the
     * recorder callbacks test it directly instead of the session id.
     */
    private SpeechSolution srSolution;
    private ITrListener mNLPListener; //回调函数
    /**
     * When non-null, this listener receives every event routed through mTrCallback, and
     * mNLPListener gets none of them. The load-failure report and the repeated-init success report
     * in initServiceEx do not go through mTrCallback; they always go straight to mNLPListener.
     */
    private ITrListener mTrvListener; //voicetalk回调函数
    private String resDir;
    private String mImei;
    private String mSerialNumber = "";
    /**
     * Key returned by srSolution.addListener for mTrCallback; every session call sends it with the
     * session id so the engine can tell which listener the request belongs to.
     */
    private String mId;
    /**
     * The only listener this class registers with the engine. Each method picks one target:
     * mTrvListener when set, otherwise mNLPListener, otherwise the event is dropped. Both
     * voice-message paths may also stop the recorder before forwarding.
     */
    private TrAidlListener mTrCallback = new TrAidlListener() {
        @Override
        public void onTrInited(boolean isSuccess, int code) {
            // For example, with both listeners set, onTrInited(true, 0) reaches only the voicetalk
            // listener.
            if (mTrvListener != null) {
                Logger.debug(TAG, "trv mode return");
                mTrvListener.onTrInited(isSuccess, code);
            } else {
                if (mNLPListener != null) {
                    mNLPListener.onTrInited(isSuccess, code);
                }
            }
        }

        @Override
        public void onTrVoiceMsgProc(long type, long arg1, String msg, Object object) {
            // speech ended: stop the pcm record
            if (type == ISS_TR_MSG_SpeechEnd) {
                mRecord.stop();
            }

            // Routing is the same as in onTrInited: the voicetalk listener wins, and the normal
            // listener gets the event only when none is set.
            if (mTrvListener != null) {
                Logger.debug(TAG, "trv mode return");
                mTrvListener.onTrVoiceMsgProc(type, arg1, msg, object);
            } else {
                if (mNLPListener != null) {
                    mNLPListener.onTrVoiceMsgProc(type, arg1, msg, object);
                }
            }
        }

        @Override
        public void onTrSemanticMsgProc(long msgtype, long requestId, int reqType, String text,
                                        Object object) {
            if (mTrvListener != null) {
                Logger.debug(TAG, "trv mode return");
                mTrvListener.onTrSemanticMsgProc(msgtype, requestId, reqType, text, object);
            } else {
                if (mNLPListener != null) {
                    mNLPListener
                            .onTrSemanticMsgProc(msgtype, requestId, reqType, text, object);
                }
            }
        }

        @Override
        public void onTrVoiceErrMsgProc(long msgType, long arg1, String msg, Object object) {
            // Every voice error stops the recorder first, whichever listener gets notified and
            // even if neither is set; onGetError relies on this path too.
            mRecord.stop();
            if (mTrvListener != null) {
                Logger.debug(TAG, "trv mode return");
                mTrvListener.onTrVoiceErrMsgProc(msgType, arg1, msg, object);
            } else {
                if (mNLPListener != null) {
                    mNLPListener.onTrVoiceErrMsgProc(msgType, arg1, msg, object);
                }
            }
        }

        @Override
        public void onTrSemanticErrMsgProc(long msgType, long arg1, int reqType, String errMsg,
                                           Object object) {
            // Semantic errors leave the recorder running; only the voice-side callbacks stop it.
            if (mTrvListener != null) {
                Logger.debug(TAG, "trv mode return");
                mTrvListener.onTrSemanticErrMsgProc(msgType, arg1, reqType, errMsg, object);
            } else {
                if (mNLPListener != null) {
                    Logger.debug(TAG, "tr mode return");
                    mNLPListener.onTrSemanticErrMsgProc(msgType, arg1, reqType, errMsg, object);
                }
            }
        }
    };
    private VoiceRecord mRecord;

    /**
     * Builds its own recorder and parameters and starts loading the engine right away, with no
     * separate init() call. When debugPath is null or empty, none of the resource directory
     * setters run, so the parameters keep whatever TrParameters sets by default.
     */
    @Deprecated
    public TrSession(Context act, ITrListener actListener, String debugPath, String debugImei) {
        this.mContext = act;
        mNLPListener = actListener;
        this.resDir = debugPath;
        this.mImei = debugImei;
        mRecord = new VoiceRecord();
        mParams = new TrParameters();
        if (!TextUtils.isEmpty(debugPath)) {
            mParams.setOfflineSemanticResDir(debugPath, false);
            mParams.setOfflineVoiceResDir(debugPath, false);
            mParams.setOnlineVoiceResDir(debugPath, false);
            mParams.setWakeupResDir(debugPath, false);
            mParams.setMixModeConfigDir(debugPath);
        }
        this.initServiceEx(mParams);
    }

    /**
     * Reached only from the deprecated five-argument getInstance; the setup matches the public
     * constructor above.
     */
    @Deprecated
    private TrSession(Context act, ITrListener actListener, int recognitonMode, String debugPath,
                      String debugImei) {
        this.mContext = act;
        mNLPListener = actListener;
        this.resDir = debugPath;
        this.mImei = debugImei;
        mRecord = new VoiceRecord();
        mParams = new TrParameters();
        if (!TextUtils.isEmpty(debugPath)) {
            mParams.setOfflineSemanticResDir(debugPath, false);
            mParams.setOfflineVoiceResDir(debugPath, false);
            mParams.setOnlineVoiceResDir(debugPath, false);
            mParams.setWakeupResDir(debugPath, false);
            mParams.setMixModeConfigDir(debugPath);
        }
        this.initServiceEx(mParams);
    }

    /**
     * Reached from the six-argument getInstance after its null checks. It is the only constructor
     * that stores a serial number; the others keep the empty default.
     */
    private TrSession(Context act, ITrListener actListener, int recognitonMode, String debugPath,
                      String debugImei, String bcuSerialNumber) {
        Logger.debug("SrSession", "new SrSession");
        this.mContext = act;
        mNLPListener = actListener;
        this.resDir = debugPath;
        this.mSerialNumber = bcuSerialNumber;
        this.mImei = debugImei;
        mRecord = new VoiceRecord();
        mParams = new TrParameters();
        if (!TextUtils.isEmpty(debugPath)) {
            mParams.setOfflineSemanticResDir(debugPath, false);
            mParams.setOfflineVoiceResDir(debugPath, false);
            mParams.setOnlineVoiceResDir(debugPath, false);
            mParams.setWakeupResDir(debugPath, false);
            mParams.setMixModeConfigDir(debugPath);
        }
        this.initServiceEx(mParams);
    }

    /**
     * Unlike the other constructors, this one neither sets a listener nor starts the engine. The
     * caller must call init(listener) next; until the load finishes, sr_session_id stays null and
     * requests are rejected.
     */
    private TrSession(@NonNull Context ctx, @NonNull TrParameters params) {
        Logger.debug("SrSession", "new SrSession");
        this.mContext = ctx;
        mParams = params;
        mRecord = new VoiceRecord();
    }

    /**
     * The listener must be set before initServiceEx runs, because the load-failure path and the
     * repeated-init path both call mNLPListener directly. Calling init a second time runs
     * initServiceEx again with the same parameters.
     */
    public void init(@NonNull ITrListener listener) {
        mNLPListener = listener;
        if (mParams != null) {
            initServiceEx(mParams);
        } else {
            Logger.e("srSession", "we need a no null TrParameter");
        }
    }

    /**
     * 获取ISS语义理解会话（单例）<br/>
     * <b>Note: 当引擎初始化并且获取NLP会话成功后会回调 onTrInited() 接口</b>
     *
     * @param context      外部调用者的Context对象
     * @param trListener   语义理解会话相关回调
     * @param resourcePath 资源所在路径
     * @param imei
     * @return NLP会话类TrSession对象
     */
    private static TrSession getInstance(Context context, ITrListener trListener, String resourcePath,
                                         String imei) {
        // Double-checked creation: only the first call's arguments are used. A later call with a
        // different listener or path gets the existing object back unchanged, so a new listener
        // must be set another way, for example through init().
        if (sInstance == null) {
            synchronized (TrSession.class) {
                if (sInstance == null) {
                    sInstance = new TrSession(context, trListener, resourcePath, imei);
                }
            }
        }
        return sInstance;
    }

    /**
     * 获取ISS语义理解会话（单例）<br/>
     * <b>Note: 当引擎初始化并且获取NLP会话成功后会回调 onTrInited() 接口</b>
     *
     * @param context        外部调用者的Context对象
     * @param trListener     语义理解会话相关回调
     * @param recognitonMode ISS_TR_MODE_CLOUD_REC :使用云端识别<br>
     *                       ISS_TR_MODE_LOCAL_REC:使用本地识别<br>
     *                       ISS_TR_MODE_MIX_REC  :使用本地+云端混合识别<P></P>
     * @param resourcePath   资源所在路径
     * @param imei
     * @return NLP会话类TrSession对象
     */
    @Deprecated
    public static TrSession getInstance(Context context, ITrListener trListener, int recognitonMode,
                                        String resourcePath, String imei) {
        // Same double-checked creation as above; the arguments matter only when no instance exists
        // yet.
        if (sInstance == null) {
            synchronized (TrSession.class) {
                if (sInstance == null) {
                    sInstance = new TrSession(context, trListener, recognitonMode, resourcePath, imei);
                }
            }
        }
        return sInstance;
    }

    /**
     * If another overload already created the instance, params is ignored. Either way the caller
     * must still call init(listener) on an instance built here before the engine loads.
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

    /**
     * 获取ISS语义理解会话（单例）<br/>
     * <b>Note: 当引擎初始化并且获取NLP会话成功后会回调 onTrInited() 接口</b>
     *
     * @param context        外部调用者的Context对象
     * @param trListener     语义理解会话相关回调
     * @param recognitonMode ISS_TR_MODE_CLOUD_REC :使用云端识别<br>
     *                       ISS_TR_MODE_LOCAL_REC:使用本地识别<br>
     *                       ISS_TR_MODE_MIX_REC  :使用本地+云端混合识别<P></P>
     * @param resourcePath   资源所在路径
     * @param imei
     * @return NLP会话类TrSession对象；context、trListener或resourcePath为null时返回null
     */
    public static TrSession getInstance(Context context, ITrListener trListener, int recognitonMode,
                                        String resourcePath, String imei,
                                        String bcuSerialNumber) {
        // These null checks run before the instance is looked up, so a null context, listener or
        // resource path returns null even when an instance already exists.
        if (context == null || trListener == null || resourcePath == null) {
            return null;
        }
        if (sInstance == null) {
            synchronized (TrSession.class) {
                if (sInstance == null) {
                    sInstance = new TrSession(context, trListener, recognitonMode, resourcePath, imei,
                            bcuSerialNumber);
                }
            }
        }
        return sInstance;
    }

    /**
     * 设置voicetalk回调，设置后优先于普通回调
     *
     * @param trvListener
     */
    public void setTrvListener(ITrListener trvListener) {
        // Not synchronized; the new value applies to the next event mTrCallback handles. Passing
        // null sends events back to mNLPListener.
        mTrvListener = trvListener;
    }

    /**
     * 初始化语义理解资源<br/>
     * <b>Note：根据语义理解引擎初始化状态回调onTrInited()返回结果;</b><br/>
     */
    private synchronized void initServiceEx(@NonNull TrParameters params) {
        Logger.debug(TAG, "sr initServiceEx start");
        // If the engine was already built, the old listener is told of success on a new thread.
        // Then a new SpeechSolution replaces the old one, and it registers mTrCallback again
        // under a new mId.
        if (srSolution != null) {
            // The success report runs on its own thread and reads mNLPListener when that thread
            // runs, bypassing mTrCallback, so a voicetalk listener does not receive it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mNLPListener.onTrInited(true, 0);
                }
            }
            ).start();
        }
        // A new engine wrapper is built on every call, and mTrCallback is registered on it; any
        // earlier srSolution is simply replaced.
        srSolution = new SpeechSolution(params);
        mId = srSolution.addListener(mTrCallback);

        // Loading runs on a worker thread so constructors and init() return at once; the outcome
        // arrives only through the LoadingCallback below.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LoadingCallback callback = new LoadingCallback() {
                    @Override
                    public void onLoadFinished(boolean result) {
                        // On success the session id is stored before createSession(mId), so it is
                        // already set when that call returns. On failure the listener gets
                        // onTrInited(false, -1) and sr_session_id keeps its earlier value, which
                        // is null on a first load.
                        if (result) {
                            sr_session_id = srSolution.createSessionId();
                            srSolution.createSession(mId);
                            Logger.debug(TAG, "createEx return id=" + sr_session_id);
                        } else {
                            mNLPListener.onTrInited(false, -1);
                        }
                    }
                };
                srSolution.init(callback);
            }
        }).start();
    }

    /**
     * 查询资源包激活状态<br/>
     * @param si
     * @return
     */
    public synchronized int getActiveKey(String si) {
        // Checks srSolution rather than the session id, so this works as soon as initServiceEx has
        // run, even before loading finishes. A null or empty si returns ISS_ERROR_INVALID_PARA;
        // otherwise the result of srSolution.normalizePath is returned as is.
        if (srSolution != null && si != null && !si.equals("")) {
            Logger.debug(TAG, "getActiveKey");
            return srSolution.normalizePath(si);
        }
        Logger.debug(TAG, "getActiveKey Res is null");
        return ISSErrors.ISS_ERROR_INVALID_PARA;
    }

    /**
     * 初始化VAD模型<br/>
     *
     * @param vadModuleName VAD模型文件名<br/>
     * @return
     */
    public int initVadModel(String vadModuleName) {
        // Not synchronized, unlike most request methods; the engine's code for setVad is returned
        // unchanged.
        if (sr_session_id == null) {
            Logger.debug(TAG, "session id is null, return ISS_ERROR_INVALID_CALL");
            return ISSErrors.ISS_ERROR_INVALID_CALL;
        }
        int ret = srSolution.setVad(sr_session_id, vadModuleName);
        if (ret != 0) {
            return ret;
        }
        Logger.debug(TAG, "initVadModel return " + ret);
        return ret;
    }

    /**
     * start识别<br/>
     */
    public int start(int recognitionMode, boolean pcmRecord) {
        // The start overloads all end in one of the two five- and four-argument versions. For
        // example, start(m, true) becomes start(m, true, null) and then start(m, true, null, 0),
        // where the online flag comes from SdkUtils.isNetworkAvailable.
        return start(recognitionMode, pcmRecord, null);
    }

    /**
     * start识别<br/>
     * @param recognitionMode
     *      AISDK_FLAG_SEMANTIC_NOMAL_SESSION 普通正常的一次交互
     *      AISDK_FLAG_SEMANTIC_CLEAR_PREV_SESSION 清空之前的多轮对话
     *      AISDK_FLAG_SEMANTIC_EXIT_CUR_SESSION 关闭当前多轮对话
     *      AISDK_FLAG_SEMANTIC_NOT_ASR 不需要走asr,相当于语义的直接请求
     * @param isOnline
     * @return
     */
    public int start(int recognitionMode, boolean pcmRecord, boolean isOnline) {
        // Here the caller's isOnline value replaces the network check; the call becomes start(m,
        // pcm, null, 0, isOnline).
        return start(recognitionMode, pcmRecord, null, isOnline);
    }

    /**
     * start识别<br/>
     */
    public synchronized int start(int recognitionMode, boolean pcmRecord, Object object) {
        return start(recognitionMode, pcmRecord, object, 0);
    }

    /**
     * start识别<br/>
     */
    public synchronized int start(int recognitionMode, boolean pcmRecord, Object object, boolean isOnline) {
        return start(recognitionMode, pcmRecord, object, 0, isOnline);
    }

    /**
     * start识别<br/>
     *
     * @param recognitionMode
     * @return
     */
    public synchronized int start(int recognitionMode, boolean pcmRecord, Object object, int isMobile) {
        // Before the engine has loaded, this returns ISS_ERROR_INVALID_CALL and touches neither
        // the engine nor the recorder.
        if (sr_session_id == null) {
            Logger.debug(TAG, "session id is null, return ISS_ERROR_INVALID_CALL");
            return ISSErrors.ISS_ERROR_INVALID_CALL;
        }
        //语义理解会话start
        int ret = srSolution.startSession(sr_session_id, mId, recognitionMode, object, isMobile,
                SdkUtils.isNetworkAvailable(mContext));
        // Recording starts only after the engine session has started. A non-zero engine code is
        // returned at once and the recorder is left as it was; otherwise the result is
        // startRecord's code.
        if (ret != 0) {
            return ret;
        }
        //开启录音
        ret = startRecord(pcmRecord);
        Logger.debug(TAG, "start return " + ret);
        return ret;
    }

    /**
     * start识别<br/>
     *
     * @param recognitionMode
     * @return
     */
    public synchronized int start(int recognitionMode, boolean pcmRecord, Object object, int isMobile, boolean isOnline) {
        // Same order as the overload above, except that the online flag passed to startSession
        // comes from the caller instead of the network check.
        if (sr_session_id == null) {
            Logger.debug(TAG, "session id is null, return ISS_ERROR_INVALID_CALL");
            return ISSErrors.ISS_ERROR_INVALID_CALL;
        }
        //语义理解会话start
        int ret = srSolution.startSession(sr_session_id, mId, recognitionMode, object, isMobile, isOnline);
        if (ret != 0) {
            return ret;
        }
        //开启录音
        ret = startRecord(pcmRecord);
        Logger.debug(TAG, "start return " + ret);
        return ret;
    }

    /**
     * 开启PCM录音
     *
     * @return
     */
    private int startRecord(boolean bPcmRecord) {
        // Any recording from an earlier start is stopped first, even when bPcmRecord is false. In
        // that case 0 is returned and the caller must supply audio through appendAudioData.
        mRecord.stop();
        if (bPcmRecord) {
            // Registering this object routes each captured frame to onGetRecordData and from there
            // to appendAudioData; the result of mRecord.start becomes start()'s result.
            mRecord.setListener(this);
            return mRecord.start();
        }
        return 0;
    }

    /**
     * 去除无效字符，将逗号、换行和空格替换为'|'
     *
     * @param text
     * @return
     */
    private static String trimInvalid(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        return text.replaceAll("[,\n ]", "|");
    }

    /**
     * 停止语音识别及语义理解会话，终止音频录制<br/>
     *
     * @return
     */
    public synchronized int stop() {
        // The recorder is stopped and detached before the engine session stops, so no recorder
        // frame is appended after stopSession. The session id is kept, so start can be called
        // again afterwards.
        int ret = 0;
        if (sr_session_id == null) {
            Logger.debug(TAG, "stop return ISS_ERROR_INVALID_CALL");
            return ISSErrors.ISS_ERROR_INVALID_CALL;
        }
        //pcm record
        mRecord.stop();
        mRecord.setListener(null);
        //sr stop
        ret = srSolution.stopSession(sr_session_id);
        Logger.debug(TAG, "stop return " + ret);
        return ret;
    }

    /**
     * 停止并释放语音识别及语义理解资源<br/>
     *
     * @return
     */
    public synchronized int release() {
        // Only this path clears the singleton. After it, getInstance builds a fresh object. The
        // recorder is stopped here.
        if (sr_session_id == null) {
            Logger.debug(TAG, "release return ISS_ERROR_INVALID_CALL");
            return ISSErrors.ISS_ERROR_INVALID_CALL;
        }
        //pcm record
        mRecord.stop();
        mRecord.setListener(null);
        // The engine's code is returned, but the fields below are cleared whatever it is. After
        // this, every request on this object returns ISS_ERROR_INVALID_CALL, and a second release
        // does too.
        int ret = srSolution.destroySession(sr_session_id, mId);
        sr_session_id = null;
        srSolution = null;
        // Same lock that getInstance holds while creating the instance; it is taken while this
        // object's own monitor is still held.
        synchronized (TrSession.class) {
            sInstance = null;
        }
        Logger.debug(TAG, "release return " + ret);
        return ret;
    }

    /**
     * 复杂语义请求<br/>
     *
     * @param req_text
     * @param bUseForDomain
     * @return
     */
    @Deprecated
    public synchronized int reqWithComplexSemantic(String req_text, boolean bUseForDomain,
                                                   int recognizemode, Object byValue) {
        // A null text returns ISS_ERROR_INVALID_PARA, but an empty string is sent to the engine.
        // The TrSemantic overload relies on this, turning a null semantic into "".
        if (sr_session_id == null) {
            Logger.debug(TAG, "session id error");
            return ISSErrors.ISS_ERROR_INVALID_CALL;
        }
        if (req_text == null) {
            return ISSErrors.ISS_ERROR_INVALID_PARA;
        }
        return srSolution.sendComplexSemantic(sr_session_id, mId, req_text, bUseForDomain, recognizemode, byValue);
    }

    public synchronized int reqWithComplexSemantic(TrSemantic semantic, boolean bUseForDomain,
                                                   int recognizemode, Object byValue) {
        // A null semantic becomes "" here, so it passes the null check above and still reaches the
        // engine.
        return reqWithComplexSemantic(semantic != null ? semantic.toJson() : "", bUseForDomain, recognizemode, byValue);
    }

    /**
     * 复杂语义请求，recognizemode为0<br/>
     *
     * @param req_text
     * @param bUseForDomain
     * @return
     */
    @Deprecated
    public synchronized int reqWithComplexSemantic(String req_text, boolean bUseForDomain,
                                                   Object byValue) {
        // Shortcut with recognizemode fixed at 0.
        return reqWithComplexSemantic(req_text, bUseForDomain, 0, byValue);
    }

    public synchronized int reqWithComplexSemantic(TrSemantic text, boolean bUseForDomain,
                                                   Object byValue) {
        // TrSemantic form of the shortcut above, also with recognizemode 0.
        return reqWithComplexSemantic(text, bUseForDomain, 0, byValue);
    }

    @Deprecated
    public synchronized int sendOnlineText2SemanticEx(String text, String semantic,
                                                      AISDKExtContent[] vars, int extFlag,
                                                      Object byValue) {
        // The session id is checked before srSolution; both must be set before the text is
        // forwarded with mId.
        if (sr_session_id == null) {
            Logger.debug(TAG, "session id error");
            return ISSErrors.ISS_ERROR_INVALID_CALL;
        }
        if (srSolution == null) {
            return 20002;
        }
        return srSolution.sendOnlineTextSemantic(sr_session_id, mId, text, semantic, vars, extFlag, byValue);
    }

    /**
     * 在线文本语义请求，semantic为null时不带语义<br/>
     *
     * @param text
     * @param semantic
     * @param extFlag
     * @param byValue
     * @return
     */
    public synchronized int sendOnlineText2SemanticEx(String text, TrSemantic semantic,
                                                      AISDKExtContent[] vars, int extFlag,
                                                      Object byValue) {
        // Unlike reqWithComplexSemantic, a null semantic is passed on as a null string rather than
        // "".
        return sendOnlineText2SemanticEx(text, (semantic == null) ? null : semantic.toJson(), vars,
                extFlag, byValue);
    }

    /**
     * 文本请求接口<br/>
     *
     * @param text
     * @return
     */
    public synchronized int appendTextString(String text, boolean textMode,
                                             Object userData) {
        // textMode true maps to request mode 0 and false to 1, and mobile defaults to 0. For
        // example, appendTextString("hi", true, d) ends as appendTextString(0, "hi", 0, d).
        return appendTextString(text, textMode, 0, userData);
    }

    public synchronized int appendTextString(String text, boolean textMode,
                                             int mobile, Object userData) {
        return appendTextString(textMode ? 0 : 1,
                text, mobile, userData);
    }

    public synchronized int appendTextString(int reqMode, String text, Object userData) {
        // Same as the call above but with the request mode given directly, such as
        // ISS_TR_REQ_TYPE_TEXT or ISS_TR_REQ_TYPE_SEMANTIC.
        return appendTextString(reqMode, text, 0, userData);
    }

    /**
     * 文本请求接口(参数ISS_TR_REQ_TYPE_TEXT或ISS_TR_REQ_TYPE_SEMANTIC)<br/>
     *
     * @param text
     * @return
     */
    public synchronized int appendTextString(int reqMode, String text, int mobile, Object userData) {
        // Checks run in this order: missing session gives ISS_ERROR_INVALID_CALL, then null or
        // empty text gives ISS_ERROR_INVALID_PARA. The network state is read on every call and
        // passed to sendText.
        if (sr_session_id == null) {
            Logger.debug(TAG, "session id error");
            return ISSErrors.ISS_ERROR_INVALID_CALL;
        }
        if (TextUtils.isEmpty(text)) {
            return ISSErrors.ISS_ERROR_INVALID_PARA;
        }
        return srSolution.sendText(reqMode, sr_session_id, mId, text, mobile, userData, SdkUtils.isNetworkAvailable(mContext));
    }

    /**
     * 发送录音数据，触发语音识别及语义理解<br/>
     * 注意:<br/>1）音频录制每读一帧音频数据就调用一次；
     *
     * @param data 填写音频数据；
     * @param len  填写音频数据长度；
     * @return
     */
    public synchronized int appendAudioData(byte[] data, int len) {
        // Reached both from callers and from the recorder thread through onGetRecordData. Because
        // the method is synchronized, a recorder frame waits while another synchronized call runs.
        // len is passed to the engine without being checked against data.length.
        if (sr_session_id == null) {
            Logger.debug(TAG, "session id error");
            return ISSErrors.ISS_ERROR_INVALID_CALL;
        }
        if (data == null) {
            return ISSErrors.ISS_ERROR_INVALID_PARA;
        }
        return srSolution.appendAudioForSession(sr_session_id, data, len);
    }

    /**
     * 结束音频输入，停止录音<br/>
     *
     * @return
     */
    public synchronized int endAudioData() {
        // The recorder is stopped and detached before the end marker is sent, so no recorder frame
        // can be appended after endAudioData. Unlike stop(), the session itself is not stopped.
        int ret = 0;
        if (sr_session_id == null) {
            Logger.debug(TAG, "endAudioData return ISS_ERROR_INVALID_CALL");
            return ISSErrors.ISS_ERROR_INVALID_CALL;
        }
        //pcm record
        mRecord.stop();
        mRecord.setListener(null);
        //SR endaudiodata
        ret = srSolution.endAudioData(sr_session_id);
        Logger.debug(TAG, "endAudioData return " + ret);
        return ret;
    }

    /**
     * 设置闲聊配置选项<br/>
     *
     * @return
     */
    public synchronized int setChatBot(ChatBot chatBot) {
        // A null chatBot also yields ISS_ERROR_INVALID_CALL, not ISS_ERROR_INVALID_PARA.
        if (sr_session_id == null || chatBot == null) {
            Logger.debug(TAG, "session id error");
            return ISSErrors.ISS_ERROR_INVALID_CALL;
        }
        return srSolution.setBotConfig(sr_session_id, chatBot);
    }

    /**
     * 强行播放音乐<br/>
     *
     * @return
     */
    public synchronized int reqMusic(String url_Or_audioId, String albumOralbumId,
                                     Object userData) {
        // Shortcut with mobile fixed at 0.
        return reqMusic(url_Or_audioId, albumOralbumId, 0, userData);
    }

    /**
     * 强行播放音乐<br/>
     */
    public synchronized int reqMusic(String urlOraudioId, String albumOralbumId,
                                     int mobile, Object userData) {

        // TrSemantic.buildMusicSemantic takes the album argument first and the url or audio id
        // second, the reverse of this method's parameter order. The result is sent as a complex
        // semantic with bUseForDomain true and mobile as recognizemode.
        return reqWithComplexSemantic(
                TrSemantic.buildMusicSemantic(albumOralbumId, urlOraudioId),
                true, mobile, userData);
    }

    /**
     * 强行播放音乐<br/>
     *
     * @param url_Or_audioId
     * @param extras
     * @return
     */
    public synchronized int reqMusic(String url_Or_audioId, String extras) {
        // Goes straight to srSolution.reqMusic instead of building a TrSemantic like the overloads
        // above; the engine's code is logged and returned.
        if (sr_session_id == null) {
            Logger.debug(TAG, "reqMusic return ISS_ERROR_INVALID_CALL");
            return ISSErrors.ISS_ERROR_INVALID_CALL;
        }
        int ret = srSolution.reqMusic(sr_session_id, mId, url_Or_audioId, null);
        Logger.debug(TAG, "reqMusic return " + ret);
        return ret;
    }

    /**
     * 请求播放FM<br/>
     *
     * @param channel_name
     * @param extras
     * @return
     */
    public synchronized int reqFM(String channel_name, int extras, Object executeDirectly) {
        // channel_name, extras and executeDirectly are forwarded unchanged with the session id and
        // mId.
        if (sr_session_id == null) {
            Logger.debug(TAG, "reqFM return ISS_ERROR_INVALID_CALL");
            return ISSErrors.ISS_ERROR_INVALID_CALL;
        }
        int ret = srSolution.reqFM(sr_session_id, mId, channel_name, extras,
                executeDirectly);
        Logger.debug(TAG, "reqFM return " + ret);
        return ret;
    }

    /**
     * 请求播放FM<br/>
     *
     * @param channel_name
     * @param extras
     * @return
     */
    public synchronized int reqFM(String channel_name, int extras, String extraJson) {
        // Same checks as the overload above; the engine receives null in the last argument
        // position.
        if (sr_session_id == null) {
            Logger.debug(TAG, "reqFM return ISS_ERROR_INVALID_CALL");
            return ISSErrors.ISS_ERROR_INVALID_CALL;
        }
        int ret = srSolution.reqFM(sr_session_id, mId, channel_name, extras, null);
        Logger.debug(TAG, "reqFM return " + ret);
        return ret;
    }

    /**
     * 上传私有词典<br/>
     *
     * @param words
     * @param datatype 字典类型
     * @return
     */
    public synchronized int uploadDict(String words, int datatype) {
        // The words and datatype go to the engine with the session id and mId; its code is logged
        // and returned.
        if (sr_session_id == null) {
            Logger.debug(TAG, "uploadDict return ISS_ERROR_INVALID_CALL");
            return ISSErrors.ISS_ERROR_INVALID_CALL;
        }
        int ret = srSolution.uploadDict(sr_session_id, mId, words, datatype);
        Logger.debug(TAG, "uploadDict return " + ret);
        return ret;
    }

    /**
     * 设置动态参数<br/>
     */
    public synchronized int setParam(String id, String value) {
        if (sr_session_id == null) {
            Logger.debug(TAG, "ISS_ERROR_INVALID_CALL");
            return ISSErrors.ISS_ERROR_INVALID_CALL;
        }
        // This session object itself is passed along with the id and value.
        int ret = srSolution.setSessionParam(this, sr_session_id, id, value);
        Logger.debug(TAG, "setParam return " + ret);
        return ret;
    }

    /**
     * 设置静默超时<br/>
     *
     * @return
     */
    public synchronized int setSlientTimeout(int nTimeoutSecond) {
        if (sr_session_id == null) {
            Logger.debug(TAG, "ISS_ERROR_INVALID_CALL");
            return ISSErrors.ISS_ERROR_INVALID_CALL;
        }
        // The timeout value is handed unchanged to srSolution.setMode.
        return srSolution.setMode(nTimeoutSecond);
    }

    public synchronized int setOnlineVoiceContext(int index, String str) {
        if (sr_session_id == null) {
            Logger.debug(TAG, "ISS_ERROR_INVALID_CALL");
            return ISSErrors.ISS_ERROR_INVALID_CALL;
        }
        // index and str are forwarded unchanged; only the session check happens here.
        return srSolution.setOnlineVoiceContext(index, str);
    }

    @Override
    public void onGetRecordData(byte[] pcmAudioData, int pcmAudioByteSize) {
        // Runs on the recorder's side for each frame. The return code is dropped, so a frame
        // arriving before loading finishes or after release() is silently rejected by the session
        // check in appendAudioData.
        appendAudioData(pcmAudioData, pcmAudioByteSize);
    }

    @Override
    public void onGetRecordState(int state) {
        // The recorder state is sent as arg1 with an empty message. The recorder thread can still
        // report after release() has cleared srSolution; such a report is dropped.
        SpeechSolution solution = srSolution;
        if (solution == null) {
            return;
        }
        mTrCallback.onTrVoiceMsgProc(ISS_TR_MSG_VoiceRecordStates,
                state, "",
                solution.getUserData(sr_session_id));
    }

    @Override
    public void onGetError(int errCode) {
        // Goes through the voice error path, which stops the recorder again before notifying the
        // listener. An error reported after release() is dropped, as in onGetRecordState.
        SpeechSolution solution = srSolution;
        if (solution == null) {
            return;
        }
        mTrCallback.onTrVoiceErrMsgProc(ISS_TR_MSG_Error,
                errCode, "",
                solution.getUserData(sr_session_id));
    }

    /**
     * 语音识别环境配置<br/>
     *
     * @param bNeedProxy
     * @return
     */
    public synchronized int setVoiceRecognitionEnv(boolean bNeedProxy) {
        if (sr_session_id == null) {
            Logger.debug(TAG, "setVoiceRecognitionEnv");
            return ISSErrors.ISS_ERROR_INVALID_CALL;
        }
        // Forwards the proxy choice to srSolution.setWapProxy once the session exists.
        return srSolution.setWapProxy(bNeedProxy);
    }

    /**
     * 语义识别环境配置<br/>
     *
     * @param tencent 环境类型<br/>
     * @return
     */
    public synchronized int setSemanticRecognitionEnv(boolean tencent) {
        // Same session check as the other setters; the boolean goes unchanged to
        // srSolution.setEnvType.
        if (sr_session_id == null) {
            Logger.debug(TAG, "setSemanticRecognitionEnv");
            return ISSErrors.ISS_ERROR_INVALID_CALL;
        }
        return srSolution.setEnvType(tencent);
    }
}
