/*
 * Drives online text-to-speech. speak cancels any native request, releases the shared stream
 * player, registers the caller's listener under a fresh stream id and sends the text through
 * TtsOnlineInterface. Native results reach handleMessage only after registerCallback has added
 * this object to SpeechManager. dispatchResult turns the key into a TtsDataInfo, finds the
 * listener by stream id, and routes cmd 4000 to onResult and cmd 4001 to onError. onResult hands
 * each audio chunk to the listener and, through onSpeechData, onSynthesized and onStreamData, to
 * the TTSStreamPlayer singleton, while currentRequest and streamIndex track which stream owns the
 * player.
 */
package com.tencent.ai.sdk.tts.online;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import com.tencent.ai.sdk.BaseSolution;
import com.tencent.ai.sdk.control.SpeechManager;
import com.tencent.ai.sdk.jni.TVSCallBack;
import com.tencent.ai.sdk.jni.TtsOnlineInterface;
import com.tencent.ai.sdk.mediaplayer.TTSStreamPlayer;
import com.tencent.ai.sdk.mediaplayer.TtsAudioBuffer;
import com.tencent.ai.sdk.mediaplayer.TtsStream;
import com.tencent.ai.sdk.tts.ITtsListener;
import com.tencent.ai.sdk.tts.TtsDataInfo;
import com.tencent.ai.sdk.tts.TtsSolution;
import com.tencent.ai.sdk.utils.Logger;

import org.json.JSONObject;

public class OnlineTtsSolution extends BaseSolution implements Handler.Callback{

    /**
     * Listeners keyed by stream id; every access synchronizes on the array itself, and an entry is
     * removed once its stream ends or fails.
     */
    private final SparseArray<ITtsListener> listeners = new SparseArray<>();
    private final TtsSolution ttsConfig;
    private boolean speaking = false;
    /**
     * Counts chunks of the current stream from 1; while it is 1, onStreamData attaches the current
     * request's listener to the player, and resetStream or a last chunk set it back to 1.
     */
    private int streamIndex = 1;
    /**
     * Request that owns the player; results whose stream id differs are neither played nor allowed
     * to take segments from its queue.
     */
    public TtsStream currentRequest = null;
    private final TtsOnlineInterface onlineInterface;

    public OnlineTtsSolution(TtsSolution config) {
        ttsConfig = config;
        onlineInterface = new TtsOnlineInterface();
    }

    public int registerCallback() {
        // The key is the class name's hash, so all instances share one slot, and release removes
        // it by the same key.
        SpeechManager.getInstance().addCallback(OnlineTtsSolution.class.getName().hashCode(), this);
        return 0;
    }

    public int speak(final String text, final ITtsListener listener) {
        // Cancelling and resetting first leaves one request in flight; an older listener may stay
        // in the map, but its stream id no longer matches currentRequest, so its audio is not
        // played.
        onlineInterface.cancel();
        resetStream();
        speaking = true;
        // This id keys the listener and is written into the TtsDataInfo sent with the text, which
        // is how replies are matched back to it.
        final int streamId = nextVersionNumber();
        synchronized (listeners) {
            listeners.put(streamId, listener);
        }
        currentRequest = new TtsStream();
        currentRequest.streamId = streamId;
        currentRequest.requestId = ttsConfig.getConfigValue();
        currentRequest.sessionText = text;
        currentRequest.listener = listener;
        int initCode = sendText(text);
        return initCode;
    }

    private int sendText(String text) {
        int initCode;
        // The stream id links the reply to the listener, a second number from nextVersionNumber
        // fills the next slot, and true goes in the position that needsFallback fills from
        // ttsAudioBuffer.isLast.
        TtsDataInfo info = new TtsDataInfo(currentRequest.streamId, nextVersionNumber(), text, true);
        initCode = onlineInterface.text2Speech(text, info.toJsonString());
        // A native result of 0 becomes 21000; any other value becomes 10000.
        return (initCode == 0) ? 21000 : 10000;
    }

    public int pausePlayback() {
        final TTSStreamPlayer mTTSStreamPlayer = TTSStreamPlayer.getInstance(SpeechManager.getApplication());
        int ret = mTTSStreamPlayer.pause();
        return ret;
    }

    public int resumePlayback() {
        final TTSStreamPlayer mTTSStreamPlayer = TTSStreamPlayer.getInstance(SpeechManager.getApplication());
        int ret = mTTSStreamPlayer.resume();
        return ret;
    }

