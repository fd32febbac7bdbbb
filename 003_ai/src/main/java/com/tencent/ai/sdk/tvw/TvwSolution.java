/*
 * Runs keyword wakeup on top of OfflineVoiceManager. initTvw registers this object as the voice
 * callback and builds a TvwScenceManager that holds the keywords of each scene. Each startTvw
 * starts an engine task tagged with a fresh serial number, and result callbacks from other tasks
 * are ignored. Recognised text is looked up in the scene manager, and a match is reported to the
 * ITvwCallback with a fixed score of 500. The engine is restarted after failed starts, final
 * results and silence timeouts; keyword changes are written to the engine on background threads.
 */
package com.tencent.ai.sdk.tvw;

import android.text.TextUtils;

import com.tencent.ai.sdk.content.ExtraData;
import com.tencent.ai.sdk.jni.UserInfo;
import com.tencent.ai.sdk.jni.VoiceOfflineInterface;
import com.tencent.ai.sdk.tr.OfflineVoiceManager;
import com.tencent.ai.sdk.tr.TrSolution;
import com.tencent.ai.sdk.tr.VoiceOfflineCallback;
import com.tencent.ai.sdk.utils.ISSErrors;
import com.tencent.ai.sdk.utils.LogUtils;

import java.util.List;

/**
 * 唤醒的技术方案实现, 包括引擎的初始化、识别主动调用等一些逻辑流程的管理。
 */
class TvwSolution implements VoiceOfflineCallback, TvwScenceManager.ScenceListener {
    private final static String TAG = "TvwSolution";
    private static TvwSolution sInstance;
    private OfflineVoiceManager mVoiceManager;
    private TvwScenceManager mSceneManager;

    /**
     * This name is the dictionary key for updateDict and the task name in start, and its hashCode
     * is the message id for every engine call.
     */
    private final static String keywords = "keywords";
    private final static int sMsgId = keywords.hashCode();
    /**
     * Static, so task serials keep counting across instances and start at 1.
     */
    private static int sVersionSerial = 0;
    private static final int TRY_MAX_COUNT = 3;
    private int tryCount = 0;//重试次数
    /**
     * Serial of the current task; set to -1 after a stream match.
     */
    private int mTaskId;
    private boolean isInit = false;

    /**
     * startTvw resets the state to TSR_NOMAL_TYPE, the first appended audio moves it to
     * TSR_RECOGNITION_TYPE, and stopTvw or a stream match moves it to TSR_STOPVOICE_TYPE.
     */
    private static final int TSR_NOMAL_TYPE = 0;//初始状态
    private static final int TSR_RECOGNITION_TYPE = 1;//识别过程中
    private static final int TSR_STOPVOICE_TYPE = 2;//停止接收语音
    private int mTsrType = TSR_NOMAL_TYPE;
    
    private String mResDir;

    private ITvwCallback mITvwListener;

    public TvwSolution() {
        mVoiceManager = OfflineVoiceManager.getInstance();
    }
    
    /**
     * 双重锁方式, 获取单例对象
     */
    public static TvwSolution getInstance() {
        if (sInstance == null) {
            synchronized (TvwSolution.class) {
                if (sInstance == null) {
                    sInstance = new TvwSolution();
                }
            }
        }
        
        return sInstance;
    }
    
    /**
     * 初始化离线唤醒引擎
     *
     * @param resDir 资源文件所在的目录
     * @param vadPath
     * @return
     */
    public int initTvw(String resDir, String vadPath, ITvwCallback tvwListener) {
        LogUtils.d(TAG, "initTvw");
        mITvwListener = tvwListener;
        // Removes one trailing slash, for example "/data/res/" becomes "/data/res", while "res//"
        // becomes "res/".
        if (resDir != null) {
            resDir = resDir.replaceFirst("/$", "");
        }

        // A null or empty directory returns 10102 before the voice manager is touched.
        if (TextUtils.isEmpty(resDir)) {
            return 10102;
        }
        mResDir = resDir;

        int ret = mVoiceManager.init(sMsgId, mResDir, vadPath, this);

        // A voice manager result of 0 or 4 marks the engine ready, yet ret is returned unchanged;
        // TvwSession treats any non-zero result as an init failure.
        if (ret == 0 || ret == 4) {
            isInit = true;
        }

        // Built even when the voice manager init failed.
        mSceneManager = new TvwScenceManager(resDir, this);
                
        return ret;
    }
    
