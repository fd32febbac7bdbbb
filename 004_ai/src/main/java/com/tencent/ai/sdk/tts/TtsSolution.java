/*
 * Gives one text-to-speech front end that picks an offline engine or an online service for each
 * request and sends later playback control to whichever one spoke last. The calls speak, stop,
 * cancel, resume and release return a status code at once and post their work to the send thread.
 * handleMessage runs that work one message at a time, so it takes effect in posting order. The
 * same handleMessage also serves message codes 11, 13, 14 and 15, which deliver listener
 * callbacks. A broadcast receiver keeps networkAvailable current, and speakInternal records
 * useOnline so the later control calls reach the engine that produced the audio.
 */
package com.tencent.ai.sdk.tts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.tencent.ai.sdk.control.SpeechManager;
import com.tencent.ai.sdk.mediaplayer.TtsStream;
import com.tencent.ai.sdk.settings.CommonConfig;
import com.tencent.ai.sdk.settings.TtsConfig;
import com.tencent.ai.sdk.tts.offline.OfflineSolution;
import com.tencent.ai.sdk.tts.online.OnlineTtsSolution;
import com.tencent.ai.sdk.utils.Logger;

public class TtsSolution implements Handler.Callback {

    private static TtsSolution instance;
    private OfflineSolution offlineSolution; //离线解决方案
    private OnlineTtsSolution onlineSolution; //在线解决方案

    private boolean initialized = false; //是否初始化

    private HandlerThread rspThread; //用于处理回调
    private Handler rspHandler;
    private HandlerThread sendThread; //用于发送语音合成请求
    private Handler sendHandler;

    /**
     * Starts at 10, which matches none of the states 12, 13 or 14 set by the notify methods, so
     * the first begin, completed or interrupted callback always fires.
     */
    private int playState = 10; //最近一次通知的播放状态

    /**
     * Read by the guard in the public calls and by speak mode 2. It is true whenever the offline
     * engine library failed to load, because isNetworkAvailable then returns true without
     * checking.
     */
    private boolean networkAvailable; //在线解决方案是否可用
    /**
     * Written by every speakInternal call and read by doPause, doResume, doCancel and doStop to
     * choose which engine to act on.
     */
    private boolean useOnline = true; //是否使用在线方案
    /**
     * Changed only through setIntConfig with config id 10001.
     */
    private boolean isPlaying = true; //是否正在播放

    /**
     * Updated by setStringConfig only when config id 8 passes the AI/TTS config check, and
     * returned by getConfigValue.
     */
    private String configValue = "0"; //合成语音的音色
    private static final int MSG_SPEAK = 0;
    private static final int MSG_CANCEL = 1;
    private static final int MSG_RESUME = 2;
    private static final int MSG_PAUSE = 3;
    private static final int MSG_STOP = 4;

    public static TtsSolution getInstance() {
        // Checks a second time inside the class lock so that two first callers cannot both
        // construct an instance.
        if (null == instance) {
            synchronized (TtsSolution.class) {
                if (null == instance) {
                    instance = new TtsSolution();
                }
            }
        }
        return instance;
    }

    public TtsSolution() {
        rspThread = new HandlerThread("ai_rsp_tts");
        rspThread.start();
        rspHandler = new Handler(rspThread.getLooper(), this);

        sendThread = new HandlerThread("ai_send_tts");
        sendThread.start();
        sendHandler = new Handler(sendThread.getLooper(), this);

        // Both engines must exist before isNetworkAvailable runs, because that method dereferences
        // offlineSolution.
        offlineSolution = new OfflineSolution(this);
        onlineSolution = new OnlineTtsSolution(this);

        networkAvailable = isNetworkAvailable();

        // networkReceiver is set by an instance field initializer, which runs before the
        // constructor body, so it is non-null here.
        registerNetworkReceiver();
    }

