/*
 * Runs keyword wakeup as a process-wide session over one MvwSolution, reporting to an
 * IAtwListener. Initialisation is asynchronous: initService starts an InitTask thread that
 * registers a loading callback. Once the native library has loaded, that callback initialises
 * MvwSolution with the resource directory and relays success and the result code through
 * onAtwInited. Wakeup and error events reach the listener through mvwAidlListener. Control calls
 * forward to MvwSolution and return 10000 while none exists, that is before initService creates
 * one or after release.
 */
package com.tencent.ai.sdk.atw;

import android.content.Context;
import android.support.annotation.NonNull;

import com.tencent.ai.sdk.jni.LoadingCallback;
import com.tencent.ai.sdk.utils.Logger;

import java.io.Serializable;

/**
 * 唤醒+识别连续唤醒
 */

public class AtwSession implements Serializable {
    private static final String TAG = "TwSession";
    private static AtwSession sInstance;

    /**
     * Read when each event arrives, so replacing it through init redirects later callbacks.
     */
    private IAtwListener mAtwListener;
    private MvwSolution mMvwSolution;
    private final Context mContext;
    private String mResDir;
    /**
     * True means resDir is used as given; false makes MvwSolution append /keywords_model to it.
     */
    private boolean mWithModelDir = false;


    /**
     * Always treats resDir as complete and starts initialisation at once; it does not become the
     * shared instance returned by getInstance.
     */
    public AtwSession(Context context, String resDir, IAtwListener listener) {
        mContext = context;
        mResDir = resDir;
        mAtwListener = listener;
        mWithModelDir = true;
        initService();
    }

    /**
     * Does no initialisation; callers must follow with init.
     */
    AtwSession(Context context, String resDir, boolean withModelDir) {
        mContext = context;
        mResDir = resDir;
        mWithModelDir = withModelDir;
    }

    /**
     * Replaces the listener and restarts initialisation, so each call starts another InitTask.
     */
    public void init(@NonNull IAtwListener listener) {
        mAtwListener = listener;
        initService();
    }

    private void castInitState(boolean success, int result) {
        if (mAtwListener != null) {
            mAtwListener.onAtwInited(success, result);
        }
    }


    /**
     * 获取唤醒的实例 <br>
     *
     * @param context 上下文,不能为空
     * @param listener 系统唤醒监听，不能为空
     * @return 创建的实例
     */
    public static AtwSession getInstance(final Context context, final String resDir,
            final IAtwListener listener) {
        // Arguments matter only on first creation, but every call re-runs init with the given
        // listener, so the latest listener wins.
        sInstance = getInstance(context, resDir, true);
        sInstance.init(listener);
        return sInstance;
    }

    /**
     * 获取唤醒的实例 <br>
     *
     * @param context 上下文,不能为空
     * @param resDir 唤醒资源存放的路径,不能为空
     * @param withModelDir true,resDir中包含keywords_model目录；false,resDir中不包含keywords_model目录
     * @return 创建的实例
     */
    public static AtwSession getInstance(@NonNull final Context context,
            @NonNull final String resDir, final boolean withModelDir) {
        // Later calls return the existing session and ignore context, resDir and withModelDir.
        if (sInstance == null) {
            synchronized (AtwSession.class) {
                if (sInstance == null) {
                    sInstance = new AtwSession(context, resDir, withModelDir);
                }
            }
        }
        return sInstance;
    }

    /**
     * Adapts MvwSolution's WakeupListener events to IAtwListener. Without a listener, wakeups are
     * logged and dropped and errors are dropped silently.
     */
    private WakeupListener mvwAidlListener = new WakeupListener() {

        @Override
        public void onWakeup(WakeupRsp rsp) {
            if (mAtwListener == null) {
                Logger.info("MvwSession", "mvw listener is null");
                return;
            }
            mAtwListener.onAtwWakeup(rsp);
        }

        @Override
        public void onError(WakeupError error) {
            if (mAtwListener != null) {
                mAtwListener.onAtwError(error);
            }
        }
    };

    /**
     * 初始化接口<br>
     *
     * 会在线程中异步等待so库加载并完成初始化，结果通过IAtwListener.onAtwInited回调
     *
     */
    public void initService() {
        Logger.info(TAG, "initService");
        // Three cases: an existing MvwSolution is initialised again; a missing one is created when
        // context and listener are set; otherwise a thread reports failure with 10106 without
        // waiting for the library.
        if (mMvwSolution != null) {
            Thread tempThread = new Thread(new InitTask(true, 0, true));
            tempThread.start();
        } else if (mContext != null && mAtwListener != null) {
            mMvwSolution = new MvwSolution();
            Thread tempThread = new Thread(new InitTask(true, 0, true));
            tempThread.start();
        } else {
            Logger.info(TAG, "Context or mvwListener is null");
            Thread tempThread = new Thread(new InitTask(false, 10106, false));
            tempThread.start();
        }
    }


