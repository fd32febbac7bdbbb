/*
 * Thin, thread-synchronized front end over the shared TtsSolution singleton. The constructor
 * immediately starts initialization. The outcome is always delivered to the ITtsInitListener from
 * a newly started thread, never from the caller's thread. Every other method lazily fetches the
 * singleton if needed and delegates to it. The two startSpeak overloads reject empty text before
 * forwarding. The init runnables share the lock object, so engine creation and result reporting
 * for concurrent inits happen one at a time.
 */
package com.tencent.ai.sdk.tts;

import android.content.Context;

import com.tencent.ai.sdk.BaseSession;
import com.tencent.ai.sdk.utils.ISSErrors;
import com.tencent.ai.sdk.utils.LogUtils;

public class TtsSession extends BaseSession {

    private final static String TAG = "TtsSession";

    /**
     * Null until initService succeeds or any other method is first called. After that it is the
     * process-wide TtsSolution instance.
     */
    private TtsSolution mTtsSolution;
    private final ITtsInitListener iTtsInitListener;
    private final Context mContext;
    private final String mResDir;
    /**
     * Guards the body of every OnTtsInitedRunnable, so overlapping init attempts do not call
     * create() or report at the same time.
     */
    private final Object lock = new Object();

    public final static int TTS_MODE_CLOUD = 0;
    public final static int TTS_MODE_LOCAL = 1;
    public final static int TTS_MODE_MIX = 2;

    public static final int TYPE_TTS_PARAM = 2;
    
    public static String CONFIG_VALUE_TTS_TYPE_MP3 = "0";
    public static String CONFIG_VALUE_TTS_TYPE_WAV = "1";
    public static String CONFIG_VALUE_TTS_TYPE_AMR = "2";
    
    public final static int TYPE_TTS_PLAYING = 10001;
    public static int TTS_NO_PLAYING = 0;
    public static int TTS_PLAYING = 1; 
    
    /**
     * Stores the application context rather than the given one, then starts initialization at
     * once, so the listener may be called before the caller has finished its own setup.
     */
    public TtsSession(Context context,ITtsInitListener listener, String resDir) {
        super();
        this.mContext = context.getApplicationContext();
        iTtsInitListener = listener;
        mResDir = resDir;
        initService();
    }

    /**
     * Picks one of four outcomes. If already initialized, it reports success without calling
     * create. If the context or the resource dir is null, it reports ISS_ERROR_INVALID_PARA.
     * Otherwise it fetches the singleton and asks the runnable to call create(mResDir).
     */
    public synchronized void initService() {
        LogUtils.d(TAG, "initService");
        if (mTtsSolution != null) {
            LogUtils.d(TAG, "Already inited. zhfu test");
            new Thread(new OnTtsInitedRunnable(false, true, ISSErrors.TTS_PLAYER_SUCCESS)).start();
        } else if (mContext == null) {
            LogUtils.d(TAG, "initService: mContext == null.");
            new Thread(new OnTtsInitedRunnable(false, false, ISSErrors.ISS_ERROR_INVALID_PARA)).start();
        } else if (null == mResDir) {
            LogUtils.d(TAG, "initService: mResDir == null.");
            new Thread(new OnTtsInitedRunnable(false, false, ISSErrors.ISS_ERROR_INVALID_PARA)).start();
        } else {
            mTtsSolution = TtsSolution.getInstance();
            new Thread(new OnTtsInitedRunnable(true, true, ISSErrors.TTS_PLAYER_SUCCESS)).start();
        }

    }

    /**
     * Delegates the check only. TtsSolution ignores audioType and just reports whether it is
     * usable.
     */
    public synchronized int sessionStart(int audioType) {
        if (mTtsSolution == null) {
            mTtsSolution = TtsSolution.getInstance();
        }
        return mTtsSolution.sessionStart(audioType);
    }

    public synchronized int sessionStop() {
        if (mTtsSolution == null) {
            mTtsSolution = TtsSolution.getInstance();
        }
        return mTtsSolution.sessionStop();
    }

    /**
     * 合成发送文本内容
     * 
     * @param text
     *            文本依据可用的Tts引擎来限制
     */
    public synchronized int startSpeak(String text,ITtsListener lis) {
        // This overload always uses TTS_MODE_MIX: online when a network is present, otherwise
        // offline if available.
        if (mTtsSolution == null) {
            mTtsSolution = TtsSolution.getInstance();
        }
        // Null or empty text is refused here. TtsSolution repeats the same check.
        if (text == null || text.length() == 0)
            return ISSErrors.ISS_ERROR_INVALID_PARA;
        return mTtsSolution.startSpeak(TtsSession.TTS_MODE_MIX,text,lis);
    }
    
    /**
     * 设置AudioFocus请求规则
     * 
     * @param type
     *            请求规则，具体类型请参考AudioManager#requestAudioFocus
     */
    public void setAudioFocusType(int type) {
        // Unlike most methods here, this and setStreamType are not synchronized. They only affect
        // the online engine.
        if (mTtsSolution == null) {
            mTtsSolution = TtsSolution.getInstance();
        }
        mTtsSolution.setAudioFocusType(type);
    }
    
