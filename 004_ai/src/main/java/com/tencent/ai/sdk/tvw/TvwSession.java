/*
 * Keeps a single wake-up session over the shared TvwSolution engine. getInstance creates the
 * instance once and on later calls only swaps the listener. initService then starts a TVW_INIT
 * thread that installs a loading callback; when loading reports AVX support, the engine is
 * initialised with the model and VAD paths, and the outcome goes to castInitState. While
 * mTvwSolution is null, the engine-facing methods return 10000 (an empty string for
 * getSceneContent); otherwise they forward to the engine. Wake-up and keyword results come back
 * through mvwAidlListener and, like the init result, go to mTrvListener when it is set and to
 * mITvwListener only otherwise.
 */
package com.tencent.ai.sdk.tvw;

import android.content.Context;
import android.support.annotation.NonNull;

import com.tencent.ai.sdk.jni.CommonInterface;
import com.tencent.ai.sdk.jni.LoadingCallback;
import com.tencent.ai.sdk.utils.Logger;

import java.util.List;

public class TvwSession {

    private static final String TAG = "TvwSession";

    // 语音唤醒场景静态变量
    // 全局场景
    public static final int ISS_TVW_SCENE_GLOBAL = 0x1;
    // 确认场景
    public static final int ISS_TVW_SCENE_CONFIRM = 0x2;
    // 选择场景
    public static final int ISS_TVW_SCENE_SELECT = 0x4;
    // 接听来电场景
    public static final int ISS_TVW_SCENE_ANSWER_CALL = 0x8;

    // 设置唤醒词错误
    public static final int ISS_TVW_MSG_SetKeywordsFailed = 20001;
    // 设置唤醒词成功
    public static final int ISS_TVW_MSG_SetKeywordsSuccess = 20000;


    /**
     * Set by initService; the init task sets it back to null when engine init fails or when
     * loading reports no AVX support.
     */
    private TvwSolution mTvwSolution;

    /**
     * Serializes the init tasks' registration of the loading callback.
     */
    private final Object lock = new Object();

    private final Context mContext;
    private ITvwListener mITvwListener;
    private final String voiceOfflineModePath;
    private final String vadPath;

    private static TvwSession sInstance;
    private ITvwListener mTrvListener;


    private TvwSession(Context context, ITvwListener listener, String path, String vadPath) {
        mContext = context;
        mITvwListener = listener;
        this.voiceOfflineModePath = path;
        this.vadPath = vadPath;
    }

    /**
     * 获取唤醒实例
     * @param context 上下文
     * @param listener 唤醒回调
     * @param voiceOfflineModePath 离线语音模型包路径
     * @param vadPath vad模型文件路径
     * @return 唤醒会话对象
     */
    public static TvwSession getInstance(@NonNull Context context,
                                         @NonNull ITvwListener listener,
                                         String voiceOfflineModePath,
                                         String vadPath) {
        // Double-checked creation: later calls, inside or outside the lock, only replace the
        // listener, and the context and paths from the first call are kept.
        if (sInstance == null) {
            synchronized (TvwSession.class) {
                if (sInstance == null) {
                    sInstance = new TvwSession(context, listener, voiceOfflineModePath, vadPath);
                } else {
                    sInstance.mITvwListener = listener;
                }
            }
        } else {
            sInstance.mITvwListener = listener;
        }

        return sInstance;
    }

    /**
     * 注册唤醒回调，设置后优先于getInstance传入的回调
     * @param listener 唤醒回调
     */
    public void setTrvListener(ITvwListener listener){
        mTrvListener = listener;
    }

    public void initService() {
        Logger.debug(TAG, "initService");
        // A repeat call does not initialise again; its task reports success with 0 when loading
        // reports AVX support, and failure with 10000 otherwise.
        if (mTvwSolution != null) {
            Logger.debug(TAG, "Already inited.");
            new Thread(new InitTask(true, 0, false), "TVW_INIT").start();
            return;
        }

        // A missing context or listener is reported as 10106 only when loading reports AVX
        // support; without it the report is 10000.
        if (mContext == null || mITvwListener == null) {
            Logger.debug(TAG, "Context or mvwListener is null");
            new Thread(new InitTask(false, 10106, false), "TVW_INIT").start();
            return;
        }

        // The engine is assigned before the task runs, so the other methods forward to it even
        // while init is still pending.
        mTvwSolution = TvwSolution.getInstance();
        new Thread(new InitTask(true, 0, true), "TVW_INIT").start();
    }

