/*
 * Runs an offline speech-recognition engine on one background HandlerThread, as a single shared
 * instance. The public calls start, appendAudioData, end and cancel check state and post messages;
 * handleMessage then runs them in queue order on the decode thread. Engine callbacks also arrive
 * in handleMessage under AISDK_CALLBACK_MSGID once init has registered this object with
 * SpeechManager. They are parsed and passed to the VoiceOfflineCallback registered for the message
 * id carried in the callback key. Callers must init successfully before start, and start must be
 * handled before appendAudioData, end or cancel accept that msgId. Dictionary and keyword calls
 * are serialized on a separate lock.
 */
package com.tencent.ai.sdk.tr;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import com.tencent.ai.sdk.content.ExtraData;
import com.tencent.ai.sdk.control.SpeechManager;
import com.tencent.ai.sdk.jni.CommonInterface;
import com.tencent.ai.sdk.jni.TVSCallBack;
import com.tencent.ai.sdk.jni.UserInfo;
import com.tencent.ai.sdk.jni.VoiceOfflineInterface;
import com.tencent.ai.sdk.utils.ISSErrors;
import com.tencent.ai.sdk.utils.LogUtils;

import org.json.JSONObject;

/**
 * OfflineVoiceManager to manage the mOfflineVoiceInterface
 */
public class OfflineVoiceManager implements Handler.Callback {
    private static final String TAG = "OfflineVoiceManager";
    private static final String TESTING = "TESTING";

    /**
     * Created on first use by getInstance.
     */
    private static OfflineVoiceManager sInstance;
    /**
     * Callbacks keyed by msgId; every read and write synchronizes on this array itself.
     */
    private final SparseArray<VoiceOfflineCallback> mCallback;
    private final SparseArray<VoiceSendData> mSendDatas;

    /**
     * Message codes handled by mDecodeHandler; OFFLINE_DECODE_INNER_START is only posted by
     * setTvwKeyWords.
     */
    private static final int OFFLINE_DECODE_START = 0;
    private static final int OFFLINE_DECODE_END = 1;
    private static final int OFFLINE_DECODE_STREAM = 2;
    private static final int OFFLINE_DECODE_CANCEL = 3;
    private static final int OFFLINE_DECODE_INNER_START = 4;
    private static int sVersionSerial = 0;

    private VoiceOfflineInterface mOfflineVoiceInterface;
    /**
     * Serializes createDict, updateDict and setTvwKeyWords against each other.
     */
    private Object lock = new Object();

    /**
     * Set only when the engine's init returns 0; nothing shown resets it.
     */
    private boolean mInited;

    /**
     * Stays -1 until the first START message is handled, so appendAudioData, end and cancel reject
     * every msgId before that.
     */
    private int mMsgId = -1;

    /**
     * Extra data of the most recent start, reused when OFFLINE_DECODE_INNER_START restarts the
     * engine.
     */
    private ExtraData mExtraData;

    private final Handler mDecodeHandler;
    /**
     * Reset by each start and cleared by the first intermediate result. While it is true,
     * appendAudioData restamps mST on every chunk, so the logged latency counts from the last
     * chunk before the first result: chunks at 0, 20 and 40 ms with a result at 50 ms log 10 ms.
     */
    private boolean first = true;
    private long mST;
    /**
     * True from a successful engine start until the final result, a timeout or a failed start;
     * audio is appended only while it is true.
     */
    private boolean start = false;

    /**
     * The handler uses this object as its callback, so every handleMessage call runs on the
     * "offline_decode" thread.
     */
    private OfflineVoiceManager() {
        HandlerThread thread = new HandlerThread("offline_decode");
        thread.start();
        mDecodeHandler = new Handler(thread.getLooper(), this);

        mOfflineVoiceInterface = new VoiceOfflineInterface();
        mCallback = new SparseArray<>();
        mSendDatas = new SparseArray<>();
    }