    /**
     * 初始化tts工程
     */
    public int initialize(String initResPath) {
        Logger.debug("TtsSolution", "init tts");
        if (null != initResPath) {
            // Strips at most one trailing slash and then appends exactly one. For example, "res/"
            // becomes "res" and then "res/", while "res" becomes "res/". A null path is passed on
            // unchanged.
            initResPath = initResPath.replaceFirst("/$", "");
            if (!initResPath.endsWith("/")) {
                initResPath += "/";
            }
        }

        // Offline init runs inside initOnline and its result is ignored, so initialized becomes
        // true as soon as the online callback registers, even if offline init failed.
        int ret = initOnline(initResPath);
        if (0 != ret) {
            initialized = false;
            Logger.error("TtsSolution", "initEngine: Synthesizer.initialize error", null);
            return 20000;
        }

        initialized = true;
        return 21000;
    }

    /**
     * 在线tts的注册与初始化
     */
    private int initOnline(String initResFolder) {
        int ret = onlineSolution.registerCallback();
        Logger.debug("initialize", "init online, " + ret);
        if (0 != ret) {
            return 21005;
        }

        if (offlineSolution.isLoaded()) {
            offlineSolution.init(initResFolder);
        }
        return ret;
    }

    public TtsStream getPlayRequest() {

        return onlineSolution.playRequest;
    }

    /**
     * Swaps a fresh TtsStream into the online engine's playRequest field and returns it;
     * getPlayRequest returns whatever that field holds now.
     */
    public TtsStream resetPlayRequest() {

        onlineSolution.playRequest = new TtsStream();
        return onlineSolution.playRequest;
    }

    /**
     * 是否正在播放
     */
    public boolean isPlaying() {
        return isPlaying;
    }

    public int speak(int speakMode, String ttsWords, ITtsListener ttsCallback) {
        // Rejects only when initialize has not succeeded and the network is also down; either
        // condition alone lets the call through.
        if ((!initialized) && (!networkAvailable)) {
            return 21004;
        }
        if (null == ttsWords || ttsWords.length() == 0) {
            return 10106;
        }

        Logger.info("TtsSolution", "startSpeak text is " + ttsWords);
        Logger.info("TtsSolution", "startSpeak replaceAll result is " + ttsWords);
        // Drops any speak request still waiting in the send queue, so after several quick calls
        // only the one already running and the latest queued one are spoken. The returned 21000
        // means only that the request was queued, since handleMessage discards the engine's
        // result.
        sendHandler.removeMessages(MSG_SPEAK);
        sendHandler.obtainMessage(MSG_SPEAK, speakMode, 0,
                new SpeakRequest(ttsWords, ttsCallback)).sendToTarget();
        return 21000;
    }

    public String getConfigValue() {
        return configValue;
    }

    private int speakInternal(int speakMode, String ttsWords, ITtsListener ttsCallback) {
        int ret = 0;
        // Mode 1 prefers offline when its library loaded and otherwise uses online. Mode 2 prefers
        // online and falls back to offline only when the network is down and the offline library
        // loaded. Any other mode always uses online. For example, mode 2 with no network and a
        // loaded library goes offline.
        switch (speakMode) {
            case 1:
                if (!offlineSolution.isLoaded()) {
                    ret = onlineSolution.speak(ttsWords, ttsCallback);
                    useOnline = true;
                    break;
                }
                ret = offlineSolution.synthesize(ttsWords, ttsCallback);
                useOnline = false;
                break;
            case 2:
                if (!networkAvailable && offlineSolution.isLoaded()) {
                    ret = offlineSolution.synthesize(ttsWords, ttsCallback);
                    useOnline = false;
                    break;
                }
                ret = onlineSolution.speak(ttsWords, ttsCallback);
                useOnline = true;
                break;
            default:
                ret =  onlineSolution.speak(ttsWords, ttsCallback);
                useOnline = true;
                break;
        }
        return ret;
    }

    public int prepare(int value) {
        if ((!initialized) && (!networkAvailable)) {
            return 21004;
        }

        return 21000;
    }

