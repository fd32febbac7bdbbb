/*
 * Drives online text-to-speech through TtsOnlineInterface. speak cancels the previous request,
 * stops the shared player, files the listener under a new message id and builds a fresh TTSQueue.
 * While the solution reports playing, the text is split into pieces on that queue: only the first
 * is sent, and each piece's end result sends the next from onTtsResponse. Otherwise the whole text
 * goes out as one request. Results come back through handleMessage with a key rebuilt into a
 * TTSRequestData. Audio goes to the listener and to TTSStreamPlayer, and the listener is removed
 * at the final end or on error. initialize must run first so callbacks arrive.
 */
package com.tencent.ai.sdk.tts.online;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import com.tencent.ai.sdk.BaseSession;
import com.tencent.ai.sdk.control.SpeechManager;
import com.tencent.ai.sdk.jni.CommonInterface;
import com.tencent.ai.sdk.jni.TVSCallBack;
import com.tencent.ai.sdk.jni.TtsOnlineInterface;
import com.tencent.ai.sdk.mediaplayer.TTSData;
import com.tencent.ai.sdk.mediaplayer.TTSQueue;
import com.tencent.ai.sdk.mediaplayer.TTSStreamPlayer;
import com.tencent.ai.sdk.tts.ITtsListener;
import com.tencent.ai.sdk.tts.TTSRequestData;
import com.tencent.ai.sdk.tts.TtsSolution;
import com.tencent.ai.sdk.tts.utils.Common;
import com.tencent.ai.sdk.tts.utils.Settings;
import com.tencent.ai.sdk.utils.ISSErrors;
import com.tencent.ai.sdk.utils.LogUtils;

import java.util.Vector;

import org.json.JSONObject;

/**
 * OnlineTtsSolution: 在线合成解决方案<br>
 */

public class OnlineTtsSolution extends BaseSession implements Handler.Callback{

    private static final String TAG = "OnlineTtsSolution";
    private static final int TTS_SPLIT_LEN = 100;
    private final TtsSolution mSolution;
    private final TtsOnlineInterface mInterface;
    private final SparseArray<ITtsListener> mCallback = new SparseArray<>();
    private boolean firstSpeech = false;
    /**
     * Chunk counter for the current utterance. At 1 the player callback is attached; it is reset
     * on end and in stopSpeak.
     */
    private int nIndex = 1;
    /**
     * Current utterance, replaced on each speak. Callbacks carrying an older message id no longer
     * match it and are not played.
     */
    public TTSQueue mTTSQueue = null;

    public OnlineTtsSolution(TtsSolution solution) {
        mSolution = solution;
        mInterface = new TtsOnlineInterface();
    }

    /**
     * Always returns 0. release removes the handler under this same key.
     */
    public int initialize() {
        SpeechManager.getInstance().addCallback(OnlineTtsSolution.class.getName().hashCode(), this);
        return 0;
    }

    public int speak(String text, ITtsListener listener){
        // 释放公共播放器
        mInterface.cancel();
        stopSpeak();
        firstSpeech = true;
        // The new id is allocated after the old request is cancelled and stopped. The listener is
        // stored before any text is sent so its callbacks can be resolved.
        int msgId = nextVersionNumber();
        synchronized (mCallback) {
            mCallback.put(msgId, listener);
        }
        // 清除历史数据
        mTTSQueue = new TTSQueue();
        mTTSQueue.sMsgId = msgId;
        mTTSQueue.iEngineType = mSolution.getTtsEngineType();
        mTTSQueue.sText = text;
        mTTSQueue.mCallback = listener;
        return ttsSubpackage(text);
    }

    /**
     * Returns TTS_PLAYER_SUCCESS when the native call accepts the text, else 10000. If splitting
     * yields no piece, ret stays -1 and becomes 10000. Example: three pieces get task ids
     * n+1..n+3, only the third has end set, the first is sent now and the others from
     * onTtsResponse.
     */
    private int ttsSubpackage(String sTextStr) {
        int ret = -1;
        if (mSolution.isPlaying()) {
            Vector<String> sTexts = Common.split(sTextStr, Settings.LANG_CHINESE);
            for (int i = 0; i < sTexts.size(); ++i) {
                TTSData ttsData = new TTSData();
                ttsData.sText = sTexts.elementAt(i);
                ttsData.sMsgId = mTTSQueue.sMsgId;
                ttsData.sTaskId = nextVersionNumber();
                // onTtsResponse later reads this flag back as bEnd to tell the end of a piece from
                // the end of the whole utterance.
                ttsData.end = i + 1 == sTexts.size();
                mTTSQueue.offer(ttsData, true);
            }
            TTSData firstPiece = mTTSQueue.poll(true);
            if (firstPiece != null) {
                ret = mInterface.text2Speech(firstPiece.sText, new TTSRequestData(firstPiece.sMsgId, firstPiece.sTaskId, firstPiece.sText, firstPiece.end).decode());
            }
            if (ret == 0) {
                ret = ISSErrors.TTS_PLAYER_SUCCESS;
            } else {
                ret = 10000;
            }
        } else {
            // When the solution is not playing, the whole text is sent as a single request marked
            // as the end.
            ret = mInterface.text2Speech(sTextStr, new TTSRequestData(mTTSQueue.sMsgId, nextVersionNumber(), sTextStr, true).decode());
            if (ret == 0) {
                ret = ISSErrors.TTS_PLAYER_SUCCESS;
            } else {
                ret = 10000;
            }
        }
        return ret;
    }

