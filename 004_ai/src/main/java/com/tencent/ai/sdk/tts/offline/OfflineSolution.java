/*
 * Drives a native offline speech engine and streams its audio to the shared TTSStreamPlayer.
 * synthesize stops any current playback, takes a message id from nextVersionNumber, maps that id
 * to its listener and starts the engine. Engine results come back as AISDK_CALLBACK_MSGID messages
 * to handleMessage. dispatchCallback finds the listener by key and sends data chunks to
 * handleSpeechData and errors to handleError. Chunks are saved to a file and are played only while
 * their key matches the parent's current queue entry. playing, sequenceNumber and currentFile are
 * shared state across these steps, and listeners leaves its map at stream end, on error, or when
 * release clears it.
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
import com.tencent.ai.sdk.mediaplayer.TTSStreamPlayer;
import com.tencent.ai.sdk.mediaplayer.TTSQueue;
import com.tencent.ai.sdk.tts.ITtsListener;
import com.tencent.ai.sdk.tts.TtsConst;
import com.tencent.ai.sdk.tts.TTSRequestData;
import com.tencent.ai.sdk.tts.TtsSolution;
import com.tencent.ai.sdk.utils.ISSErrors;
import com.tencent.ai.sdk.utils.SaveVoiceUtil;
import com.tencent.ai.sdk.utils.Logger;

import java.io.FileOutputStream;

import org.json.JSONObject;

public class OfflineSolution extends BaseSession implements Handler.Callback {

    private final TtsSolution parent;

    private TTSOfflineInterface engine; //tts离线接口实例

    /**
     * Every access synchronizes on the map itself, because entries are added by synthesize and
     * removed by callback handling and release.
     */
    private final SparseArray<ITtsListener> listeners = new SparseArray<ITtsListener>();

    /**
     * True from a successful engine.synthesize until an end chunk or error arrives; stopPlayer
     * calls engine.cancel only while it is true.
     */
    private boolean playing = false;

    /**
     * A value of 1 marks the next chunk as the start of a stream, where playStreamData installs
     * the player callback. stopPlayer and last chunks reset it to 1.
     */
    private int sequenceNumber = 1; //当前合成流的分片序号

    /**
     * Set only when engine.create returns 0. It differs from isLoaded, which reports only whether
     * the native library loaded.
     */
    private boolean loaded = false;
    private boolean saveFile = true; //是否将合成数据保存到文件

    public OfflineSolution(TtsSolution parent) {
        assertNULL(parent);
        this.parent = parent;
        engine = new TTSOfflineInterface();
    }

    public int init(String initResPath) {
        if (!engine.isLoadSuccess()) {
            return 20002;
        }
        // The callback is registered before create and stays registered even when create fails.
        SpeechManager.getInstance().addCallback(OfflineSolution.class.hashCode(), this);
        int ret = engine.create(initResPath, SpeechManager.getInstance().getTVSCallback());
        if (ret == 0) {
            loaded = true;
        }
        return ret;
    }

    public int synthesize(String text, ITtsListener ttsListener) {
        if (!engine.isLoadSuccess() || !loaded) {
            return 20002;
        }
        // Any failure to stop the previous stream, including a failed cancel, aborts the request
        // with 20000 before a new id is taken.
        if (stopPlayer() != ISSErrors.TTS_PLAYER_SUCCESS) {
            return 20000;
        }
        // The listener is stored under the id before engine.synthesize, so callbacks raised for
        // that id can already find it.
        int msgId = nextVersionNumber();
        synchronized (listeners) {
            listeners.put(msgId, ttsListener);
        }

        // The queue entry records the id that onPlaySpeech and stopIfCurrent compare against
        // incoming keys.
        TTSQueue request = parent.newTTSQueue();
        request.sMsgId = msgId;
        request.sText = text;
        request.mCallback = ttsListener;

        int ret = engine.synthesize(text, request.sMsgId);
        if (ret == 0) {
            playing = true;
        }
        return ret;
    }

    public int resumePlayer() {
        if (!engine.isLoadSuccess() || !loaded) {
            return 20002;
        }

        TTSStreamPlayer ttsPlayer =
                TTSStreamPlayer.getInstance(SpeechManager.getApplication());

        return ttsPlayer.resumeTTSAudioTrack();
    }

    public int pausePlayer() {
        if (!engine.isLoadSuccess() || !loaded) {
            return 20002;
        }
        TTSStreamPlayer ttsPlayer =
                TTSStreamPlayer.getInstance(SpeechManager.getApplication());

        return ttsPlayer.pauseTTSAudioTrack();
    }

    public int stopPlayer() {
        if (!engine.isLoadSuccess() || !loaded) {
            return 20002;
        }
        // Returns -1 when cancel fails, leaving sequenceNumber and the player untouched. Otherwise
        // the count restarts so the next stream reinstalls its callback.
        if (playing) {
            int ret = engine.cancel();
            if (ret != 0) {
                return -1;
            }
        }
        sequenceNumber = 1;
        TTSStreamPlayer ttsPlayer =
                TTSStreamPlayer.getInstance(SpeechManager.getApplication());
        return ttsPlayer.stopTTSAudioTrack();
    }

    public int cancelSynthesis() {
        if (!engine.isLoadSuccess() || !loaded) {
            return 20002;
        }
        // Cancels whether or not playing is set, and maps either a cancel or a player failure to
        // 10000. On success it returns the player's success code.
        int ret = engine.cancel();
        if (ret != 0) {
            return 10000;
        }

        TTSStreamPlayer ttsPlayer =
                TTSStreamPlayer.getInstance(SpeechManager.getApplication());
        ret = ttsPlayer.stopTTSAudioTrack();
        if (ret != ISSErrors.TTS_PLAYER_SUCCESS) {
            return 10000;
        }
        return ret;
    }

    public int setSpeaker(int speaker) {
        if (!engine.isLoadSuccess() || !loaded) {
            return 20002;
        }
        return engine.setSpeaker(speaker);
    }

    public int release() {
        if (!engine.isLoadSuccess() || !loaded) {
            return 20002;
        }
        // Listeners are cleared first, so any late engine callback is dropped by dispatchCallback.
        // The SpeechManager callback is removed only when both cancel and the player release
        // succeed.
        synchronized (listeners) {
            listeners.clear();

        }
        int ret = engine.cancel();
        if (ret != 0) {
            return 10000;
        }

        TTSStreamPlayer ttsPlayer =
                TTSStreamPlayer.getInstance(SpeechManager.getApplication());
        ret = ttsPlayer.releaseTTSAudioTrack();
        if (ret != ISSErrors.TTS_PLAYER_SUCCESS) {
            return 10000;
        }
        SpeechManager.getInstance().removeCallback(OfflineSolution.class.hashCode());
        return ret;
    }


    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case CommonInterface.AISDK_CALLBACK_MSGID: {
                TVSCallBack.MsgData data = (TVSCallBack.MsgData) msg.obj;
                if (null != data) {
                    // data.key must be a decimal integer, because parseInt throws on anything
                    // else.
                    dispatchCallback(data.cmd, Integer.parseInt(data.key), data.result, data.extra);
                }
            }
            break;
        }

        return true;
    }

    /**
     * tts离线合成之后回调
     **/
    private void dispatchCallback(int cmd, int key, String result, byte[] extra) {
        Logger.debug("TtsOfflineSolution", "cmd is " + cmd + "__key is " + key + "__result is " + result);
        ITtsListener ttsListener;
        synchronized (listeners) {
            ttsListener = listeners.get(key);
        }
        // Keys with no listener are ignored, for example chunks that arrive after the stream
        // ended, after an error, or after release.
        if (null == ttsListener) {
            return;
        }

        switch (cmd) {
            case TtsConst.AISDK_CMD_TTS_OFFLINE_RESULT:
                handleSpeechData(key, ttsListener, result, extra);
                break;
            case TtsConst.AISDK_CMD_TTS_OFFLINE_ERROR:
                playing = false;
                handleError(key, ttsListener, result);
                break;
            default:
                break;
        }
    }

    /**
     * 合成语音成功后，处理语音数据
     */
    private void handleSpeechData(int key, ITtsListener ttsListener, String result, byte[] extra) {
        // Expects either {"rc":0,"result":{"code":..,"data":..}} or a non-zero rc with an "error"
        // object. A missing rc reads as 0 through optInt. Any exception is swallowed, and the
        // listener then stays registered.
        try {
            Logger.debug("TtsOfflineSolution", "handleTTSCallback result is " + result);
            JSONObject json = new JSONObject(result);
            int resultVal = json.optInt("rc");
            if (0 == resultVal) {
                JSONObject ttsResult = json.getJSONObject("result");
                int code = ttsResult.optInt("code");
                String speechData = ttsResult.optString("data");

                // When data is missing or empty, the key as a string is passed to
                // initSaveVoiceExtra instead.
                if (TextUtils.isEmpty(speechData)) {
                    speechData = String.valueOf(key);
                }
                boolean isFinished = false;
                switch (code) {
                    case TtsConst.AISDK_RESULT_OFFLINE_CODE_TTS_BEGIN:
                        break;
                    case TtsConst.AISDK_RESULT_OFFLINE_CODE_TTS_DATA:
                        // For key 5 sending DATA, DATA, END: the first DATA opens a file for 5,
                        // each DATA with non-null extra is written to it, and END passes null with
                        // true and clears the file. When a DATA for another key arrives, the old
                        // stream first gets a writeRecordDataExtra call with true before a file
                        // for the new key is opened.
                        if (saveFile) {
                            if (null != currentFile && currentFile.id != key) {
                                SaveVoiceUtil.writeRecordDataExtra(currentFile.stream, extra, true);
                                currentFile = null;
                            }
                            if (null == currentFile) {
                                currentFile = new SpeechFile(key, SaveVoiceUtil.initSaveVoiceExtra("tts", speechData));
                            }
                            if (null != currentFile && null != extra && key == currentFile.id) {
                                SaveVoiceUtil.writeRecordDataExtra(currentFile.stream, extra, false);
                            }
                        }
                        break;
                    case TtsConst.AISDK_RESULT_OFFLINE_CODE_TTS_END:
                        if (saveFile && null != currentFile) {
                            SaveVoiceUtil.writeRecordDataExtra(currentFile.stream, null, true);
                            currentFile = null;
                        }
                        isFinished = true;
                        playing = false;
                        break;
                    default:
                        break;
                }

                // Runs for every code, including BEGIN and END, and only after that is the
                // listener dropped on END.
                onPlaySpeech(key, extra, isFinished);
                if (isFinished) {
                    synchronized (listeners) {
                        listeners.remove(key);
                    }
                }
            } else {
                // A non-zero rc interrupts the listener and drops it; unlike handleError, it does
                // not stop the player or call onError.
                JSONObject error = json.getJSONObject("error");
                int errCode = error.optInt("code");
                String errMsg = error.optString("message");
                ttsListener.onPlayInterrupted();
                synchronized (listeners) {
                    listeners.remove(key);
                }
                Logger.error("TtsOfflineSolution", "tts speech error, errCode = "
                        + errCode + "--errMsg = " + errMsg, null);
            }
        } catch (Exception e) {
        }
    }

    private void handleError(int key, ITtsListener ttsListener, String result) {
        // Playback is stopped only when the failing key belongs to the current queue entry, and
        // the listener then gets onError followed by onPlayInterrupted.
        stopIfCurrent(key);
        ttsListener.onError(TtsConst.AISDK_CMD_TTS_OFFLINE_ERROR, result);
        ttsListener.onPlayInterrupted();
        synchronized (listeners) {
            listeners.remove(key);
        }
    }

    private void stopIfCurrent(int key) {
        TTSQueue requestInfo = parent.getTTSQueue();
        if (null != requestInfo && key == requestInfo.sMsgId) {
            stopPlayer();
        }
    }

    /**
     * ai-sdk 合成播放数据
     */
    private void onPlaySpeech(int key, byte[] extra, boolean isFinished) {
        Logger.debug("TtsOfflineSolution", "onPlaySpeech, " + key);
        TTSQueue requestInfo = parent.getTTSQueue();
        // Chunks from any id other than the current queue entry are neither played nor allowed to
        // touch its first flag.
        if (null == requestInfo || key != requestInfo.sMsgId) {
            return;
        }
        Logger.debug("TtsOfflineSolution", "onPlaySpeech, sMsgId " + requestInfo.sMsgId);
        // The first flag is cleared on the first callback that reaches here for this entry. That
        // makes only that call active, whether or not it carries audio.
        final boolean isFirstChunk = requestInfo.first;
        requestInfo.first = false;

        onSpeechSuccess(isFirstChunk, key, requestInfo.sText,
                extra, 0, isFinished);
    }

    private void onSpeechSuccess(boolean isActive, int sessionId, String text,
                                 byte[] vecSpeechData, int sampleRate, boolean isLastData) {
        Logger.debug("TtsOfflineSolution", "onTextToSpeechSuccess text: " + text);

        if (null != vecSpeechData) {
            playStreamData(isActive, sessionId, text,
                    vecSpeechData, sampleRate, isLastData);
        }
    }

    /**
     * ai-sdk 播放合成语音的流数据
     */
    private void playStreamData(boolean isActive, int sessionId, String text, byte[] vecSpeechData, int sampleRate, boolean isLastData) {
        if (null == vecSpeechData) {
            Logger.debug("TtsOfflineSolution", "onTextToSpeechStreamMode null == vecSpeechData");
            return;
        }
        // At the start of a stream the player's callback is switched to the current entry's
        // listener, so player events reach the request being played.
        if (sequenceNumber == 1) {
            final TTSQueue requestInfo = parent.getTTSQueue();
            if (null != requestInfo && requestInfo.sMsgId == sessionId) {
                TTSStreamPlayer.getInstance(SpeechManager.getApplication()).setCallback(requestInfo.mCallback);
            }
        }
        // For three chunks with only the last flagged, the count goes from 1 to 2, then 2 to 3,
        // then back to 1, so the next stream starts fresh.
        if (!isLastData) {
            sequenceNumber++;
        } else {
            sequenceNumber = 1;
        }

        TTSStreamPlayer ttsPlayer =
                TTSStreamPlayer.getInstance(SpeechManager.getApplication());
        // sampleRate arrives here as 0, since onPlaySpeech always passes 0.
        ttsPlayer.playTTSByAudioTrack(new TTSRequestData(sessionId, -1, text, true),
                isActive, vecSpeechData, sampleRate, isLastData);
    }

    /**
     * Pairs a message id with the output stream its chunks are saved to.
     */
    class SpeechFile {

        public final int id;
        public final FileOutputStream stream;

        public SpeechFile(int id, FileOutputStream stream) {
            this.id = id;
            this.stream = stream;
        }
    }

    /**
     * Holds at most one open file at a time; a chunk for a different key replaces it.
     */
    private SpeechFile currentFile;

    /**
     * Reports only whether the native library loaded, not whether create succeeded.
     */
    public boolean isLoaded() {
        return engine.isLoadSuccess();
    }
}