    /**
     * Besides releasing the player, this resets streamIndex so that the next stream's first chunk
     * installs its listener again.
     */
    public int resetStream() {
        streamIndex = 1;
        final TTSStreamPlayer mTTSStreamPlayer = TTSStreamPlayer.getInstance(SpeechManager.getApplication());
        int ret = mTTSStreamPlayer.release();
        return ret;
    }
    
    public int cancelSpeech() {
        // A nonzero native cancel returns 10000 without touching the player; otherwise the result
        // is 21000 only when the player release itself returns 21000.
        int nRet = onlineInterface.cancel();
        if (nRet != 0){
            return 10000;
        }

        final TTSStreamPlayer mTTSStreamPlayer = TTSStreamPlayer.getInstance(SpeechManager.getApplication());
        nRet = mTTSStreamPlayer.release();
        if (nRet == 21000){
            return 21000;
        }
        return 10000;
    }

    public int release() {
        // Listeners are cleared first, so results that arrive afterwards find no listener in
        // dispatchResult and are dropped.
        synchronized (listeners) {
            listeners.clear();
        }

        TTSStreamPlayer instance = TTSStreamPlayer.getInstance(SpeechManager.getApplication());
        int nRet = instance.stop();
        // If stopping the player does not return 21000, the method returns here, before the native
        // cancel and before the callback is removed.
        if (nRet != 21000){
            return 10000;
        }
        
        nRet = onlineInterface.cancel();
        SpeechManager.getInstance().removeCallback(OnlineTtsSolution.class.getName().hashCode());
        if (nRet == 0){
            return 21000;
        }
        return 10000;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only messages whose what is -999 carry a TVSCallBack.MsgData; every message is reported
        // as handled by returning true.
        if (msg.what == -999){
            TVSCallBack.MsgData data = (TVSCallBack.MsgData) msg.obj;
            if (data != null) {
                dispatchResult(data.cmd, data.key, data.result, data.extra);
            }
        }
        return true;
    }

    private void dispatchResult(int cmd, String key, String result, byte[] extraData) {

        Logger.debug("OnlineTtsSolution","cmd is " + cmd + "__key is " + key + "__result is " + result);
        TtsDataInfo info = new TtsDataInfo(key);

        ITtsListener listener;
        synchronized (listeners) {
            listener = listeners.get(info.streamId);
        }

        // A missing listener means the stream already ended, failed or was released, so late
        // results are ignored.
        if (null == listener) {
            return;
        }

        if (cmd == 4000) {
            onResult(info, listener, result, extraData);
        } else if (cmd == 4001) {
            onError(info, listener, result);
        }
    }

    private void onError(TtsDataInfo info, ITtsListener listener, String result) {
        // The player is reset only when the failing stream is the current one and ttsConfig
        // reports playing.
        stopIfCurrent(info.streamId);

        listener.onPlayInterrupted();
        // The defaults -1 and an empty message are reported when result is not JSON or has no
        // error object; for example {"error":{"code":5,"message":"x"}} yields onError(5, "x").
        int errorCode = -1;
        String errMsg = "";
        try {
            JSONObject obj = new JSONObject(result);
            if (obj.has("error")){
                JSONObject errorObj = obj.getJSONObject("error");
                errorCode = errorObj.optInt("code");
                errMsg = errorObj.optString("message");
            }
        } catch (Exception e) {
            Logger.error("OnlineTtsSolution", "Error on parse result", e);
        }
        listener.onError(errorCode, errMsg);
        synchronized (listeners) {
            listeners.remove(info.streamId);
        }
    }