    public int setIntConfig(int configId, int value) {
        if ((!initialized) && (!networkAvailable)) {
            return 21004;
        }

        // Checks run in order: speaker id 1280 goes to the offline engine, then AI config ids go
        // to SpeechManager, and only after that 10001 toggles isPlaying. Other values for 10001
        // leave isPlaying as it is, and unmatched ids still return 21000.
        if (configId == 1280) {
            return offlineSolution.setSpeaker(value);
        }

        if (CommonConfig.isAiConfig(configId)) {
            return SpeechManager.getInstance().aisdkSetConfig(configId, String.valueOf(value));
        }

        if (configId == 10001) {
            if (value == TtsSession.TTS_NO_PLAYING) {
                isPlaying = false;
            } else {
                if (value == TtsSession.TTS_PLAYING) {
                    isPlaying = true;
                }
            }
        }

        return 21000;
    }

    public int setStringConfig(int configId, String value) {
        if ((!initialized) && (!networkAvailable)) {
            return 21004;
        }
        // Ids that are neither AI nor TTS configs return 21000 with no effect. A matching id 8 is
        // also kept locally before it is forwarded.
        if ((CommonConfig.isAiConfig(configId)) || (TtsConfig.isTTSConfig(configId))) {
            if (8 == configId) {
                configValue = value;
            }
            return SpeechManager.getInstance().aisdkSetConfig(configId, value);
        }
        return 21000;
    }
    /**
     * 设置在线合成发音
     */

    public int setCloudEnabled(boolean flag) {
        // Sends config 4002 as "1" or "0", with no initialization guard.
        return SpeechManager.getInstance().aisdkSetConfig(4002, flag ? "1" : "0");

    }

    public int pause() {
        // Only runs the availability guard; nothing is posted, so playback is left as it is.
        if ((!initialized) && (!networkAvailable)) {
            return 21004;
        }
        return 21000;

    }

    public int stop() {
        if ((!initialized) && (!networkAvailable)) {
            return 21004;
        }
        // Posts MSG_PAUSE, so doPause runs: offline stops its player, while online resets its
        // stream.
        sendHandler.sendEmptyMessage(MSG_PAUSE);
        return 21000;
    }

    private void doPause() {
        if (!useOnline) {
            offlineSolution.stopPlayer();
            return;
        }
        onlineSolution.resetStream();
    }

    public int cancel() {
        // MSG_CANCEL runs doCancel, which pauses playback on the engine chosen by the last speak.
        // There is no availability guard here.
        sendHandler.sendEmptyMessage(MSG_CANCEL);
        return 21000;
    }

    private void doResume() {
        if (!useOnline) {
            offlineSolution.resumePlayer();
            return;
        }
        onlineSolution.resumePlayback();
    }

    public int release() {
        // MSG_STOP runs doStop, which cancels synthesis on the active engine; threads and the
        // singleton are left in place.
        sendHandler.sendEmptyMessage(MSG_STOP);
        return 21000;
    }

    private void doStop() {
        if (!useOnline) {
            offlineSolution.cancelSynthesis();
            return;
        }
        onlineSolution.cancelSpeech();
    }

    public void setOnlineSpeed(int val) {
        onlineSolution.setSpeed(val);
    }

    public void setOnlineVolume(int val) {
        onlineSolution.setVolume(val);
    }

    public int resume() {
        // MSG_RESUME runs doResume on the engine chosen by the last speak.
        sendHandler.sendEmptyMessage(MSG_RESUME);
        return 21000;
    }

    private void doCancel() {
        if (!useOnline) {
            offlineSolution.pausePlayer();
            return;
        }
        onlineSolution.pausePlayback();
    }