    /**
     * 单例
     */
    public static OfflineVoiceManager getInstance() {
        if (sInstance == null) {
            synchronized (OfflineVoiceManager.class) {
                if (sInstance == null) {
                    sInstance = new OfflineVoiceManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * init offline voice recognition engine
     *
     * @param msgId    unique id of the buss of init
     * @param resDir   absolute path of the voice resource dir
     * @param vadPath  absolute path of the vad res
     * @param callback callback registered for msgId
     * @return int 0 -> success, other failure
     */
    public int init(int msgId, String resDir, String vadPath, VoiceOfflineCallback callback) {
        int ret = 0;
        if (!mInited) {
            synchronized (OfflineVoiceManager.class) {
                if (!mInited) {
                    if (!mOfflineVoiceInterface.isLoadSuccess()) {
                        return 20002;
                    }
                    long sT = System.currentTimeMillis();
                    ret = mOfflineVoiceInterface.init(resDir, vadPath);
                    LogUtils.d(TESTING, "初始化语音：" + (System.currentTimeMillis() - sT));
                    mInited = (ret == 0);
                    if (ret == 0) {
                        SpeechManager.getInstance().addCallback(OfflineVoiceManager.class.getName().hashCode(), this);
                    } else {
                        LogUtils.d(TAG, "初始化语音核心库有问题，需要上层检查目录是否放置错误, ret:" + ret);
                    }
                }
            }
        }
        addVoiceOfflineCallback(msgId, callback);
        return ret;
    }

    /**
     * register a VoiceOfflineCallback for the given msgId
     *
     * @param msgId    unique id of the buss
     * @param callback receives the events of the buss
     */
    public void addVoiceOfflineCallback(int msgId, VoiceOfflineCallback callback) {
        synchronized (mCallback) {
            mCallback.put(msgId, callback);
        }
    }

    /**
     * remove the VoiceOfflineCallback of the given msgId
     *
     * @param msgId unique id of the buss
     */
    public void removeVoiceOfflineCallback(int msgId) {
        synchronized (mCallback) {
            mCallback.remove(msgId);
        }
    }

    /**
     * @return boolean true is load success
     */
    public boolean isLoadValid() {
        return mOfflineVoiceInterface.isLoadSuccess() && mInited;
    }

    /**
     * start offline voice to recognition engine
     *
     * @param msgId                   unique id of the buss
     * @param hclg                    absolute path of the asset of decode
     * @param enableParticalDecoding  enable particalDecoding
     * @param extraData decode param
     * @return 0 -> success, other failure
     */
    public int start(int msgId, String hclg, boolean enableParticalDecoding, ExtraData extraData) {
        if (!mInited) {
            return ISSErrors.ISS_ERROR_NOT_INIT;
        }
        LogUtils.d("VOICE_MANAGER", "START");
        VoiceSendData data = new VoiceSendData(msgId, hclg, enableParticalDecoding, extraData);
        mDecodeHandler.removeMessages(OFFLINE_DECODE_START);
        mDecodeHandler.removeMessages(OFFLINE_DECODE_STREAM);
        mDecodeHandler.removeMessages(OFFLINE_DECODE_END);
        mDecodeHandler.obtainMessage(OFFLINE_DECODE_START, data).sendToTarget();
        return 0;
    }

    /**
     * cancel offline voice to recognition engine
     *
     * @param msgId unique id of the buss
     * @return 0 -> success, other failure
     */
    public int cancel(int msgId) {
        if (mInited && mMsgId == msgId) {
            mDecodeHandler.sendEmptyMessage(OFFLINE_DECODE_CANCEL);
            return 0;
        }
        return 10121;
    }

    /**
     * get the current bus ID
     */
    public int getCurMsgID() {
        return mMsgId;
    }

    /**
     * feed the audio data to offline voice engine
     *
     * @param msgId       unique id of the buss of init
     * @param data        audio data from mic of device
     * @param sizeInBytes size of the audio data
     * @param isEnd     true is end frame
     * @return 0 -> success, other failure
     */
    public int appendAudioData(int msgId, byte[] data, int sizeInBytes, boolean isEnd) {
        if (mInited && mMsgId == msgId) {
            if (first) {
                mST = System.currentTimeMillis();
            }
            byte[] temp = new byte[sizeInBytes];
            System.arraycopy(data, 0, temp, 0, sizeInBytes);
            LogUtils.d("VOICE_MANAGER", "RECEIVE");
            VoiceSendData sendData = new VoiceSendData(msgId, temp, sizeInBytes, isEnd);
            mDecodeHandler.obtainMessage(OFFLINE_DECODE_STREAM, sendData).sendToTarget();
            return 0;
        }
        return 10121;
    }

    /**
     * finish offline voice engine
     *
     * @param msgId unique id of the buss
     * @return 0 -> success, other failure
     */
    public int end(int msgId) {
        if (mInited && mMsgId == msgId) {
            LogUtils.d("VOICE_MANAGER", "END");
            VoiceSendData data = new VoiceSendData(msgId);
            mDecodeHandler.obtainMessage(OFFLINE_DECODE_END, data).sendToTarget();
            return 0;
        }
        return 10000;
    }

    /**
     * create the offline voice dict
     *
     * @return int 0 -> success, other failure
     */
    public int createDict() {
        synchronized (lock) {
            if (!mOfflineVoiceInterface.isLoadSuccess()) {
                return 10111;
            }
            return mOfflineVoiceInterface.createDict();
        }
    }

    // 以 hclgName 更新离线词典
    public int updateDict(UserInfo userInfo, String hclgName) {
        // Stays -1 when the native library did not load.
        int ret = -1;
        synchronized (lock) {
            if (mOfflineVoiceInterface.isLoadSuccess()) {
                ret = mOfflineVoiceInterface.updateDict(hclgName, userInfo);
            }
        }
        return ret;
    }

    /**
     * Runs on the caller's thread under the lock. When the keywords are set with result 0 while a
     * session is running, OFFLINE_DECODE_INNER_START goes to the front of the queue, so the engine
     * restarts with "keywords" before any queued audio is handled.
     */
    public int setTvwKeyWords(UserInfo userInfo) {
        int ret;

        synchronized (lock) {
            ret = mOfflineVoiceInterface.setKeywords(userInfo);
            LogUtils.d(TAG, "setTvwKeyWords end ret:"+ret);
            if (ret == 0 && start) {
                Message msg = mDecodeHandler.obtainMessage(OFFLINE_DECODE_INNER_START);
                mDecodeHandler.sendMessageAtFrontOfQueue(msg);
            }
        }
        return ret;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case OFFLINE_DECODE_START: {
                VoiceSendData data = (VoiceSendData) msg.obj;
                if (data != null) {
                    startVoice(data);
                }
            }
            break;

            case OFFLINE_DECODE_STREAM: {
                VoiceSendData data = (VoiceSendData) msg.obj;
                // Chunks handled before a successful start, or after the final result or a
                // timeout, are dropped.
                if (start && data != null) {
                    LogUtils.d(TAG, "OFFLINE_DECODE_STREAM");
                    mOfflineVoiceInterface.appendAudio(data.data, data.sizeInBytes);
                }
            }
            break;

            case OFFLINE_DECODE_END: {
                VoiceSendData data = (VoiceSendData) msg.obj;
                if (data != null) {
                    mOfflineVoiceInterface.stop();
                }
            }

            break;

            case OFFLINE_DECODE_CANCEL: {
                mOfflineVoiceInterface.cancel();
            }
            break;

            // Falls back to ExtraData(0, mMsgId, "-1") when no start stored extra data. The
            // engine's return value is ignored and the start flag is not changed.
            case OFFLINE_DECODE_INNER_START:
                mOfflineVoiceInterface.start("keywords", true,
                        mExtraData == null ? new ExtraData(0, mMsgId, "-1").readString() : mExtraData.readString());
                break;

            case CommonInterface.AISDK_CALLBACK_MSGID:
                TVSCallBack.MsgData msgData=(TVSCallBack.MsgData) msg.obj;
                if (msgData != null) {
                    LogUtils.d(TAG, "offline resylt result:"+msgData.result + ", extra:"+msgData.extra + ", cmd:" + msgData.cmd);
                    onJniCallback(msgData.cmd, msgData.key, msgData.result, msgData.extra);
                }
                break;
        }
        return true;
    }

    /**
     * The key is turned into ExtraData, whose rMsgId selects the callback. An empty key drops the
     * callback entirely, and commands not listed here are ignored. Both the final result and a
     * timeout clear the start flag, so audio still queued is no longer appended.
     */
    private void onJniCallback(int cmd, String key, String result, byte[] extra) {
        ExtraData data = TextUtils.isEmpty(key) ? null : ExtraData.writeJce(key);
        if (data != null) {
            switch (cmd) {
                case VoiceOfflineInterface.AISDK_CMD_OFFLINE_RECO_START:
                case VoiceOfflineInterface.AISDK_CMD_OFFLINE_RECO_SPEECH_START:
                case VoiceOfflineInterface.AISDK_CMD_OFFLINE_RECO_SPEECH_END:
                case VoiceOfflineInterface.AISDK_CMD_OFFLINE_RECO_DATA_VOLUME:
                    onTsrReturnStatus(cmd, key, result, data);
                    break;

                case VoiceOfflineInterface.AISDK_CMD_OFFLINE_RECO_RESULT:
                    onTsrReturnResult(key, stopVoice(result), data);
                    break;

                case VoiceOfflineInterface.AISDK_CMD_OFFLINE_RECO_INTERMEDIATE_RESULT:
                    onTsrReturnStream(key, onReceiveData(result), data);
                    break;

                case VoiceOfflineInterface.AISDK_CMD_OFFLINE_RECO_TIMEOUT:
                    start = false;
                    onTsrReturnStatus(cmd, key, result, data);
                    break;
            }
        }
    }

    /**
     * A session still running under a different msgId is cancelled before the new start;
     * restarting with the same msgId does not cancel. mMsgId is updated before the engine start,
     * so calls for the new msgId are accepted even if the start fails.
     */
    private void startVoice(VoiceSendData data) {
        boolean msgIdChanged = mMsgId != data.mMsgId;
        mMsgId = data.mMsgId;
        mExtraData = data.extraData;
        first = true;
        LogUtils.d(TAG, "startVoice");
        if (start && msgIdChanged) {
            LogUtils.d(TAG, "last reg not stop, stop first.");
            mOfflineVoiceInterface.cancel();
        }
        int ret = mOfflineVoiceInterface.start(data.hclg, data.enableParticalDecoding, data.extraData.readString());
        LogUtils.d(TESTING, "mOfflineVoiceInterface start：ret=" + ret);
        if (ret == 0) {
            start = true;
            onStartSuccess(data.mMsgId, data.extraData);
        } else {
            start = false;
            onStartError(data.mMsgId, ret, data.extraData);
        }
    }

    /**
     * Parses {"rc":0,"result":{"data":"hi","silTime":300,"dConfidence":0.9}} into text "hi",
     * silTime 300 and confidence 0.9. An empty string or a non-zero rc returns the defaults "", 0
     * and 0.0. A missing "result" object throws a NullPointerException, which the catch logs,
     * keeping whatever fields were already set.
     */
    private TsrResult onReceiveData(String result) {
        if (first) {
            LogUtils.d(TESTING, "第一次发包时间：" + (System.currentTimeMillis() - mST));
            first = false;
        }
        if (!TextUtils.isEmpty(result)) {
            LogUtils.d(TESTING, "第一次收到文字时间：" + (System.currentTimeMillis() - mST));
        }
        TsrResult tsrResult = new TsrResult();
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject object = new JSONObject(result);
                int rc = object.optInt("rc");
                if (rc == 0) {
                    JSONObject jResult = object.optJSONObject("result");
                    tsrResult.result = jResult.optString("data");
                    tsrResult.silTime = jResult.optInt("silTime");
                    tsrResult.dConfidence = jResult.optDouble("dConfidence");

                    LogUtils.d("BOTH_ANAL", "语音流式结果:" + tsrResult.result);

                    LogUtils.d(TAG, "preResult = " + tsrResult.result + "--silTime = " + tsrResult.silTime + "__dConfidence = " + tsrResult.dConfidence);
                }
            } catch (Exception e) {
                LogUtils.d(TAG, "preResult = " + e);
            }
        }
        return tsrResult;
    }


    /**
     * Parses only while a session is running and clears the flag, so any later final result yields
     * an empty TsrResult. With rc 0 the text and confidence come from the nested "result" object;
     * otherwise they come from the top level. silTime is never set here.
     */
    private TsrResult stopVoice(String result) {
        TsrResult tsrResult = new TsrResult();
        if (start) {
            start = false;
            long sT = System.currentTimeMillis();
            LogUtils.d("VOICE_ANA", "end===>" + result);
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject object = new JSONObject(result);
                    int rc = object.optInt("rc");
                    if (rc == 0) {
                        JSONObject jResult = object.optJSONObject("result");
                        tsrResult.result = jResult.optString("data");
                        tsrResult.dConfidence = jResult.optDouble("dConfidence");
                    } else {
                        tsrResult.result = object.optString("result");
                        tsrResult.dConfidence = object.optDouble("dConfidence");
                    }

                    LogUtils.d("BOTH_ANAL", "语音结果:" + tsrResult.result);
                    LogUtils.d(TAG, "result = " + tsrResult.result + "--dConfidence = " + tsrResult.dConfidence);
                } catch (Exception e) {
                    LogUtils.d(TAG, "stopVoice = " + e);
                }
            }
            LogUtils.d(TESTING, "最后一次解包时间：" + (System.currentTimeMillis() - sT));
            LogUtils.d(TESTING, "mOfflineVoiceInterface end：result=" + tsrResult.result);
        }
        return tsrResult;
    }

    /**
     * The callback is looked up under the lock but invoked outside it, so it may add or remove
     * callbacks without deadlock.
     */
    private void onStartSuccess(final int msgId, final ExtraData extraData) {
        VoiceOfflineCallback callback;
        synchronized (mCallback) {
            callback = mCallback.get(msgId);
        }
        if (callback != null) {
            callback.onStartSuccess(extraData);
        }
    }

    private void onStartError(final int msgId, final int errCode, final ExtraData extraData) {
        VoiceOfflineCallback callback;
        synchronized (mCallback) {
            callback = mCallback.get(msgId);
        }
        if (callback != null) {
            callback.onStartError(errCode, extraData);
        }
    }

    /**
     * Engine callbacks are routed by the rMsgId decoded from the key, not by mMsgId.
     */
    private void onTsrReturnStream(String key, TsrResult result, ExtraData extraData) {
        VoiceOfflineCallback callback;
        synchronized (mCallback) {
            callback = mCallback.get(extraData.rMsgId);
        }
        if (callback != null) {
            callback.onTsrReturnStream(key, result, extraData);
        }
    }

    private void onTsrReturnStatus(int status, String key, final String extra, ExtraData extraData) {
        if (extraData == null) {
            return;
        }
        VoiceOfflineCallback callback;
        synchronized (mCallback) {
            callback = mCallback.get(extraData.rMsgId);
        }
        if (callback != null) {
            callback.onReturnStatus(status, key, extra, extraData);
        }
    }

    private void onTsrReturnResult(String key, TsrResult result, ExtraData extraData) {
        VoiceOfflineCallback callback;
        synchronized (mCallback) {
            callback = mCallback.get(extraData.rMsgId);
        }
        if (callback != null) {
            callback.onTsrReturnResult(key, result, extraData);
        }
    }

    /**
     * Payload of decode-thread messages: the one-argument constructor is used for END, the hclg
     * one for START and the byte[] one for STREAM.
     */
    static class VoiceSendData {

        public int mMsgId;
        public String hclg;
        public byte[] data;
        public int sizeInBytes;
        public boolean isEnd;
        public ExtraData extraData;
        public boolean enableParticalDecoding;

        public VoiceSendData(int msgId) {
            mMsgId = msgId;
        }

        public VoiceSendData(int msgId, String hclg, boolean enableParticalDecoding, ExtraData extraData) {
            mMsgId = msgId;
            this.hclg = hclg;
            this.enableParticalDecoding = enableParticalDecoding;
            this.extraData = extraData;
        }

        public VoiceSendData(int msgId, byte[] data, int sizeInBytes, boolean isEnd) {
            mMsgId = msgId;
            this.data = data;
            this.sizeInBytes = sizeInBytes;
            this.isEnd = isEnd;
        }
    }

    /**
     * Recognition output passed to callbacks; the defaults remain when parsing fails or rc is
     * non-zero.
     */
    public static class TsrResult {
        public String result = "";
        public long silTime = 0;
        public double dConfidence = 0.0;

        public TsrResult() {

        }

        public TsrResult(String str, long sil, double conf) {
            result = str;
            silTime = sil;
            dConfidence = conf;
        }
    }

    /**
     * Requires only the loaded native library, not init, and calls the engine directly on the
     * caller's thread without the lock.
     */
    public void setSilentTimeout(int timeout) {
        if (mOfflineVoiceInterface.isLoadSuccess()) {
            mOfflineVoiceInterface.setVadSilTimeout(timeout);
        }
    }
}
