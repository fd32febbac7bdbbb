/*
 * Keeps one shared session around the TvwSolution keyword-wakeup engine. Callers get it with
 * getInstance and call initService before the engine methods do any work. initService only assigns
 * the solution and starts a TVW_INIT thread, which registers a loading callback; when that
 * callback fires with the offline voice plugin present, it runs initTvw and reports the result.
 * While no solution is held, the engine methods return 10000, or an empty string for
 * getSceneContent. Init, wakeup and keyword events go to the setTrvListener listener when one is
 * set, otherwise to the listener passed to getInstance.
 */
package com.tencent.ai.sdk.tvw;

import android.content.Context;

import com.tencent.ai.sdk.jni.CommonInterface;
import com.tencent.ai.sdk.jni.LoadingCallback;
import com.tencent.ai.sdk.utils.ISSErrors;
import com.tencent.ai.sdk.utils.LogUtils;

import java.util.List;

public class TvwSession {
    private static final String TAG = "TvwSession";
    /**
     * Each scene value is a distinct single bit.
     */
    public static final int ISS_TVW_SCENE_GLOBAL = 0x1;             // 全局场景
    public static final int ISS_TVW_SCENE_CONFIRM = 0x2;            // 确认场景
    public static final int ISS_TVW_SCENE_SELECT = 0x4;             // 选择场景
    public static final int ISS_TVW_SCENE_ANSWER_CALL = 0x8;        // 来电接听

    /**
     * Codes that TvwSolution.onKeywordsChange sends through onSetKeywordCallback: success is
     * 0x4e20 (20000) and failure is 20001.
     */
    public static final int ISS_TVW_MSG_SetKeywordsSuccess = 0x4e20;
    public static final int ISS_TVW_MSG_SetKeywordsFailed = ISS_TVW_MSG_SetKeywordsSuccess + 1;
    
    private static TvwSession sInstance;
    private final Context mContext;
    private ITvwListener mITvwListener;
    private TvwSolution mTvwSolution;
    private final String resDir, vadPath;
    /**
     * Only OnTvwInitedRunnable uses this lock, so init threads build and register their loading
     * callbacks one at a time.
     */
    private final Object lock = new Object();
    /**
     * When set, this listener receives init, wakeup and keyword events instead of mITvwListener.
     */
    private ITvwListener mTrvListener;
    
    private TvwSession(Context context, ITvwListener tvwListener, String resDir, String vadPath) {
        mContext = context;
        mITvwListener = tvwListener;
        this.resDir = resDir;
        this.vadPath = vadPath;
    }
    
    /**
     * 获取单例对象, 已创建时只更新监听器
     *
     * @param context
     * @param mvwListener
     * @return
     */
    public static TvwSession getInstance(Context context, ITvwListener mvwListener, String resDir, String vadPath) {
        // Context, resDir and vadPath are used only when the session is first built. Later calls
        // ignore them and only replace the listener, so a new resource path takes effect only
        // after release clears the singleton.
        if (sInstance == null) {
            synchronized (TvwSession.class) {
                if (sInstance == null) {//双重校验, 避免创建多个
                    sInstance = new TvwSession(context, mvwListener, resDir, vadPath);
                } else {
                    sInstance.mITvwListener = mvwListener;//已经创建了, 更新监听器
                }
            }
        } else {
            sInstance.mITvwListener = mvwListener;//已经创建了, 更新监听器
        }
        return sInstance;
    }
    
    /**
     * 设置后, 回调优先发给该监听器
     *
     * @param listener
     */
    public void setTrvListener(ITvwListener listener) {
        mTrvListener = listener;
    }
    
    public void initService() {
        LogUtils.d(TAG, "initService");
        // If a solution is already held, the runnable gets create=false: once loading finishes, it
        // reports success with code 0 and does not call initTvw again.
        if (mTvwSolution != null) {
            LogUtils.d(TAG, "Already inited.");
            new Thread(new OnTvwInitedRunnable(true, 0, false), "TVW_INIT").start();
            return;
        }
        
        // The parameter error is also reported from the loading callback, not here. If loading
        // fails, the report is (false, 10000) and ISS_ERROR_INVALID_PARA is not used.
        if (mContext == null || mITvwListener == null) {
            LogUtils.d(TAG, "Context or mvwListener is null");
            new Thread(new OnTvwInitedRunnable(false, ISSErrors.ISS_ERROR_INVALID_PARA, false), "TVW_INIT").start();
            return;
        }
        
        // The solution is assigned before the engine is initialised, so a second initService
        // called during loading takes the already-inited path. The callback clears the solution if
        // initTvw fails.
        mTvwSolution = TvwSolution.getInstance();
        
        new Thread(new OnTvwInitedRunnable(true, 0, true), "TVW_INIT").start();
    }
    
    
    /**
     * 启动去唤醒
     *
     * @param nTvwScene 去唤醒时，当前所处的语义环境(场景)
     * @return 0成功,非0失败
     */
    public synchronized int start(int nTvwScene) {
        // Returns 10000 when no solution is held, and a 10000 from startTvw is reported as 0.
        if (mTvwSolution == null) {
            LogUtils.d(TAG, "start mIMVW is null");
            return 10000;
        }
        
        int errId = mTvwSolution.startTvw(nTvwScene);
        
        if (errId == 10000) {
            errId = 0;
        }
        
        LogUtils.d(TAG, "start return " + errId);
        
        return errId;
    }
    