    /**
     * Stops at the first engine whose release fails, so that case leaves the receiver registered
     * and the singleton in place. On success the send thread is quit, which drops the requests
     * still queued on it, and the next getInstance builds a new instance with new threads; the old
     * response thread is not quit here.
     */
    public int destroy() {
        int ret = offlineSolution.release();
        if (ret != 21000) {
            return -1;
        }
        ret = onlineSolution.release();
        if (ret != 21000) {
            return -1;
        }
        unregisterNetworkReceiver();
        sendThread.quit();

        offlineSolution = null;
        onlineSolution = null;
        TtsSolution.instance = null;

        return 21000;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SPEAK:
                SpeakRequest request = (SpeakRequest) msg.obj;
                // A null payload is skipped, and the status from speakInternal is not passed on to
                // anyone.
                if (null != request) {
                    speakInternal(msg.arg1, request.text, request.ttsListener);
                }
                break;

            case MSG_CANCEL:
                doCancel();
                break;

            case MSG_RESUME:
                doResume();
                break;

            case MSG_PAUSE:
                doPause();
                break;

            case MSG_STOP:
                doStop();
                break;

            // Codes 11, 13 and 14 set playState to 12, 13 and 14 through the notify methods; code
            // 15 bypasses playState.
            case 11:
                notifyPlayBegin((ITtsListener) msg.obj);
                break;

            case 13:
                notifyPlayCompleted((ITtsListener) msg.obj);
                break;

            case 14:
                notifyPlayInterrupted((ITtsListener) msg.obj);
                break;
            case 15:
                notifyInterruptedNoState((ITtsListener) msg.obj);
                break;

            default:
                break;
        }
        return true;
    }

    private void notifyPlayBegin(ITtsListener ttsCallback) {
        // Suppresses a repeat of the same state. For example, begin, begin, completed gives one
        // onPlayBegin and one onPlayCompleted, while begin, completed, begin fires all three. A
        // null listener leaves playState unchanged.
        if (playState != 12 && null != ttsCallback) {
            ttsCallback.onPlayBegin();
            playState = 12;
        }
    }

    private void notifyPlayCompleted(ITtsListener ttsCallback) {
        if (playState != 13 && null != ttsCallback) {
            ttsCallback.onPlayCompleted();
            playState = 13;
        }
    }

    private void notifyPlayInterrupted(ITtsListener ttsCallback) {
        if (playState != 14 && null != ttsCallback) {
            ttsCallback.onPlayInterrupted();
            playState = 14;
        }
    }

    private void notifyInterruptedNoState(ITtsListener ttsCallback) {
        // Neither checks nor updates playState, so it fires every time, and a later code-14
        // interruption can still fire afterwards.
        if (null != ttsCallback) {
            ttsCallback.onPlayInterrupted();
        }
    }

    /**
     * 网络是否可用
     */
    public boolean isNetworkAvailable() {
        // With no offline library loaded it reports true without querying connectivity. In that
        // case speak mode 2 and the guards treat the network as available.
        if (!offlineSolution.isLoaded()) {
            return true;
        }
        ConnectivityManager connectivityManager =
                (ConnectivityManager) SpeechManager.getApplication()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }

        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // Returns false when there is no active network or the active one is not available.
        return null != info && info.isAvailable();
    }

    private void registerNetworkReceiver() {
        try {
            IntentFilter networkStateIntentFilter = new IntentFilter();
            networkStateIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

            // Exceptions are ignored; if registration fails, networkAvailable keeps the value
            // computed in the constructor.
            SpeechManager.getApplication().registerReceiver(networkReceiver, networkStateIntentFilter);
        } catch (Exception e) {

        }
    }

    private void unregisterNetworkReceiver() {
        try {
            SpeechManager.getApplication().unregisterReceiver(networkReceiver);
        } catch (Exception e) {

        }
    }

    BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            networkAvailable = isNetworkAvailable();
        }
    };

    /**
     * Carries the text and listener from speak to the send thread as the message payload.
     */
    class SpeakRequest {

        public String text;

        public ITtsListener ttsListener;

        public SpeakRequest(String text, ITtsListener ttsCallback) {
            this.text = text;
            this.ttsListener = ttsCallback;
        }

    }

    public int setTimbreValue(int voiceType) {
        // Sends the voice type as a decimal string under config 4001, with no availability guard.
        return SpeechManager.getInstance().aisdkSetConfig(4001,
                String.valueOf(voiceType));
    }

}
