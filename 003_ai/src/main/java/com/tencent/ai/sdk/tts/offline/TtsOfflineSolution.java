/*
 * Drives offline text-to-speech through the native TTSOfflineInterface. initinitialize registers
 * this object as a SpeechManager message handler and creates the engine; only a zero result binds
 * it. startSpeak then stops any current speech, files the listener under a fresh message id and
 * asks the engine to synthesize. Native results come back through handleMessage and are routed by
 * id to that listener. Audio chunks are saved to a file while isSaveData is set and streamed into
 * the shared TTSStreamPlayer, and the listener is dropped at the end result or on an error. The
 * decode flag and the nIndex counter are shared between the control methods and this callback
 * path.
 */
package com.tencent.ai.sdk.tts.offline;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import com.tencent.ai.sdk.BaseSession;
import com.tencent.ai.sdk.control.SpeechManager;
import com.tencent.ai.sdk.jni.CommonInterface;
import com.tencent.ai.sdk.jni.TTSOfflineInterface;
import com.tencent.ai.sdk.jni.TVSCallBack;
import com.tencent.ai.sdk.mediaplayer.TTSQueue;
import com.tencent.ai.sdk.mediaplayer.TTSStreamPlayer;
import com.tencent.ai.sdk.tts.ITtsListener;
import com.tencent.ai.sdk.tts.TTSRequestData;
import com.tencent.ai.sdk.tts.TtsSolution;
import com.tencent.ai.sdk.utils.ISSErrors;
import com.tencent.ai.sdk.utils.LogUtils;
import com.tencent.ai.sdk.utils.SaveVoiceUtil;

import java.io.FileOutputStream;

import org.json.JSONObject;

/**
 * TtsOfflineSolution: 离线合成解决方案<br>
 */

public class TtsOfflineSolution extends BaseSession implements Handler.Callback {
    private static final String TAG = "TtsOfflineSolution";
    private final TtsSolution mSolution;
    private TTSOfflineInterface mInterface;
    /**
     * Listeners keyed by message id. Every access synchronizes on the map itself, and callbacks
     * whose id is no longer here are ignored.
     */
    private final SparseArray<ITtsListener> mCallback = new SparseArray<>();
    /**
     * True from a successful synthesize until the END result or an error callback. stopSpeak calls
     * cancel only while it is set.
     */
    private boolean decode = false;
    /**
     * Chunk counter for the current utterance. At 1 the player's callback is attached; it is reset
     * to 1 on the end chunk and in stopSpeak.
     */
    private int nIndex = 1;
    /**
     * Open save stream for the utterance whose audio is being recorded. It is replaced when a
     * chunk for a different key arrives.
     */
    private WriteData mWriteData;
    private boolean isBind = false;
    private boolean isSaveData = true;

    public TtsOfflineSolution(TtsSolution engine) {
        assertNULL(engine);
        mSolution = engine;
        mInterface = new TTSOfflineInterface();
    }

    /**
     * Returns 20002 when the native library did not load, otherwise the native create result. Only
     * 0 sets isBind, which every other public method requires. The handler key registered here is
     * the same one releaseSpeak removes.
     */
    public int initinitialize(String path) {
        if (!mInterface.isLoadSuccess()){
            return 20002;
        }
        SpeechManager.getInstance().addCallback(TtsOfflineSolution.class.hashCode(), this);
        int ret = mInterface.create(path, SpeechManager.getInstance().getTVSCallback());
        if (ret == 0){
            isBind = true;
        }
        return ret;
    }

    public int startSpeak(String text, ITtsListener listener) {
        if (!mInterface.isLoadSuccess() || !isBind){
            return 20002;
        }
        // The previous utterance is cancelled and the player stopped first. Any result other than
        // TTS_PLAYER_SUCCESS aborts with 20000 before a new id is used.
        int ret = stopSpeak();
        if (ret != ISSErrors.TTS_PLAYER_SUCCESS) {
            return 20000;
        }
        int msgId = nextVersionNumber();
        synchronized (mCallback) {
            // The listener is stored before synthesize so that callbacks for this id can find it.
            mCallback.put(msgId, listener);
        }

        // The queue's sMsgId is what onPlaySpeech and onStopSpeech compare incoming keys against.
        // Only callbacks for the current queue reach the player.
        TTSQueue ttsQueue = mSolution.newTTSQueue();
        ttsQueue.sMsgId = msgId;
        ttsQueue.sText = text;
        ttsQueue.mCallback = listener;
        ret = mInterface.synthesize(text, ttsQueue.sMsgId);
        if (ret == 0) {
            decode = true;
        }
        return ret;
    }