    /**
     * 向语义引擎发送音频数据
     *
     * @param audioBuffer 音频数据缓冲区
     * @param length 音频数据缓冲区大小
     * @return 0成功,非0失败
     */
    public synchronized int appendAudioData(byte[] audioBuffer, int length) {
        if (mTvwSolution == null) {
            return 10000;
        }
        
        // A null buffer is not forwarded and counts as success.
        if (audioBuffer == null) {
            LogUtils.d(TAG, "appendAudioData return ISS_SUCCESS.(audioBuffer is null)");
            return 0;
        }
        
        // No reference signal is sent on this path.
        return mTvwSolution.appendAudioData(audioBuffer, null, length);
    }

    /**
     * 向语义引擎发送音频数据
     *
     * @param audioBuffer 语音缓冲区
     * @param refBuffer 参考信号缓冲区
     * @param nBufferLength 音频数据缓冲区大小
     */
    public synchronized int appendAudioDataByAec(byte[] audioBuffer, byte[] refBuffer, int nBufferLength) {
        if (mTvwSolution == null) {
            return 10000;
        }

        if (audioBuffer == null) {
            LogUtils.d(TAG, "appendAudioData return ISS_SUCCESS.(audioBuffer is null)");
            return 0;
        }

        return mTvwSolution.appendAudioData(audioBuffer, refBuffer, nBufferLength);
    }
    
    /**
     * 设置唤醒阈值
     *
     * @param nTvwScene
     * @param nTvwId
     * @param threshold
     * @return
     */
    public int setThreshold(int nTvwScene, int nTvwId, int threshold) {
        if (mTvwSolution == null) {
            return 10000;
        }
        
        int errid = mTvwSolution.setThreshold(nTvwScene, nTvwId, threshold);
        
        LogUtils.d(TAG, "setThreshold return " + errid);
        
        return errid;
    }
    
    /**
     * 向引擎发出停止信号. 在结束这一去唤醒阶段时，调用
     *
     * @return 0成功,非0失败
     */
    public int stop() {
        if (mTvwSolution == null) {
            return 10000;
        }
        // In TvwSolution this only sets a stop state. After it, audio is dropped and silence
        // timeouts and final results no longer restart the engine.
        int errid = mTvwSolution.stopTvw();
        LogUtils.d(TAG, "stop return " + errid);
        
        return errid;
    }
    
    
    /**
     * 获取场景支持的联系人或唤醒词
     *
     * @param nTvwScene
     * @return 联系人或唤醒词
     */
    public String getSceneContent(int nTvwScene) {
        if (mTvwSolution == null) {
            return "";
        }

        return mTvwSolution.getSceneContent(nTvwScene);
    }
    
    /**
     * 释放引擎
     */
    public int release() {
        if (mTvwSolution == null) {
            return 10000;
        }
        // Only a 0 result drops the solution and the singleton; any other result leaves both so
        // release can be called again.
        int err = mTvwSolution.releaseTvw();
        if (err == 0) {
            mTvwSolution = null;
        }
        // 设置为空, 下次重新创建
        if (err == 0 && sInstance != null) {
            synchronized (TvwSession.class) {
                if (sInstance != null) {
                    sInstance = null;
                }
            }
        }
        
        return err;
    }
    
    /**
     * 设置去唤醒词
     *
     * @param nTvwScene
     * @param szWords
     * @return
     */
    public int setTvwKeyWords(int nTvwScene, String szWords) {
        LogUtils.d(TAG, "setMvwKeyWords");
        if (mTvwSolution == null) {
            return 10000;
        }

        return mTvwSolution.setTvwKeyWords(nTvwScene, szWords);
    }

    /**
     * 覆盖全部唤醒词
     *
     * @param nTvwScene
     * @param szWords
     * @return
     */
    public int setTvwCoverKeyWords(int nTvwScene, String szWords) {
        LogUtils.d(TAG, "setMvwKeyWords");
        if (mTvwSolution == null) {
            return 10000;
        }

        return mTvwSolution.setTvwCoverKeyWords(nTvwScene, szWords);
    }
    
