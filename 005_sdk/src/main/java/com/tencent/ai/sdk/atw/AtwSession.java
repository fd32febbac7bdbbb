/*
 * Session wrapper that puts a WakeupSolution behind an IAtwListener. Construction calls
 * initService, which creates the solution and starts a background InitTask. Holding the shared
 * lock, that task runs initWakeup and reports the outcome through onAtwInited. Each control method
 * returns 10000 while no solution exists and otherwise forwards to the solution. Wakeup results
 * arrive through mvwAidlListener, which passes them on to onAtwWakeup.
 */
package com.tencent.ai.sdk.atw;

import android.content.Context;

import com.tencent.ai.sdk.utils.AiLog;

import java.io.Serializable;

public class AtwSession implements Serializable {

    private static final String TAG = "TwSession";

    private final Context mContext;
    private String mResDir;

    private final IAtwListener mIMvwListener;

    private final Object lock = new Object();

    public AtwSession(Context context, String resDir, IAtwListener listener) {
        this.mContext = context;
        this.mResDir = resDir;
        this.mIMvwListener = listener;
        initService();
    }

    private static AtwSession sInstance;

    /**
     * Only the first call builds the instance; later calls return it and ignore their context,
     * directory and listener arguments.
     */
    public static AtwSession getInstance(Context context, String resDir,
            IAtwListener listener) {
        // 首先判断sInstance是否等于null，如果不等于null就避免了执行后面的同步代码
        if (sInstance == null) {
            // 线程同步，保证同一时刻只有一个线程在执行
            synchronized (AtwSession.class) {
                if (sInstance == null) {
                    sInstance = new AtwSession(context, resDir, listener);
                }
            }
        }
        return sInstance;
    }

    /**
     * 服务初始化
     */
    public void initService() {

        AiLog.debug(TAG, "initService");
        // When a solution already exists, no new initialisation runs, but a task still reports
        // success with code 0 to the listener.
        if (mWvwSolution != null) {
            AiLog.debug(TAG, "Already inited.");
            new Thread(new InitTask(true, 0, false)).start();
        } else if (mContext != null && mIMvwListener != null) {

            mWvwSolution = new WakeupSolution();
            new Thread(new InitTask(true, 0, true)).start();
        } else {
            //error case
            AiLog.debug(TAG, "Context or mvwListener is null");
            // Without a context or listener no solution is created, so later calls return 10000. A
            // listener, if present, is told of failure with 10106.
            new Thread(new InitTask(false, 10106, false)).start();
        }

    }

    private WakeupSolution mWvwSolution;

    public synchronized int start() {
        if (mWvwSolution == null) {
            AiLog.debug(TAG, "start mIMVW is null");
            return 10000;
        }
        int ret = mWvwSolution.start();
        // A 10000 from the solution is reported as 0; any other code passes through unchanged.
        ret = ret == 10000 ? 0 : ret;
        AiLog.debug(TAG, "start return " + ret);
        return ret;

    }

    public synchronized int appendAudioData(byte[] audioBuffer, int length) {
        if (mWvwSolution == null) {
            return 10000;
        }
        // A null buffer is not forwarded and counts as success, returning 0.
        if (audioBuffer == null) {
            AiLog.debug(TAG, "appendAudioData return ISS_SUCCESS.(audioBuffer is null)");
            return 0;
        }
        int ret = mWvwSolution.appendAudio(audioBuffer, length);
        return ret;
    }

    public int stop() {
        if (mWvwSolution == null) {
            return 10000;
        }
        int ret = mWvwSolution.stop();
        AiLog.debug(TAG, "stop return " + ret);
        return ret;
    }

    public int stopScene() {
        if (mWvwSolution == null) {
            return 10000;
        }
        int ret = mWvwSolution.stopScene();
        AiLog.debug(TAG, "stopScene return " + ret);
        return ret;
    }

    public int release() {
        int ret;

        if (mWvwSolution == null) {
            ret = 10000;
        } else {
            ret = mWvwSolution.release();
        }
        return ret;
    }

    public synchronized int setParam(String key, String value) {
        if (mWvwSolution == null) {
            return 10000;
        }
        int ret = mWvwSolution.setParam(key, value);
        AiLog.debug(TAG, "setParam return " + ret);
        return ret;
    }

    private void castInitState(boolean initSuccess, int errCode) {
        if (mIMvwListener != null) {
            mIMvwListener.onAtwInited(initSuccess, errCode);
        }
    }

    private class InitTask implements Runnable {

        public boolean success;
        public int errorCode;
        public boolean doInit;

        public InitTask(boolean success, int errorCode, boolean needInit) {
            this.success = success;
            this.errorCode = errorCode;
            this.doInit = needInit;
        }

        @Override
        public void run() {
            // The lock makes init tasks run one at a time, and each waits 5 ms before acting. With
            // doInit, the code from initWakeup decides success, where 0 means success; otherwise
            // the values given to the constructor are reported as they are.
            synchronized (lock) {
                try {
                    Thread.currentThread().sleep(5);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (doInit) {
                    errorCode = mWvwSolution.initWakeup(mResDir, mvwAidlListener);
                    success = errorCode == 0;
                }
                castInitState(success, errorCode);
            }
        }

    }

    /**
     * Bridge handed to initWakeup. It forwards each wakeup result to the session listener and only
     * logs when that listener is null.
     */
    private WakeupListener mvwAidlListener = new WakeupListener() {

        @Override
        public void onWakeup(WakeupRsp wakeupRsp) {
            if (mIMvwListener == null) {
                AiLog.debug("MvwSession", "mvw listener is null");
                return;
            }
            mIMvwListener.onAtwWakeup(wakeupRsp);
        }

    };

}