    public int resumeSpeak() {
        if (!mInterface.isLoadSuccess() || !isBind){
            return 20002;
        }
        return TTSStreamPlayer.getInstance(SpeechManager.getApplication()).resumeTTSAudioTrack();
    }

    public int pauseSpeak() {
        if (!mInterface.isLoadSuccess() || !isBind){
            return 20002;
        }
        return TTSStreamPlayer.getInstance(SpeechManager.getApplication()).pauseTTSAudioTrack();
    }

    public int stopSpeak() {
        if (!mInterface.isLoadSuccess() || !isBind){
            return 20002;
        }
        // cancel runs only while synthesis is active. A non-zero result returns -1 without
        // stopping the player, which makes startSpeak return 20000.
        if (decode){
            int ret = mInterface.cancel();
            if (ret != 0){
                return -1;
            }
        }
        nIndex = 1;
        return TTSStreamPlayer.getInstance(SpeechManager.getApplication()).stopTTSAudioTrack();
    }

    public int setSpeakerId(int id) {
        if (!mInterface.isLoadSuccess() || !isBind){
            return 20002;
        }
        return mInterface.setSpeaker(id);
    }

    /**
     * Listeners are cleared first so late callbacks are ignored. A failure in cancel or in the
     * player release returns 10000 and leaves the handler registered.
     */
    public int releaseSpeak() {
        if (!mInterface.isLoadSuccess() || !isBind){
            return 20002;
        }
        synchronized (mCallback){
            mCallback.clear();
        }
        int ret = mInterface.cancel();
        if ( ret != 0){
            return 10000;
        }
        ret = TTSStreamPlayer.getInstance(SpeechManager.getApplication()).releaseTTSAudioTrack();
        if (ret != ISSErrors.TTS_PLAYER_SUCCESS){
            return 10000;
        }
        SpeechManager.getInstance().removeCallback(TtsOfflineSolution.class.hashCode());
        return ret;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case CommonInterface.AISDK_CALLBACK_MSGID: {
                TVSCallBack.MsgData data = (TVSCallBack.MsgData) msg.obj;
                if (null != data){
                    // The key arrives as text and is parsed as the integer message id used by
                    // startSpeak.
                    onJniCallback(data.cmd, Integer.parseInt(data.key),
                            data.result, data.extra);
                }
            }
        }
        return true;
    }

    /**
     * Commands other than result and error are ignored, as are callbacks with no stored listener.
     */
    private void onJniCallback(int cmd, int key, String result, byte[] extra) {
        LogUtils.d(TAG, "cmd is " + cmd
                + "__key is " + key
                + "__result is " + result);
        ITtsListener listener;
        synchronized (mCallback) {
            listener = mCallback.get(key);
        }
        if (null != listener) {
            if (TTSOfflineInterface.AISDK_CMD_TTS_RESULT == cmd) {
                handleTTSCallback(key, listener, result, extra);
            } else if (TTSOfflineInterface.AISDK_CMD_TTS_ERROR == cmd) {
                // decode is cleared before the error handler runs, so the stopSpeak reached
                // through onStopSpeech does not call cancel again.
                decode = false;
                handleTTSCallbackError(key, listener, result);
            }
        }
    }

    /**
     * The result is JSON. An rc of 0 carries result.code and result.data, and any other rc carries
     * an error object. Every exception, including a missing "result" or "error" object, is
     * swallowed.
     */
    private void handleTTSCallback(int key, ITtsListener listener, String result, byte[] extra) {
        try {
            LogUtils.d(TAG, "handleTTSCallback result is " + result);
            JSONObject object = new JSONObject(result);
            int rc = object.optInt("rc");
            if (rc == 0){
                JSONObject jResult = object.getJSONObject("result");
                int code = jResult.optInt("code");
                String data = jResult.optString("data");
                // An empty data field falls back to the key as the label for initSaveVoiceExtra,
                // for example key 7 gives "7".
                data = TextUtils.isEmpty(data)? String.valueOf(key): data;
                boolean end = false;
                switch (code){
                    case TTSOfflineInterface.AISDK_RESULT_CODE_TTS_DATA:
                        if (isSaveData){
                            // A chunk for another key finishes the previous stream through the
                            // true flag and drops it, so a new stream is opened just below.
                            if (null != mWriteData && mWriteData.id != key){
                                SaveVoiceUtil.writeRecordDataExtra(mWriteData.mOutSt,  extra, true);
                                mWriteData = null;
                            }
                            if (null == mWriteData){
                                mWriteData = new WriteData(key, SaveVoiceUtil.initSaveVoiceExtra("tts", data));
                            }
                            // From here on mWriteData.id equals key, so this chunk is appended
                            // with the finish flag false.
                            if (null != mWriteData && null != extra && key == mWriteData.id){
                                SaveVoiceUtil.writeRecordDataExtra(mWriteData.mOutSt, extra, false);
                            }
                        }
                        break;
                    case TTSOfflineInterface.AISDK_RESULT_CODE_TTS_END:
                        if (isSaveData && null != mWriteData){
                            SaveVoiceUtil.writeRecordDataExtra(mWriteData.mOutSt,  null, true);
                            mWriteData = null;
                        }
                        decode = false;
                        end = true;
                        break;
                }
                // This runs for every rc 0 result, including END and codes matching neither case.
                // Once end is true the listener is removed, so later callbacks for this key are
                // dropped.
                onPlaySpeech(key, extra, end);
                if (end){
                    synchronized (mCallback){
                        mCallback.remove(key);
                    }
                }
            } else {
                // A non-zero rc gives the listener only onPlayInterrupted, with no onError.
                JSONObject error = object.getJSONObject("error");
                int code = error.optInt("code");
                String errorMsg = error.optString("message");
                listener.onPlayInterrupted();
                synchronized (mCallback){
                    mCallback.remove(key);
                }
                LogUtils.e(TAG, "tts speech error, errCode = " + code
                        + "--errMsg = " + errorMsg, null);
            }

        } catch (Exception e){
        }
    }

    /**
     * Playback is stopped if this id is current, then onError receives the error command constant
     * and the raw result, then onPlayInterrupted, then the listener is forgotten.
     */
    private void handleTTSCallbackError(int key, ITtsListener listener, String result) {
        onStopSpeech(key);
        listener.onError(TTSOfflineInterface.AISDK_CMD_TTS_ERROR, result);
        listener.onPlayInterrupted();
        synchronized (mCallback){
            mCallback.remove(key);
        }
    }

    /**
     * Stops only when the key matches the current queue, so an error for a superseded request does
     * not cut off newer speech.
     */
    private void onStopSpeech(int msgId) {
        TTSQueue ttsQueue = mSolution.getTTSQueue();
        if (null != ttsQueue){
            if (msgId == ttsQueue.sMsgId){
                stopSpeak();
            }
        }
    }

    private void onPlaySpeech(int msgId, byte[] speechData, boolean isEnd) {
        LogUtils.d(TAG, "onPlaySpeech, " + msgId);
        TTSQueue ttsQueue = mSolution.getTTSQueue();
        if (null != ttsQueue) {
            if (msgId == ttsQueue.sMsgId) {
                LogUtils.d(TAG, "onPlaySpeech, sMsgId " + ttsQueue.sMsgId);
                // first is read and cleared, so only the queue's first chunk reaches the player
                // flagged as first.
                boolean first = ttsQueue.first;
                ttsQueue.first = false;
                onTextToSpeechSuccess(first, msgId, ttsQueue.sText, speechData, 0, isEnd);
            }
        }
    }

    private void onTextToSpeechSuccess(boolean first, int msgId, String text, byte[] speechData, int datalen, boolean isEnd) {
        LogUtils.d(TAG, "onTextToSpeechSuccess text: " + text);
        // Results without audio bytes never reach the player.
        if (null != speechData) {
            onTextToSpeechStreamMode(first, msgId, text, speechData, datalen, isEnd);
        }
    }

    private void onTextToSpeechStreamMode(boolean first, int msgId, String text, byte[] vecSpeechData, int datalen, boolean isEnd) {
        if (null == vecSpeechData) {
            LogUtils.d(TAG, "onTextToSpeechStreamMode null == vecSpeechData");
            return;
        }

        // Three chunks ending with isEnd move nIndex 1→2→3→1, so the listener is attached as
        // player callback once per utterance.
        if (nIndex == 1) {
            TTSQueue ttsQueue = mSolution.getTTSQueue();
            if (null != ttsQueue) {
                if (ttsQueue.sMsgId == msgId) {
                    TTSStreamPlayer.getInstance(SpeechManager.getApplication())
                            .setCallback(ttsQueue.mCallback);
                }
            }
        }
        if (!isEnd) {
            ++nIndex;
        } else {
            nIndex = 1;
        }
        TTSStreamPlayer.getInstance(SpeechManager.getApplication())
                .playTTSByAudioTrack(new TTSRequestData(msgId, -1, text, true), first, vecSpeechData, datalen, isEnd);
    }

    public boolean isLoadSuccess(){
        return mInterface.isLoadSuccess();
    }

    /**
     * Pairs a message id with its save stream so that chunks from a different utterance can be
     * detected.
     */
    class WriteData {
        public final int id;
        public final FileOutputStream mOutSt;

        public WriteData(int id, FileOutputStream mOutSt) {
            this.id = id;
            this.mOutSt = mOutSt;
        }
    }
}