    public int startTvw(int nTvwScene) {
        if (!isInit) {
            return ISSErrors.ISS_ERROR_NOT_INIT;
        }

        LogUtils.d(TAG, "startTvw");
        // assertTask later compares the extraMsg of engine callbacks against this new id, which
        // rejects messages from earlier tasks.
        mTaskId = nextVersionNumber();
        int ret = mVoiceManager.start(sMsgId, keywords, true, new ExtraData(0, sMsgId, String.valueOf(mTaskId)));

        // The scene is registered only when the engine start returned 0.
        if (ret == 0) {
            ret = mSceneManager.addStartTvwScene(nTvwScene);
        }

        // The retry budget and the state are reset even when the start failed.
        tryCount = 0;
        mTsrType = TSR_NOMAL_TYPE;
        return ret;
    }

    public int addStartTvwScene(int nTvwScene) {
        if (!isInit) {
            return ISSErrors.ISS_ERROR_NOT_INIT;
        }

        LogUtils.d(TAG, "addStartTvwScene");
        return 0;
    }
    
    public int appendAudioData(byte[] audioBuffer, byte[] refBuffer, int bufferLength) {
        if (!isInit) {
            LogUtils.d(TAG, "appendAudioData !isInit");
            return ISSErrors.ISS_ERROR_NOT_INIT;
        }

        int ret = 0;

        // While stopped, audio is dropped and ret stays 0, so callers still see success.
        if (mTsrType != TSR_STOPVOICE_TYPE) {
            mTsrType = TSR_RECOGNITION_TYPE;
            ret = mVoiceManager.appendAudioData(sMsgId, audioBuffer, bufferLength, false);
        } else {
            LogUtils.d(TAG, "\u8bc6\u522b\u5df2\u7ecf\u5904\u4e8e\u89e3\u7801\u8fc7\u7a0b\u4e2d\uff0c\u4e0d\u9700\u8981\u7ee7\u7eed\u63a5\u53d7\u8bed\u97f3\u6d41");
        }
        return ret;
    }
    
    public int setThreshold(int nTwScene, int nTwId, int threshold) {
        if (!isInit) {
            return ISSErrors.ISS_ERROR_NOT_INIT;
        }
        
        LogUtils.d(TAG, "setThreshold");
        return mSceneManager.setThreshold(nTwScene, nTwId, threshold);
    }
    
    public int stopTvw() {
        if (!isInit) {
            return ISSErrors.ISS_ERROR_NOT_INIT;
        }
        
        // Only the local state changes; the voice manager is not called.
        mTsrType = TSR_STOPVOICE_TYPE;
        
        return 0;
    }
    
    //停止去唤醒场景
    public int stopTvwScene(int nTvwScene) {
        if (!isInit) {
            return ISSErrors.ISS_ERROR_NOT_INIT;
        }
        
        int ret = mSceneManager.stopTvwScene(nTvwScene);
        LogUtils.d(TAG, "stopTvwScene");
        return ret;
    }

    public int releaseTvw() {
        if (!isInit) {
            return ISSErrors.ISS_ERROR_NOT_INIT;
        }

        LogUtils.d(TAG, "release mvw");
        
        // Clears the singleton so the next getInstance creates a new object; this object keeps its
        // fields.
        if (sInstance != null) {
            synchronized (TrSolution.class) {
                if (sInstance != null) {
                    sInstance = null;
                }
            }
        }

        return 0;
    }

    public int setTvwKeyWords(int nTwScene, String szWords) {
        if (!isInit) {
            return ISSErrors.ISS_ERROR_NOT_INIT;
        }

        LogUtils.d(TAG, "setMvwKeyWords");
        return mSceneManager.setTvwKeyWords(nTwScene, szWords);
    }