    public int resumeSpeak(){
        return TTSStreamPlayer.getInstance(SpeechManager.getApplication()).resumeTTSAudioTrack();
    }

    public int pauseSpeak(){
        return TTSStreamPlayer.getInstance(SpeechManager.getApplication()).pauseTTSAudioTrack();
    }

    /**
     * Only resets the counter and stops the player; the native request is not cancelled here.
     */
    public int stopSpeak(){
        nIndex = 1;
        return TTSStreamPlayer.getInstance(SpeechManager.getApplication()).stopTTSAudioTrack();
    }

    /**
     * Listeners are cleared first. A player release failure returns 10000 before cancel and leaves
     * the handler registered; otherwise the handler is removed whatever cancel returns.
     */
    public int release(){
        synchronized (mCallback){
            mCallback.clear();
        }
        int ret = TTSStreamPlayer.getInstance(SpeechManager.getApplication()).releaseTTSAudioTrack();
        if (ret != ISSErrors.TTS_PLAYER_SUCCESS){
            return 10000;
        }
        ret = mInterface.cancel();
        SpeechManager.getInstance().removeCallback(OnlineTtsSolution.class.getName().hashCode());
        if (ret == 0){
            return ISSErrors.TTS_PLAYER_SUCCESS;
        }
        return 10000;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what){
            case CommonInterface.AISDK_CALLBACK_MSGID: {
                TVSCallBack.MsgData data = (TVSCallBack.MsgData) msg.obj;
                if (null != data){
                    onJniCallback(data.cmd, data.key,
                            data.result, data.extra);
                }
            }
        }
        return true;
    }

    private void onJniCallback(int cmd, String key, String result, byte[] extra) {
        LogUtils.d(TAG, "cmd is " + cmd
                + "__key is " + key
                + "__result is " + result);
        // The text key is parsed back into request data. The listener is found by message id, so
        // every piece of one utterance shares one listener.
        TTSRequestData data = new TTSRequestData(key);
        ITtsListener listener;
        synchronized (mCallback) {
            listener = mCallback.get(data.sMsgId);
        }
        if (null != listener) {
            if (TtsOnlineInterface.AISDK_CMD_TTS_RESULT == cmd) {
                handleTTSCallback(data, listener, result, extra);
            } else if (TtsOnlineInterface.AISDK_CMD_TTS_ERROR == cmd) {
                handleTTSCallbackError(data, listener, result);
            }
        }
    }

    /**
     * The error code and message default to -1 and "" when the result has no error object or fails
     * to parse.
     */
    private void handleTTSCallbackError(TTSRequestData data, ITtsListener listener, String result) {
        onStopSpeech(data.sMsgId);
        listener.onPlayInterrupted();
        int errorCode = -1;
        String msg = "";
        try {
            JSONObject resultJson = new JSONObject(result);
            if (resultJson.has("error")) {
                JSONObject errorObj = resultJson.getJSONObject("error");
                errorCode = errorObj.optInt("code");
                msg = errorObj.optString("message");
            }
        } catch (Exception e){
            LogUtils.e(TAG, "Error on parse result", e);
        }
        listener.onError(errorCode, msg);
        synchronized (mCallback){
            mCallback.remove(data.sMsgId);
        }
    }

    /**
     * With rc 0, a non-zero result code marks the end of this piece, and onTtsResponse turns that
     * into the end of the whole utterance or not. Exceptions are only printed.
     */
    private void handleTTSCallback(TTSRequestData requestData, ITtsListener listener, String result, byte[] extra) {
        int code = 0;
        int rc = 0;
        try {
            LogUtils.d(TAG, "result is " + result);
            JSONObject object = new JSONObject(result);
            rc = object.optInt("rc");
            if (rc == 0){
                JSONObject jResult = object.getJSONObject("result");
                code = jResult.optInt("code");
                boolean isEnd = code != 0;
                jResult.optString("data");
                isEnd = onTtsResponse(requestData, isEnd);
                // The listener receives the raw bytes of every result before playback, even when
                // the solution is not playing.
                listener.onProgressRuturnData(extra, isEnd);
                onPlaySpeech(requestData, extra, 1, isEnd);
                if (isEnd){
                    synchronized (mCallback){
                        mCallback.remove(requestData.sMsgId);
                    }
                }
            } else {
                JSONObject error = object.getJSONObject("error");
                code = error.optInt("code");
                String errorMsg = error.optString("message");
                listener.onPlayInterrupted();
                // onError receives the full result JSON, not just errorMsg.
                listener.onError(code, result);
                synchronized (mCallback){
                    mCallback.remove(requestData.sMsgId);
                }
                LogUtils.e(TAG, "tts speech error, errCode = " + code
                        + "--errMsg = " + errorMsg, null);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Trace with three pieces: piece 1 ends with bEnd false and the queue not empty, so piece 2 is
     * sent. A 0 send result returns false and keeps the listener; a failed send returns true and
     * ends the utterance. When the last piece ends, the queue is empty and bEnd is true, so the
     * result is true. Results that are not an end always return false.
     */
    private boolean onTtsResponse(TTSRequestData requestData, boolean isEnd) {
        // 当前传递数据时最后的数据，尝试获取下条数据
        if (isEnd && null != mTTSQueue && mTTSQueue.sMsgId == requestData.sMsgId && !mTTSQueue.empty(true)) {
            TTSData data = mTTSQueue.poll(true);
            // A polled piece with empty text falls through to the bEnd check.
            if (data != null && !TextUtils.isEmpty(data.sText)) {
                int ret = mInterface.text2Speech(data.sText, new TTSRequestData(data.sMsgId, data.sTaskId, data.sText, data.end).decode());
                return ret != 0;
            }
        }
        // 判断是不是全局的结尾，全局结尾才结束对话
        return isEnd && requestData.bEnd;
    }

    /**
     * Plays only while the solution is playing and the id matches the current queue.
     */
    private void onPlaySpeech(TTSRequestData requestData, byte[] speechData, int datalen, boolean isEnd) {
        if (mSolution.isPlaying()) {
            LogUtils.d(TAG, "onPlaySpeech, " + requestData.sMsgId);
            if (null != mTTSQueue) {
                if (requestData.sMsgId == mTTSQueue.sMsgId) {
                    boolean first = mTTSQueue.first;
                    mTTSQueue.first = false;
                    onTextToSpeechSuccess(first, requestData, mTTSQueue.sText, speechData, datalen, isEnd);
                }
            }
        }
    }

    private void onStopSpeech(int msgId) {
        // Stops only while playing and only for the current message id, so stale errors leave
        // newer speech alone.
        if (mSolution.isPlaying()) {
            if (null != mTTSQueue) {
                if (msgId == mTTSQueue.sMsgId) {
                    stopSpeak();
                }
            }
        }
    }

    private void onTextToSpeechSuccess(boolean first, TTSRequestData requestData, String text, byte[] speechData, int datalen, boolean isEnd) {
        LogUtils.d(TAG, "onTextToSpeechSuccess text: " + text);
        if (null != speechData) {
            onTextToSpeechStreamMode(first, requestData, text, speechData, datalen, isEnd);
        }
    }

    public void setStreamType(int streamType) {
        TTSStreamPlayer.getInstance(SpeechManager.getApplication()).setStreamType(streamType);
    }

    public void setAudioFocusType(int audioFocusType) {
        TTSStreamPlayer.getInstance(SpeechManager.getApplication())
                .setAudioFocusType(audioFocusType);
    }

    private void onTextToSpeechStreamMode(boolean first, TTSRequestData requestData, String text, byte[] vecSpeechData, int datalen, boolean isEnd) {
        if (null == vecSpeechData) {
            LogUtils.d(TAG, "onTextToSpeechStreamMode null == vecSpeechData");
            return;
        }

        // The queue listener is attached as player callback only at the first chunk of an
        // utterance.
        if (nIndex == 1) {
            if (null != mTTSQueue && mTTSQueue.sMsgId == requestData.sMsgId){
                TTSStreamPlayer.getInstance(SpeechManager.getApplication())
                        .setCallback(mTTSQueue.mCallback);
            }
        }

        if (!isEnd) {
            ++nIndex;
        } else {
            nIndex = 1;
        }
        // The callback's own request data is passed on, so the player sees each piece's real task
        // id and end flag.
        TTSStreamPlayer.getInstance(SpeechManager.getApplication())
                .playTTSByAudioTrack(requestData, first, vecSpeechData, datalen, isEnd);
    }
}