    /**
     * 设置AudioTrack播放流类型
     * 
     * @param type
     *            AudioTrack播放流类型，具体类型请参考AudioManager
     */
    public void setStreamType(int type) {
        if (mTtsSolution == null) {
            mTtsSolution = TtsSolution.getInstance();
        }
        mTtsSolution.setStreamType(type);
    }

    /**
     * 合成发送文本内容
     * 
     * @param text
     *            文本依据可用的Tts引擎来限制
     */
    public synchronized int startSpeak( int process, String text,ITtsListener lis) {
        if (mTtsSolution == null) {
            mTtsSolution = TtsSolution.getInstance();
        }
        if (text == null || text.length() == 0)
            return ISSErrors.ISS_ERROR_INVALID_PARA;
        // process is TTS_MODE_CLOUD (0), TTS_MODE_LOCAL (1) or TTS_MODE_MIX (2). Any other value
        // is treated as online by TtsSolution.handlerSpeak.
        return mTtsSolution.startSpeak(process,text,lis);
    }

    /**
     * 释放Tts相关资源
     */
    public synchronized int release() {
        if (mTtsSolution == null) {
            mTtsSolution = TtsSolution.getInstance();
        }
        // A successful release clears TtsSolution's static instance, so a later getInstance() call
        // builds a fresh one.
        return mTtsSolution.release();
    }

    /**
     * 停止播放合成
     */
    public synchronized int stopSpeak() {
        if (mTtsSolution == null) {
            mTtsSolution = TtsSolution.getInstance();
        }
        return mTtsSolution.stopSpeak();
    }

    /**
     * 暂停播放
     */
    public synchronized int pauseSpeak() {
        if (mTtsSolution == null) {
            mTtsSolution = TtsSolution.getInstance();
        }
        return mTtsSolution.pauseSpeak();
    }

    /**
     * 恢复播放
     */
    public synchronized int resumeSpeak() {
        if (mTtsSolution == null) {
            mTtsSolution = TtsSolution.getInstance();
        }
        return mTtsSolution.resumeSpeak();
    }

    /**
     * 内部配置
     * 
     * @param flag
     *            配置项key值
     * @param value
     *            配置项value
     */
    public synchronized int setParam(int flag, int value) {
        if (mTtsSolution == null) {
            mTtsSolution = TtsSolution.getInstance();
        }
        return mTtsSolution.setParam(flag, value);
    }

    /**
     * 内部配置
     * 
     * @param flag
     *            配置项key值
     * @param stringValue
     *            配置项value
     */
    public synchronized int setParamEx(int flag, String stringValue) {
        if (mTtsSolution == null) {
            mTtsSolution = TtsSolution.getInstance();
        }
        mTtsSolution.setParamEx(flag, stringValue);
        // Reports success no matter what the delegate returned, including TTS_PLAYER_UNINIT.
        return ISSErrors.TTS_PLAYER_SUCCESS;
    }

    /**
     * Carries the init decision to a worker thread. create says whether to call
     * TtsSolution.create. state and errorCode are the values reported when no create is done.
     */
    private class OnTtsInitedRunnable implements Runnable {

        public OnTtsInitedRunnable(boolean create, boolean state, int errorCode) {
            mCreate = create;
            mBoolInitState = state;
            mIntErrorCode = errorCode;
        }

        public boolean mCreate;
        public boolean mBoolInitState;
        public int mIntErrorCode;

        @Override
        public void run() {
            // Synchronizing on the shared lock means two runnables from repeated initService calls
            // run their create-and-report steps in sequence.
            synchronized (lock) {
                try {
                    // Waits 5 ms before creating or reporting. An interruption is only logged, and
                    // the run continues.
                    Thread.currentThread().sleep(5);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Any code from create other than TTS_PLAYER_SUCCESS turns the reported state to
                // false and passes that code through. For example, a failed create yields
                // onTtsInited(false, 20000).
                if (mCreate && mTtsSolution != null) {
                    mIntErrorCode = mTtsSolution.create(mResDir);
                    if (mIntErrorCode != ISSErrors.TTS_PLAYER_SUCCESS) {
                        mBoolInitState = false;
                    }
                }
                castInitState(mBoolInitState, mIntErrorCode);

            }

        }
    }

    /**
     * Runs on the init worker thread. With no listener, the result is silently dropped.
     */
    private void castInitState(boolean state, int errCode){
        if (iTtsInitListener != null) {
            LogUtils.d(TAG, "castInitState(" + state + ", " + errCode + ")");
            iTtsInitListener.onTtsInited(state, errCode);
        }
    }
    
    /**
     * The boolean is sent to the engine config as "1" for the test environment or "0" otherwise.
     */
    public synchronized int setTTSSynthesisEnv(boolean isTestEnv){
        if (mTtsSolution == null) {
            mTtsSolution = TtsSolution.getInstance();
        }
        return mTtsSolution.setTTSSynthesisEnv(isTestEnv);
    }

    public synchronized int setTTSPlayVolum(int volum){
        if (mTtsSolution == null) {
            mTtsSolution = TtsSolution.getInstance();
        }
        return mTtsSolution.setTTSPlayVolum(volum);
    }
}