    /**
     * success and result hold the values reported when needsLoad is false; with needsLoad they are
     * overwritten by the load outcome and by MvwSolution.init.
     */
    private class InitTask implements Runnable {
        public boolean success;
        public int result;
        public boolean needsLoad;

        public InitTask(boolean success, int result, boolean needsLoad) {
            this.success = success;
            this.result = result;
            this.needsLoad = needsLoad;
        }

        @Override
        public void run() {
            // The lock serialises InitTask threads. Only the callback registration happens here;
            // initialisation and onAtwInited follow when the callback fires.
            synchronized (lock) {
                if (needsLoad) {
                    LoadingCallback callback = new LoadingCallback() {
                        @Override
                        public void onLoadFinished(boolean loadSuccess) {
                            if (loadSuccess) {
                                if (mMvwSolution != null) {
                                    result = mMvwSolution.init(mResDir, mvwAidlListener,
                                            mWithModelDir);
                                }
                                // Success is true only for result 0; for example, init returning 5
                                // reports false with 5.
                                success = result == 0;
                            } else {
                                success = false;
                            }
                            castInitState(success, result);
                        }
                    };
                    if (mMvwSolution != null) {
                        mMvwSolution.setLoadingCallback(callback);
                    }
                } else {
                    castInitState(success, result);
                }
            }
        }
    }

    private final Object lock = new Object();


    /**
     * 启动识别
     * 
     * @return 0,启动成功;非0,启动失败
     */
    public synchronized int start() {
        if (mMvwSolution == null) {
            Logger.info(TAG, "start mIMVW is null");
            return 10000;
        }
        int ret = mMvwSolution.start();
        // A native 10000 is returned as 0 and other values pass through, so 10000 from this method
        // only means there is no MvwSolution.
        ret = (ret == 10000) ? 0 : ret;
        Logger.info(TAG, "start return " + ret);
        return ret;
    }

    /**
     * 写入音频数据
     * 
     * @return 0表示正常;非0表示异常
     */
    public synchronized int appendAudioData(@NonNull byte[] audioBuffer, int audioSize) {
        if (mMvwSolution == null) {
            return 10000;
        }

        // A null buffer counts as success and nothing is forwarded. Otherwise audioSize must lie
        // between 0 and the buffer length, because MvwSolution copies that many bytes and throws
        // outside that range.
        if (audioBuffer == null) {
            Logger.info(TAG, "appendAudioData return ISS_SUCCESS.(audioBuffer is null)");
            return 0;
        }

        return mMvwSolution.appendAudioData(audioBuffer, audioSize);
    }

    /**
     * 结束识别
     * 
     * @return 0表示正常;非0表示异常
     */
    public int stop() {
        if (mMvwSolution == null) {
            return 10000;
        }
        int ret = mMvwSolution.stop();
        Logger.info(TAG, "stop return " + ret);
        return ret;
    }

    /**
     * 结束业务
     * 
     * @return 0表示正常;非0表示异常
     */
    public int stopScene() {
        if (mMvwSolution == null) {
            return 10000;
        }
        // MvwSolution.stopScene performs the same cancel as stop.
        int ret = mMvwSolution.stopScene();
        Logger.info(TAG, "stopScene return " + ret);
        return ret;
    }

    /**
     * 业务结束后释放所占用的实例资源
     * 
     * @return 0表示正常;非0表示异常
     */
    public synchronized int release() {
        if (mMvwSolution == null) {
            return 10000;
        }
        int ret = mMvwSolution.release();
        // Dropping the reference makes later calls return 10000 until initService creates a new
        // MvwSolution.
        mMvwSolution = null;
        return ret;
    }

    /**
     * 设置参数
     * 
     * @param paramName - paramName
     * @param paramValue - paramValue
     * @return 0表示正常;非0表示异常
     */
    public synchronized int setParam(String paramName, String paramValue) {
        if (mMvwSolution == null) {
            return 10000;
        }
        int ret = mMvwSolution.setParam(paramName, paramValue);
        Logger.info(TAG, "setParam return " + ret);
        return ret;
    }

    /**
     * 设置灵敏度
     * 
     * @param sensitivity - 灵敏度
     */
    public void setSensitive(float sensitivity) {
        if (mMvwSolution != null) {
            mMvwSolution.setSensitive(sensitivity);
        }
    }

    /**
     * 获取灵敏度
     * 
     * @return 灵敏度
     */
    public float getSensitive() {
        if (mMvwSolution != null) {
            return mMvwSolution.getSensitive();
        }

        // 0.0 while no MvwSolution exists.
        return 0.0f;
    }

    /**
     * 获取分数
     *
     * @return 分数
     */
    public float getScore() {
        if (mMvwSolution != null) {
            return mMvwSolution.getScore();
        }

        return 0.0f;
    }

}
