/*
 * Process-wide text-to-speech controller that routes requests to an online or an offline engine.
 * Public calls post commands to a "send" HandlerThread. There, handlerSpeak picks the engine and
 * records which one is active, so stop, pause and resume reach the same engine. The engines report
 * playback status through handlerCallback to a separate "response" HandlerThread, where repeated
 * status events are filtered before the ITtsListener is called. Network availability is kept
 * current by a connectivity broadcast receiver. Most calls are refused only when the engines were
 * not created and there is also no network.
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
import com.tencent.ai.sdk.jni.CommonInterface;
import com.tencent.ai.sdk.jni.TtsOnlineInterface;
import com.tencent.ai.sdk.mediaplayer.TTSQueue;
import com.tencent.ai.sdk.tts.offline.TtsOfflineSolution;
import com.tencent.ai.sdk.tts.online.OnlineTtsSolution;
import com.tencent.ai.sdk.utils.ISSErrors;
import com.tencent.ai.sdk.utils.LogUtils;

/**
 * Acts as the callback for both handlers, so handleMessage runs on the send thread for commands
 * and on the response thread for status codes.
 */
public class TtsSolution implements Handler.Callback {

    private static final String TAG = "TtsSolution";
    // TTS发送命令
    private static final int MSG_SEND_TTS_START = 0;
    /**
     * Command codes 0 to 3 are only ever posted to mSendMsg.
     */
    private static final int MSG_SEND_TTS_PAUSE = 1;
    private static final int MSG_SEND_TTS_RESUME = 2;
    private static final int MSG_SEND_TTS_STOP = 3;

    // TTS回调结果
    private static final int MSG_RSP_TTS_NORMAL = 10;
    /**
     * Status codes 11 and 13 to 15 are public so the engines can pass them to handlerCallback.
     * Codes 10 and 12 serve only as states in mLastRspState.
     */
    public static final int MSG_RSP_TTS_BEGIN = 11;
    private static final int MSG_RSP_TTS_SPEAKING = 12;
    public static final int MSG_RSP_TTS_COMPLETED = 13;
    public static final int MSG_RSP_TTS_INTERRUPTED = 14;
    public static final int MSG_RSP_TTS_FAILED = 15;

    /**
     * Set only by create(): true after the online engine initializes. Guard checks return
     * TTS_PLAYER_UNINIT only when this is false and hasNetWork is also false.
     */
    private boolean init = false; // 标识初始化是否成功

    private static TtsSolution sInstance = null;// 单例
    /**
     * Set in the constructor and recomputed on each connectivity broadcast. It drives the MIX
     * routing and the guard checks.
     */
    private boolean hasNetWork;

    private TtsOfflineSolution offlineTtsSolution;
    private OnlineTtsSolution onlineTtsSolution;

    private Handler mSendMsg;
    private Handler mRspMsg;
    private HandlerThread iTTSRspThread;
    private HandlerThread iTTSSendThread;

    /**
     * Changed only through setParam with TtsSession.TYPE_TTS_PLAYING and read by isPlaying(). It
     * starts as true.
     */
    private boolean isPlay = true;

    /**
     * Bundles the text with its listener so both travel in one Message to the send thread.
     */
    class Task {
        public Task(String str, ITtsListener lis) {
            text = str;
            listener = lis;
        }

        public String text;
        public ITtsListener listener;
    }

    /**
     * The handlers are created before the engines, which receive this instance and may post to
     * them. isNetworkConnected must run after offlineTtsSolution exists because it calls into it.
     */
    public TtsSolution() {
        iTTSRspThread = new HandlerThread("ai_rsp_tts");
        iTTSRspThread.start();
        mRspMsg = new Handler(iTTSRspThread.getLooper(), this);

        iTTSSendThread = new HandlerThread("ai_send_tts");
        iTTSSendThread.start();
        mSendMsg = new Handler(iTTSSendThread.getLooper(), this);
        offlineTtsSolution = new TtsOfflineSolution(this);
        onlineTtsSolution = new OnlineTtsSolution(this);
        hasNetWork = isNetworkConnected();
        registerReceiver();
    }

    /**
     * Lazily builds the single shared instance with double-checked locking. release() resets it to
     * null, so the next call constructs a new instance.
     */
    public static TtsSolution getInstance() {
        if (sInstance == null) {
            synchronized (TtsSolution.class) {
                if (sInstance == null) {
                    sInstance = new TtsSolution();
                }
            }
        }

        return sInstance;
    }