    /**
     * 启动唤醒
     * @param mode 启动唤醒的模式
     * @return 启动结果，0为成功
     */
    public synchronized int start(int mode) {
        if (mTvwSolution == null) {
            Logger.debug(TAG, "start mIMVW is null");
            return 10000;
        }

        int ret = mTvwSolution.startTvw(mode);
        // An engine result of 10000 is reported as 0; any other value is returned unchanged.
        if (ret == 10000) {
            ret = 0;
        }

        Logger.debug(TAG, "start return " + ret);
        return ret;
    }

    /**
     * 往语音buffer添加数据
     * @param audioBufferData 音频数据
     * @param source 数据源
     * @return 写入结果
     */
    public synchronized int appendAudioData(byte[] audioBufferData, int source) {
        if (mTvwSolution == null) {
            return 10000;
        }

        // A null buffer counts as a successful no-op and is never passed to the engine.
        if (audioBufferData == null) {
            Logger.debug(TAG, "appendAudioData return ISS_SUCCESS.(audioBuffer is null)");
            return 0;
        }

        // A plain append passes null as the reference signal, unlike appendAudioDataByAec.
        return mTvwSolution.writeAudio(audioBufferData, null, source);
    }

    /**
     * 往语音buffer添加数据，经过aec之后再添加的数据
     * @param audioData 待识别音频数据
     * @param pcmRefer 参考音频数据，用以提供语音唤醒aec
     * @param source 数据源
     * @return 写入结果
     */
    public synchronized int appendAudioDataByAec(byte[] audioData, byte[] pcmRefer, int source) {
        if (mTvwSolution == null) {
            return 10000;
        }

        if (audioData == null) {
            Logger.debug(TAG, "appendAudioData return ISS_SUCCESS.(audioBuffer is null)");
            return 0;
        }

        return mTvwSolution.writeAudio(audioData, pcmRefer, source);
    }

    /**
     * 设置唤醒阈值
     * @return  设置结果，0为成功
     */
    public int setThreshold(int vvMode, int resThresh, int res01Thresh) {
        if (mTvwSolution == null) {
            return 10000;
        }

        int ret = mTvwSolution.setThreshold(vvMode, resThresh, res01Thresh);
        Logger.debug(TAG, "setThreshold return " + ret);
        return ret;
    }

    /**
     * 停止唤醒
     */
    public int stop() {
        if (mTvwSolution == null) {
            return 10000;
        }

        int ret = mTvwSolution.finishAudio();
        Logger.debug(TAG, "stop return " + ret);
        return ret;
    }

    /**
     * 获取唤醒词场景下的唤醒词
     * @param scene 唤醒场景
     * @return 该场景下的唤醒词
     */
    public String getSceneContent(int scene) {
        if (mTvwSolution == null) {
            return "";
        }

        return mTvwSolution.getSceneContent(scene);
    }

    /**
     * 销毁当前唤醒会话
     * @return 销毁结果，0为成功
     */
    public int release() {
        if (mTvwSolution == null) {
            return 10000;
        }
        int ret = mTvwSolution.release();
        // The singleton is dropped only when the engine release returns 0; after a failed release,
        // getInstance keeps returning the same instance.
        if (ret == 0 && sInstance != null) {
            synchronized (TvwSession.class) {
                if (sInstance != null) {
                    sInstance = null;
                }
            }
        }
        return ret;
    }

    /**
     * 设置唤醒词
     *
     * @param scene        唤醒场景
     * @param utf8Keywords 唤醒词
     * @return 设置结果，0为成功
     */
    public int setTvwKeyWords(int scene, String utf8Keywords) {
        Logger.debug(TAG,  "setMvwKeyWords");
        if (mTvwSolution == null) {
            return 10000;
        }
        return mTvwSolution.setMvwKeyWords(scene, utf8Keywords);
    }

    public int setTvwCoverKeyWords(int scene, String utf8Keywords) {
        Logger.debug(TAG,  "setMvwKeyWords");
        if (mTvwSolution == null) {
            return 10000;
        }
        return mTvwSolution.setTvwCoverKeyWords(scene, utf8Keywords);
    }