    /**
     * 覆盖全部唤醒词
     * @param nTvwScene
     * @param szWords
     * @return
     */
    public int setTvwCoverKeyWords(int nTvwScene, String szWords) {
        if (!isInit) {
            return ISSErrors.ISS_ERROR_NOT_INIT;
        }

        LogUtils.d(TAG, "setTvwCoverKeyWords");
        return mSceneManager.setTvwCoverKeyWords(nTvwScene, szWords);
    }

    public int setTvwDefaultKeyWords(int nTwScene) {
        if (!isInit) {
            return ISSErrors.ISS_ERROR_NOT_INIT;
        }

        LogUtils.d(TAG, "setTvwDefaultKeyWords");
        return mSceneManager.setTvwDefaultKeyWords(nTwScene);
    }

    public int setParam(String szParam, String szParamValue) {
        if (!isInit) {
            return ISSErrors.ISS_ERROR_NOT_INIT;
        }

        LogUtils.d(TAG, "setParam");
        // 参数目前不下发给引擎
        return 0;
    }
    
    /**
     * 获取对应场景的语音信息
     *
     * @param nTvwScene  语义场景
     * @return
     */
    public String getSceneContent(int nTvwScene) {
        if (!isInit) {
            return "";
        }

        LogUtils.d(TAG, "getSceneContent");
        return mSceneManager.getSceneContent(nTvwScene);
    }
    
    @Override
    public void onStartSuccess(ExtraData extraData) {
        // A successful start restores the full retry budget.
        tryCount = 0;
    }
    
    @Override
    public void onStartError(int errCode, ExtraData extraData) {
        // At most 3 restarts, stopping at the first one that returns 0. The engine's error code is
        // not used. startTvw clears tryCount, so it is set again after each restart: the failure
        // callbacks of these restarts share one budget of 3 until a start succeeds.
        int retries = tryCount;
        // For example, with tryCount at 0, if the second restart returns 0, the loop stops with
        // tryCount at 2. A later failure then gets one more restart unless onStartSuccess has
        // cleared the count.
        while (retries < TRY_MAX_COUNT) {
            retries++;
            int ret = startTvw(mSceneManager.getCurScence());
            tryCount = retries;
            if (ret == 0) {
                break;
            }
        }
    }
    
    /**
     * 由于静音超时断开
     *
     * @param cmd
     * @param key
     * @param result
     * @param data
     */
    @Override
    public void onReturnStatus(int cmd, String key, String result, ExtraData data) {
        // On a silence timeout the engine is restarted in the current scene, unless stopTvw has
        // stopped it.
        if (cmd == VoiceOfflineInterface.AISDK_CMD_OFFLINE_RECO_TIMEOUT && mTsrType != TSR_STOPVOICE_TYPE) {//TR_STATUS_TIMEOUT
            LogUtils.d(TAG, "\u9759\u97f3\u8d85\u65f6,\u9700\u8981\u91cd\u65b0\u542f\u52a8");
            startTvw(mSceneManager.getCurScence());
        }
    }
    
    @Override
    public void onTsrReturnStream(String key,
        OfflineVoiceManager.TsrResult result, ExtraData extraData) {
        if(result != null){
            LogUtils.d(TAG, "onTsrReturnStream, " + result.result + "__siltim = " + result.silTime);
            //验证是否是当前任务返回的结果
            if (assertTask(extraData) && result != null && !TextUtils.isEmpty(result.result)) {
                TvwScenceManager.KeywordResult keywordResult = mSceneManager.containScence(result.result);
                if (keywordResult != null) {
                    LogUtils.d(TAG, "\u514d\u5524\u9192\u6210\u529f");
                    // The stop state and the -1 id block messages from this task. The startTvw
                    // that follows opens a new task with a new id and resets the state to
                    // TSR_NOMAL_TYPE.
                    mTsrType = TSR_STOPVOICE_TYPE;
                    mTaskId = -1;//阻止接受 msg
                    onTVWWakeup(keywordResult.scenceId, keywordResult.keyWords.getKeyWordId(), keywordResult.keyWords.toString());
                    startTvw(mSceneManager.getCurScence());
                }
            }
        }
    }
    