    /**
     * Normalizes resDir to end in exactly one slash. For example, "/res//" loses its last slash to
     * become "/res/" and is kept, and "/res" becomes "/res/". A null resDir is passed on
     * unchanged.
     */
    public int create(String resDir) {
        LogUtils.d(TAG, "init tts"); // 初始化

        if (resDir != null) {
            resDir = resDir.replaceFirst("/$", "");
            resDir = resDir.endsWith("/") ? resDir : resDir + "/";
        }

        int ret = initEngines(resDir);

        if (ret != 0) {
            init = false;
            LogUtils.e(TAG, "initEngine: Synthesizer.initialize error", null);
            // Any initEngines failure is reported as 20000, whatever the inner code was.
            return 20000;
        }

        init = true;
        return ISSErrors.TTS_PLAYER_SUCCESS;
    }

    private int initEngines(String resDir) {

        // The online engine is required. If it fails, 21005 is returned and the offline engine is
        // never initialized. Offline initialization happens only when its library loaded, and its
        // result is ignored.
        int ret = onlineTtsSolution.initialize();
        LogUtils.d("initialize", "init online, " + ret);
        if (ret != 0) {
            return 21005;
        }

        if (offlineTtsSolution.isLoadSuccess())
            offlineTtsSolution.initinitialize(resDir);
        return ret;
    }

    public TTSQueue getTTSQueue() {
        return onlineTtsSolution.mTTSQueue;
    }

    /**
     * Replaces the online engine's queue with a new empty one. Later getTTSQueue() calls return
     * this new queue.
     */
    public TTSQueue newTTSQueue() {
        onlineTtsSolution.mTTSQueue = new TTSQueue();
        return onlineTtsSolution.mTTSQueue;
    }

    public boolean isPlaying() {
        return isPlay;
    }

    // 当前是否使用线上引擎
    private boolean online = true;

    /**
     * Refuses the request only when both init and hasNetWork are false. The actual synthesis
     * happens later on the send thread, so success here only means the request was queued.
     */
    public int startSpeak(int process, String text, ITtsListener lis) {
        if (!init && !hasNetWork) {
            return ISSErrors.TTS_PLAYER_UNINIT;
        }
        if (text == null || text.length() == 0)
            return ISSErrors.ISS_ERROR_INVALID_PARA; // 合成文本不可为空

        LogUtils.i(TAG, "startSpeak text is "+text);
        // Collapses each run of characters other than ASCII letters, digits and CJK ideographs
        // U+4E00 to U+9FA5 into one space. For example, "Hi, 你好!" becomes "Hi 你好 ".
        text = text.replaceAll("[^0-9a-zA-Z\u4e00-\u9fa5]+", " ");
        LogUtils.i(TAG, "startSpeak replaceAll result is " + text);
        // A start that is still waiting in the queue is dropped, so only the newest request is
        // spoken. A start already being handled is not affected.
        mSendMsg.removeMessages(MSG_SEND_TTS_START);
        // The mode goes in arg1, and the Task goes in obj.
        mSendMsg.obtainMessage(MSG_SEND_TTS_START, process, 0, new Task(text,lis)).sendToTarget();
        return ISSErrors.TTS_PLAYER_SUCCESS;
    }

    /**
     * Only updated when setParamEx sets CommonInterface.AISDK_CONFIG_TTS_ENGINE. Otherwise it
     * stays "0".
     */
    private String iEngineType = "0"; // 标识Tts使用的引擎类型
    public String getTtsEngineType(){
        return iEngineType;
    }
    /**
     * Runs on the send thread. Every branch records in online which engine was used. LOCAL falls
     * back to online when the offline library did not load. MIX goes online with a network,
     * offline without one if loaded, and otherwise online. Unknown modes go online.
     */
    private int handlerSpeak(int process, String text,  ITtsListener lis) {
        int ret = -1;
        switch (process) {
        case TtsSession.TTS_MODE_LOCAL:
            if (offlineTtsSolution.isLoadSuccess()) {
                ret = offlineTtsSolution.startSpeak(text,lis);
                online = false;
            } else {
                ret = onlineTtsSolution.speak(text,lis);
                online = true;
            }
            break;
        case TtsSession.TTS_MODE_CLOUD:
            ret = onlineTtsSolution.speak(text,lis);
            online = true;
            break;
        case TtsSession.TTS_MODE_MIX:
            if (hasNetWork) {// 有网络时线上合成
                ret = onlineTtsSolution.speak(text,lis);
                online = true;
            } else {
                if (offlineTtsSolution.isLoadSuccess()) {// 线下合成
                    ret = offlineTtsSolution.startSpeak(text,lis);
                    online = false;
                } else {
                    ret = onlineTtsSolution.speak(text,lis);
                    online = true;
                }

            }
            break;

        default:
            ret = onlineTtsSolution.speak(text,lis);
            online = true;
            break;
        }

        return ret;
    }