    private void onResult(TtsDataInfo info, ITtsListener listener, String result, byte[] extraData) {
        try {
            Logger.debug("OnlineTtsSolution", "result is " + result);
            JSONObject obj = new JSONObject(result);
            // optInt gives 0 when rc is missing, so a reply without rc takes the success branch,
            // and a missing result object then throws into the catch below.
            int rcode = obj.optInt("rc");
            if (rcode == 0) {
                JSONObject value = obj.getJSONObject("result");
                // Any nonzero result.code ends this segment; the audio itself comes from
                // extraData, not from the JSON.
                boolean isEnd = value.optInt("code") != 0;
                value.optString("data");
                byte[] data = extraData;
                // needsFallback may keep the stream open by sending the next queued segment, so
                // from here isEnd means the end of the whole stream.
                isEnd = needsFallback(info, isEnd);

                listener.onProgressRuturnData(data, isEnd);
                onSpeechData(info, data, 1, isEnd);
                if (isEnd) {
                    synchronized (listeners) {
                        listeners.remove(info.streamId);
                    }
                }
            } else {
                JSONObject obj2 = obj.getJSONObject("error");
                int errCode = obj2.optInt("code");
                String errMsg = obj2.optString("message");
                listener.onPlayInterrupted();
                // The listener receives the whole raw result string rather than the parsed
                // message.
                listener.onError(errCode, result);
                synchronized (listeners) {
                    listeners.remove(info.streamId);
                }
                Logger.error("OnlineTtsSolution", "tts speech error, errCode = "+errCode+"--errMsg = "+errMsg, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Sends the next queued segment when the current one has ended; the stream only ends if nothing was sent
    private boolean needsFallback(TtsDataInfo info, boolean isEnd) {        
        // With a nonzero code but info.isEnd false and an empty queue, this returns false, so the
        // listener stays registered for further replies.
        if (!isEnd || null == currentRequest || currentRequest.streamId != info.streamId
                || currentRequest.isQueueEmpty(true)) {
            return isEnd && info.isEnd;
        }

        TtsAudioBuffer ttsAudioBuffer = currentRequest.dequeue(true);
        if (null == ttsAudioBuffer || TextUtils.isEmpty(ttsAudioBuffer.text)) {
            return isEnd && info.isEnd;
        }
        
        info = new TtsDataInfo(ttsAudioBuffer.order, ttsAudioBuffer.segmentId,
                ttsAudioBuffer.text, ttsAudioBuffer.isLast);
        // After a queued segment is sent, a native result of 0 keeps the stream open (false); a
        // nonzero result ends it, and onResult then removes the listener.
        return onlineInterface.text2Speech(ttsAudioBuffer.text, info.toJsonString()) != 0;
    }

    private void onSpeechData(final TtsDataInfo info, byte[] vecSpeechData0, int format, boolean isEnd) {
        // Nothing is played unless ttsConfig reports playing, and only chunks of the current
        // request reach the player.
        if (!ttsConfig.isPlaying()) {
            return;
        }
        Logger.debug("OnlineTtsSolution", "onPlaySpeech, " + info.streamId);
        byte[] vecSpeechData = vecSpeechData0;
        if (null == currentRequest || info.streamId != currentRequest.streamId) {
            return;
        }
        // isActive is read and cleared here, so only the first chunk seen while it is true is
        // passed on as the first buffer.
        final boolean isFirstAudioBuffer = currentRequest.isActive;
        if (isFirstAudioBuffer) {
            currentRequest.isActive = false;
        }
        onSynthesized(isFirstAudioBuffer, info, currentRequest.sessionText, vecSpeechData,
                format, isEnd);
    }

    private void stopIfCurrent(int streamId) {
        if (ttsConfig.isPlaying() && null != currentRequest
                && streamId == currentRequest.streamId) {            
            resetStream();
        }
    }

    private void onSynthesized(final boolean isFirstAudioBuffer , final TtsDataInfo info, final String text,
                               final byte[] speechData, final int format, final boolean isLast) {
        Logger.debug("OnlineTtsSolution","onTextToSpeechSuccess text: " + text);
        if (null != speechData) {
            onStreamData(isFirstAudioBuffer, info, text, speechData, format, isLast);
        }
    }

    public void setSpeechRate(int rate) {
        final TTSStreamPlayer streamPlayer = TTSStreamPlayer.getInstance(SpeechManager.getApplication());
        streamPlayer.setVolume(rate);
    }

    public void setVoiceType(int voiceType) {
        final TTSStreamPlayer streamPlayer = TTSStreamPlayer.getInstance(SpeechManager.getApplication());
        streamPlayer.setStreamType(voiceType);
    }

    private void onStreamData(final boolean isFirstAudioBuffer, final TtsDataInfo info, final String text,
                              final byte[] vecSpeechData, final int format, final boolean isLast) {
        if(null == vecSpeechData){
            Logger.debug("OnlineTtsSolution","onTextToSpeechStreamMode null == vecSpeechData");
            return;
        }

        // The listener is attached only at streamIndex 1, which is the first chunk after speak,
        // after resetStream or after a previous last chunk.
        if(streamIndex == 1 && null != currentRequest && currentRequest.streamId == info.streamId){
            TTSStreamPlayer.getInstance(SpeechManager.getApplication()).setListener(currentRequest.listener);
        }

        // Three chunks with the third flagged last set streamIndex to 2, then 3, then back to 1.
        if(!isLast){
            streamIndex++;
        } else {
            streamIndex = 1;
        }
        TTSStreamPlayer.getInstance(SpeechManager.getApplication())
                .playAudio(info, isFirstAudioBuffer, vecSpeechData, format, isLast);
    }
}