    @Override
    public void onTsrReturnResult(String key, OfflineVoiceManager.TsrResult result, ExtraData extraData) {
        if(result != null){
            LogUtils.d(TAG, "onTsrReturnResult, " + result.result);
            if (assertTask(extraData) && result != null && !TextUtils.isEmpty(result.result)) {
                // A final match is reported without changing the state; the restart below opens
                // the next task.
                TvwScenceManager.KeywordResult keywordResult = mSceneManager.containScence(result.result);
                if (keywordResult != null) {
                    LogUtils.d(TAG, "\u514d\u5524\u9192\u6210\u529f");
                    onTVWWakeup(keywordResult.scenceId, keywordResult.keyWords.getKeyWordId(), keywordResult.keyWords.toString());
                }
            }
        }
        // The engine is restarted after every final result, matched or not, including a null
        // result, unless stopTvw has stopped it.
        if (mTsrType != TSR_STOPVOICE_TYPE) {
            startTvw(mSceneManager.getCurScence());
        }
    }
    
    void uploadDict(final List<String> list) {
        // Runs without waiting: the result of updateDict is discarded, and the list is read later
        // on the new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                UserInfo userInfo = new UserInfo(list);
                mVoiceManager.updateDict(userInfo, keywords);
            }
        }).start();
    }
    
    @Override
    public void onSetKeywordCallback(long uMsg, String lParam) {
        // Forwards to the session's callback and is dropped while no callback has been registered
        // by initTvw.
        if (mITvwListener != null) {
            mITvwListener.onSetKeywordCallback(uMsg, lParam);
        }
    }
    
    @Override
    public void onKeywordsChange(final int nScenceId, final List<String> list, final TvwScenceManager.Scence nScence, final TvwScenceManager.Scence sScence, final boolean callback) {
        // On another thread, rebuilds the engine dictionary, then sets the keywords and records
        // the outcome in the scene manager. A createDict failure is always reported; the set
        // result is reported only when callback is true.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int ret;
                ret = mVoiceManager.createDict();
                if (ret != 0) {
                    onSetKeywordCallback(TvwSession.ISS_TVW_MSG_SetKeywordsFailed, "\u521d\u59cb\u5316\u514d\u5524\u9192\u914d\u7f6e\u51fa\u73b0\u95ee\u9898");
                    return;
                }
                boolean restore = false;
                // The engine always gets at least one word. The placeholder is added to the
                // caller's list and cleared after the set, so addAkeywords then records an empty
                // list.
                if (list.size() == 0) {
                    list.add("1234");//列表为空时先放入占位词, 设置后再清除
                    restore = true;
                }
                UserInfo userInfo = new UserInfo(list);
                if (userInfo != null) {
                    ret = mVoiceManager.setTvwKeyWords(userInfo);
                }
                if (restore) list.clear();

                // On failure the scene manager gets sScence; on success it gets the list and
                // nScence.
                if (ret != 0) {
                    mSceneManager.addAkeywordsFailed(nScenceId, sScence);
                    if(callback) {
                        onSetKeywordCallback(TvwSession.ISS_TVW_MSG_SetKeywordsFailed, "\u8bbe\u7f6e\u52a8\u6001\u5524\u9192\u8bcd\u5931\u8d25");
                    }
                } else {
                    mSceneManager.addAkeywords(nScenceId, list, nScence);
                    if(callback) {
                        onSetKeywordCallback(TvwSession.ISS_TVW_MSG_SetKeywordsSuccess, "\u8bbe\u7f6e\u52a8\u6001\u5524\u9192\u8bcd\u6210\u529f");
                    }
                }
            }
        }, "KeywordsChange").start();
    }

    private void onTVWWakeup(int nTvwScene, int nTvwId, String lParam) {
        if(mITvwListener != null) {
            // The score is always 500, because the match comes from text lookup and not from an
            // engine score.
            mITvwListener.onTVWWakeup(nTvwScene, nTvwId, 500, lParam);
        }
    }

    /**
     * Synchronized so that concurrent starts get distinct ids.
     */
    public static synchronized int nextVersionNumber() {
        return ++sVersionSerial;
    }

    private boolean assertTask(ExtraData data) {
        // A non-numeric extraMsg makes parseInt throw a NumberFormatException.
        return data != null && Integer.parseInt(data.extraMsg) == mTaskId;
    }
}