    public int setParam(int flag, int value) {
        if (!init && !hasNetWork) {
            return ISSErrors.TTS_PLAYER_UNINIT;
        }
        // Flag 1280 is checked first and goes to the offline engine's speaker id. Other AI config
        // flags go to SpeechManager with the value as a string.
        if (flag == 1280) {
            // 设置离线Tts音色
            return offlineTtsSolution.setSpeakerId(value);
        } else if(CommonInterface.isAiConfig(flag)){
            return SpeechManager.getInstance().aisdkSetConfig(flag, String.valueOf(value));
        } else if(flag == TtsSession.TYPE_TTS_PLAYING){
            if(value == TtsSession.TTS_NO_PLAYING)
                isPlay = false;
            else if(value == TtsSession.TTS_PLAYING)
                isPlay = true;
        }
        return ISSErrors.TTS_PLAYER_SUCCESS;
    }

    /**
     * Flags that are neither AI nor TTS config are ignored, and success is returned anyway.
     */
    public int  setParamEx(int flag, String strValue) {
        if (!init && !hasNetWork) {
            return ISSErrors.TTS_PLAYER_UNINIT;
        }
        //支持其它配置
        if(CommonInterface.isAiConfig(flag) ||
                TtsOnlineInterface.isTTSConfig(flag)){
            //类型配置保存
            if(CommonInterface.AISDK_CONFIG_TTS_ENGINE == flag){
                iEngineType = strValue;
            }
            return SpeechManager.getInstance().aisdkSetConfig(flag, strValue);
        }
        
        return ISSErrors.TTS_PLAYER_SUCCESS;
    }
    
    /**
     * Neither session call does any work. They only report whether the guard check passes.
     */
    public int sessionStart(int audioType) {
        if (!init && !hasNetWork) {
            return ISSErrors.TTS_PLAYER_UNINIT;
        }
        return ISSErrors.TTS_PLAYER_SUCCESS;
    }

    public int sessionStop() {
        if (!init && !hasNetWork) {
            return ISSErrors.TTS_PLAYER_UNINIT;
        }
        return ISSErrors.TTS_PLAYER_SUCCESS;
    }

    public int stopSpeak() {
        if (!init && !hasNetWork) {
            return ISSErrors.TTS_PLAYER_UNINIT;
        }
        // Stop is queued behind any pending start or pause on the send thread, so it takes effect
        // in call order.
        mSendMsg.sendEmptyMessage(MSG_SEND_TTS_STOP);
        return ISSErrors.TTS_PLAYER_SUCCESS;
    }

    /**
     * Stops whichever engine the last handled start used.
     */
    private void handleStopSpeak() {
        if (online)
            onlineTtsSolution.stopSpeak();
        else
            offlineTtsSolution.stopSpeak();

    }

    /**
     * Unlike stopSpeak, pause and resume skip the init and network check and always report
     * success.
     */
    public int pauseSpeak() {
        mSendMsg.sendEmptyMessage(MSG_SEND_TTS_PAUSE);
        return ISSErrors.TTS_PLAYER_SUCCESS;
    }
    private void handlePauseSpeak() {
        if (!online)
            offlineTtsSolution.pauseSpeak();
        else
            onlineTtsSolution.pauseSpeak();

    }
    /**
     * Audio focus and stream type apply only to the online engine.
     */
    public void setAudioFocusType(int type){
        onlineTtsSolution.setAudioFocusType(type);
    }
    public void setStreamType(int type){
        onlineTtsSolution.setStreamType(type);
    }
    
    public int resumeSpeak() {
        mSendMsg.sendEmptyMessage(MSG_SEND_TTS_RESUME);
        return ISSErrors.TTS_PLAYER_SUCCESS;
    }

    private void handleResumeSpeak() {
        if (!online)
            offlineTtsSolution.resumeSpeak();
        else
            onlineTtsSolution.resumeSpeak();

    }

    /**
     * Releases the offline engine first, then the online one. If either fails, -1 is returned and
     * nothing further is torn down. On success the receiver is unregistered, the send thread's
     * looper is quit and the singleton is cleared.
     */
    public int release() {
        int ret = offlineTtsSolution.releaseSpeak();
        if (ret != ISSErrors.TTS_PLAYER_SUCCESS) {
            return -1;
        }
        // 释放线上Tts资源
        ret = onlineTtsSolution.release();
        if (ret != ISSErrors.TTS_PLAYER_SUCCESS) {
            return -1;
        }
        unregisterReceiver();
        iTTSSendThread.quit();
        offlineTtsSolution = null;
        onlineTtsSolution = null;
        sInstance = null;

        return ISSErrors.TTS_PLAYER_SUCCESS;
    }