    /**
     * 设置通用去唤醒词
     *
     * @param list
     * @return
     */
    public int uploadDict(List<String> list) {
        // Returns 0 at once because the dictionary update runs on its own thread, and its result
        // is not reported back.
        if (mTvwSolution == null) {
            return 10000;
        }
        mTvwSolution.uploadDict(list);
        return 0;
    }
    
    /**
     * 设置默认去唤醒词
     *
     * @param nTvwScene
     * @return
     */
    public int setTvwDefaultKeyWords(int nTvwScene) {
        if (mTvwSolution == null) {
            return 10000;
        }
        
        int errid = mTvwSolution.setTvwDefaultKeyWords(nTvwScene);
        LogUtils.d(TAG, "setMvwDefaultKeyWords return " + errid);
        return errid;
    }
    
    /**
     * 设置去唤醒参数
     *
     * @param szParam
     * @param szParamValue
     * @return
     */
    public synchronized int setParam(String szParam, String szParamValue) {
        if (mTvwSolution == null) {
            return 10000;
        }
        
        int errid = mTvwSolution.setParam(szParam, szParamValue);
        
        LogUtils.d(TAG, "setParam return " + errid);
        
        return errid;
    }
    
    /**
     * If neither listener is set, the init result is dropped.
     */
    private void castInitState(boolean boolInitState, int intErrorCode) {
        if (mTrvListener != null) {
            mTrvListener.onTvwInited(boolInitState, intErrorCode);
        } else if (mITvwListener != null) {
            mITvwListener.onTvwInited(boolInitState, intErrorCode);
        }
    }
    
    /**
     * 初始化结果回调任务
     */
    private class OnTvwInitedRunnable implements Runnable {
        /**
         * These fields are not final because the loading callback overwrites the state and code
         * with the result of initTvw.
         */
        public boolean mBoolInitState;
        public int mIntErrorCode;
        public boolean mCreate;
        
        public OnTvwInitedRunnable(boolean boolInitState, int intErrorCode, boolean create) {
            this.mBoolInitState = boolInitState;
            this.mIntErrorCode = intErrorCode;
            this.mCreate = create;
        }
        
        @Override
        public void run() {
            // The lock is held only while the callback is built and registered; onLoadFinished
            // runs later, whenever CommonInterface calls it.
            synchronized (lock) {
                LoadingCallback callback = new LoadingCallback() {
                    @Override
                    public void onLoadFinished(boolean success) {
                        // Init proceeds only if loading succeeded and the offline voice plugin is
                        // available.
                        if (success && CommonInterface.isPluginAvailable(CommonInterface.PLUGIN_VOICE_OFFLINE)) {
                            if (mCreate) {
                                // On a non-zero code the solution is cleared so the next
                                // initService builds it again.
                                mIntErrorCode = mTvwSolution.initTvw(resDir, vadPath, mTvwCallback);
                                mBoolInitState = mIntErrorCode == 0;
                                if (!mBoolInitState) {
                                    mTvwSolution = null;
                                }
                            }
                            castInitState(mBoolInitState, mIntErrorCode);
                        } else {
                            // A runnable with create=false never clears a solution that is already
                            // held, even when loading fails.
                            if (mCreate) {
                                mTvwSolution = null;
                            }
                            castInitState(false, 10000);
                        }
                    }
                };
                CommonInterface.setLoadingCallback(callback);
            }
        }
    }

    /**
     * Handed to initTvw as the engine callback; it forwards engine events with the same listener
     * priority as castInitState.
     */
    private ITvwCallback mTvwCallback = new ITvwCallback() {
        //去唤醒结果
        @Override
        public void onTVWWakeup(int nTvwScene, int nTvwId, int nTvwScore, String lParam) {
            if (mTrvListener != null) {
                mTrvListener.onTvwWakeup(nTvwScene, nTvwId, nTvwScore, lParam);
                return;
            } else if (mITvwListener != null) {
                LogUtils.d("MvwSession", "mvw listener is callback");
                mITvwListener.onTvwWakeup(nTvwScene, nTvwId, nTvwScore, lParam);
            }
        }

        @Override
        public void onSetKeywordCallback(long uMsg, String lParam) {
            if (mTrvListener != null) {
                mTrvListener.onSetKeywordCallback(uMsg, lParam);
                return;
            }
            if (mITvwListener == null) {
                LogUtils.d("MvwSession", "mvw listener is null");
                return;
            }
            mITvwListener.onSetKeywordCallback(uMsg, lParam);
        }
    };
}