    /**
     * 上传唤醒词
     * @param utf8Keywords 唤醒词列表
     * @return 上传结果，0为成功
     */
    public int uploadDict(List<String> utf8Keywords) {
        if (mTvwSolution == null) {
            return 10000;
        }
        // The engine's result is not checked; 0 is returned whenever an engine exists.
        mTvwSolution.syncKeyWords(utf8Keywords);
        return 0;
    }

    /**
     * 设置默认唤醒词
     * @param scene 指定唤醒场景
     * @return 设置结果，0为成功
     */
    public int setTvwDefaultKeyWords(int scene) {
        if (mTvwSolution == null) {
            return 10000;
        }
        int ret = mTvwSolution.setTvwDefaultKeyWords(scene);
        Logger.debug(TAG,  "setMvwDefaultKeyWords return " + ret);
        return ret;
    }

    /**
     * 设置参数
     * @param paramKey 键
     * @param paramValue 值
     * @return 设置结果，0为成功
     */
    public synchronized int setParam(String paramKey, String paramValue) {
        if (mTvwSolution == null) {
            return 10000;
        }

        int ret = mTvwSolution.setParam(paramKey, paramValue);
        Logger.debug(TAG,  "setParam return " + ret);
        return ret;
    }

    private void castInitState(boolean success, int errorCode) {
        // mTrvListener takes precedence when set, and the return keeps one event from reaching
        // both listeners.
        if (mTrvListener != null) {
            mTrvListener.onTvwInited(success, errorCode);
            return;
        }

        if (mITvwListener != null) {
            mITvwListener.onTvwInited(success, errorCode);
        }
    }

    private class InitTask implements Runnable {

        /**
         * Preset outcome, reported as it is when no init is needed and overwritten by the engine
         * result when initRequired is true.
         */
        public boolean success;
        public int resultCode;
        public boolean initRequired;

        public InitTask(boolean initSuccess, int errorCode, boolean required) {
            success = initSuccess;
            resultCode = errorCode;
            initRequired = required;
        }

        @Override
        public void run() {
            // The lock covers only installing the loading callback; onLoadFinished, and with it
            // the engine init, runs whenever CommonInterface invokes that callback.
            synchronized (lock) {
                CommonInterface.setLoadingCallback(new LoadingCallback() {
                    @Override
                    public void onLoadFinished(boolean isSupportAvx) {
                        // With initRequired true, an init result of 5 gives castInitState(false,
                        // 5) and clears mTvwSolution; a result of 0 gives castInitState(true, 0).
                        if(isSupportAvx){
                            if (initRequired) {
                                resultCode = mTvwSolution.init(voiceOfflineModePath, vadPath, mvwAidlListener);
                                success = (resultCode == 0);
                                if (!success) {
                                    mTvwSolution = null;
                                }
                            }
                            castInitState(success, resultCode);
                        } else {
                            // Without AVX support the engine is never initialised, so a freshly
                            // assigned engine is discarded and failure 10000 is reported, whatever
                            // the preset outcome.
                            if (initRequired) {
                                mTvwSolution = null;
                            }
                            castInitState(false, 10000);
                        }
                    }
                });
            }
        }
    }

    /**
     * Aidl回调监听
     */
    private TvwAidlListener mvwAidlListener = new TvwAidlListener() {

        @Override
        public void onWakeup(int engineResult, int scene, final int sst, final String data) {
            // Wake-up events follow the same precedence as init results: mTrvListener alone if
            // set, otherwise mITvwListener.
            if (mTrvListener != null) {
                mTrvListener.onTvwWakeup(engineResult, scene, sst, data);
                return;
            }

            if (mITvwListener != null) {
                Logger.debug("MvwSession", "mvw listener is callback");
                mITvwListener.onTvwWakeup(engineResult, scene, sst, data);
            }
        }

        @Override
        public void onSetKeywordCallback(long result, String reason) {
            if (mTrvListener != null) {
                mTrvListener.onSetKeywordCallback(result, reason);
                return;
            }

            // With neither listener set, the keyword result is only logged.
            if (mITvwListener == null) {
                Logger.debug("MvwSession", "mvw listener is null");
                return;
            }
            mITvwListener.onSetKeywordCallback(result, reason);
        }
    };
}