    /**
     * Engines call this from their own threads. The status code becomes msg.what, and the listener
     * travels in obj to the response thread.
     */
    public void handlerCallback(int statu, Object lis) {
        mRspMsg.obtainMessage(statu, lis).sendToTarget();

    }

    /**
     * Last status delivered to a listener. It is used to suppress repeated begin, completed or
     * interrupted events.
     */
    private int mLastRspState = MSG_RSP_TTS_NORMAL;

    @Override
    public boolean handleMessage(Message msg) {
        Task task;
        // Status codes 10 and 12 and any unknown codes fall to default and are ignored.
        switch (msg.what) {
        case MSG_SEND_TTS_START:
            task = (Task) msg.obj;
            if (task != null) {
                handlerSpeak(msg.arg1, task.text,task.listener);
            }
            break;
        case MSG_SEND_TTS_PAUSE:
            handlePauseSpeak();
            break;
        case MSG_SEND_TTS_RESUME:
            handleResumeSpeak();
            break;
        case MSG_SEND_TTS_STOP:
            handleStopSpeak();
            break;
        case MSG_RSP_TTS_BEGIN:
            onTtsBeginCallback((ITtsListener) msg.obj);
            break;
        case MSG_RSP_TTS_COMPLETED:
            onTtsCompleted((ITtsListener) msg.obj);
            break;
        case MSG_RSP_TTS_INTERRUPTED:
            onTtsInterrupted((ITtsListener) msg.obj);
            break;
        case MSG_RSP_TTS_FAILED:
            onTtsFailed((ITtsListener) msg.obj);
            break;
        default:
            break;
        }

        return true;
    }

    /**
     * 合成开始播放回调
     */
    private void onTtsBeginCallback(ITtsListener lis) {
        
        // A second begin in a row is dropped. With a null listener nothing is delivered, and the
        // state is left as it was.
        if (mLastRspState != MSG_RSP_TTS_SPEAKING && lis != null) {
            lis.onPlayBegin();
            mLastRspState = MSG_RSP_TTS_SPEAKING;
        }
    }

    private void onTtsCompleted(ITtsListener lis) {
        // Same filtering as begin: back-to-back completions produce one onPlayCompleted.
        if (mLastRspState != MSG_RSP_TTS_COMPLETED && lis != null) {
            lis.onPlayCompleted();
            mLastRspState = MSG_RSP_TTS_COMPLETED;
        }
    }

    private void onTtsInterrupted(ITtsListener lis) {
        if (mLastRspState != MSG_RSP_TTS_INTERRUPTED && lis != null) {
            lis.onPlayInterrupted();
            mLastRspState = MSG_RSP_TTS_INTERRUPTED;
        }
    }

    /**
     * A failure is reported as an interruption and is not deduplicated; it records mLastRspState so
     * the next begin is delivered.
     */
    private void onTtsFailed(ITtsListener lis) {
        if (lis != null) {
            lis.onPlayInterrupted();
        }
        mLastRspState = MSG_RSP_TTS_FAILED;
    }

    /**
     * Returns true when the offline engine is not loaded, so MIX always goes online in that case.
     * Otherwise it reports whether the active network is available, and false when there is no
     * ConnectivityManager or no active network.
     */
    public boolean isNetworkConnected() {
        if (!offlineTtsSolution.isLoadSuccess())
            return true;
        ConnectivityManager mConnectivityManager = (ConnectivityManager) SpeechManager.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mConnectivityManager != null) {
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
               return mNetworkInfo.isAvailable();
            }
        }

        return false;
    }

    private void registerReceiver() {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // Registration failures are swallowed. hasNetWork then keeps the value from the
            // constructor.
            SpeechManager.getApplication().registerReceiver(connectionReceiver, intentFilter);
        } catch (Exception e) {

        }
    }

    private void unregisterReceiver() {
        try {
            SpeechManager.getApplication().unregisterReceiver(connectionReceiver);
        } catch (Exception e) {

        }
    }

    /**
     * Recomputes hasNetWork on every connectivity change. Without a handler argument, Android
     * delivers this on the main thread.
     */
    BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            hasNetWork = isNetworkConnected();
        }
    };
    
    public int setTTSSynthesisEnv(boolean isTestEnv){
        // Sends "1" for the test environment and "0" otherwise, and returns SpeechManager's
        // result.
        return SpeechManager.getInstance().aisdkSetConfig(TtsOnlineInterface.AISDK_CONFIG_TTS_ENV_TYPE, isTestEnv?"1":"0");
    }

    public int setTTSPlayVolum(int volum){
        return SpeechManager.getInstance().aisdkSetConfig(TtsOnlineInterface.AISDK_CONFIG_TTS_VOLUME, String.valueOf(volum));
    }
}
