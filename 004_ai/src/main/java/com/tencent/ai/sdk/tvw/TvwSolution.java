/*
 * Runs keyword spotting over the offline speech engine. init sets up the engine and a
 * SceneManager. startTvw opens a session tagged with a fresh numeric session id, and audio is
 * appended until a match or finishAudio. Recognition callbacks from the current session are
 * matched against the scenes, reported, and followed by a new session. Acting as SceneManager's
 * listener, it rebuilds the engine keyword dictionary on a worker thread and then commits or rolls
 * back the scene. One shared instance is exposed through getInstance.
 */
package com.tencent.ai.sdk.tvw;

import android.text.TextUtils;

import com.tencent.ai.sdk.common.RecognizeParams;
import com.tencent.ai.sdk.jni.UserInfo;
import com.tencent.ai.sdk.tsr.OfflineListener;
import com.tencent.ai.sdk.tsr.OfflineVoiceManager;
import com.tencent.ai.sdk.tsr.SpeechSolution;
import com.tencent.ai.sdk.utils.Logger;

import java.util.List;

class TvwSolution implements OfflineListener, SceneManager.SceneListener {
    /**
     * The hash of a fixed string gives the same engine key on every run; it is passed as the
     * engine id in every call.
     */
    private static final int keywordsKey = "keywords".hashCode();
    private OfflineVoiceManager engine;
    private String resourcePath;
    private TvwAidlListener callback;
    private boolean initialized = false;
    private static TvwSolution instance;
    private SceneManager sceneManager;
    /**
     * Static, so session ids keep increasing across instances.
     */
    private static int sceneCounter = 0;
    private int currentSceneId;
    /**
     * It is set to 2 by finishAudio or by a partial-result match and reset to 0 by startTvw.
     */
    private int state = 0;// 0 : 初始状态，1:接收语音数据状态，2数据结束或识别成功状态

    public TvwSolution() {
        engine = OfflineVoiceManager.getInstance();
    }

    /**
     * Creates the shared instance lazily, with a second check inside the lock so concurrent first
     * calls create only one.
     */
    public static TvwSolution getInstance() {
        if (instance == null) {
            synchronized (TvwSolution.class) {
                if (instance == null)
                    instance = new TvwSolution();
            }
        }
        return instance;
    }

    /**
     * Strips a single trailing slash, for example "/res/" becomes "/res". An empty path returns
     * 10102 before the engine is touched. Only engine results 0 and 4 mark the solution
     * initialized, but the SceneManager is created either way and reads its file synchronously.
     */
    public int init(String resPath, String appId, final TvwAidlListener listener) {
        Logger.log("TvwSolution", "initTvw");
        this.callback = listener;
        if (resPath != null)
            resPath = resPath.replaceFirst("/$", "");
        if (TextUtils.isEmpty(resPath))
            return 10102;

        this.resourcePath = resPath;
        int ret = engine.initEngine(keywordsKey, resourcePath, appId, this);
        if (ret == 0 || ret == 4) {
            this.initialized = true;
        }
        sceneManager = new SceneManager(resPath, this);
        return ret;
    }


    /**
     * The scene id is recorded as current only after the engine accepts the session, and the
     * session tag is the counter, not the scene id. state is reset even when the start fails.
     */
    public int startTvw(final int sceneId) {
        int ret = 0;
        if (!initialized) {
            return 10111;
        }
        Logger.log("TvwSolution", "startTvw");
        currentSceneId = nextSceneId();
        RecognizeParams params = new RecognizeParams(0, keywordsKey, String.valueOf(currentSceneId));
        ret = engine.startSession(keywordsKey, "keywords", true, params);
        if (ret == 0) {
            ret = sceneManager.setCurrentScene(sceneId);
        }
        state = 0;
        return ret;
    }

    /**
     * Only mvwData is appended, and audio is dropped with result 0 while state is 2.
     */
    public int writeAudio(byte[] mvwData, byte[] tvwData, int len) {
        if (!initialized) {
            Logger.log("TvwSolution", "appendAudioData !isInit");
            return 10111;
        }
        int ret = 0;

        if (state != 2) {
            state = 1;
            ret = engine.appendAudio(keywordsKey, mvwData, len, false);
        } else {
            Logger.log("TvwSolution", "识别已经处于解码过程中，不需要继续接受语音流");
        }
        return ret;
    }

    public int setThreshold(int sceneId, int keyWordId, int threshold) {
        if (!initialized) {
            return 10111;
        }
        Logger.log("TvwSolution", "setThreshold");
        int ret = sceneManager.setThreshold(sceneId, keyWordId, threshold);
        return ret;
    }

    /**
     * Only flips state, so further writeAudio calls are ignored until the next startTvw.
     */
    public int finishAudio() {
        if (!initialized)
            return 10111;
        state = 2;
        return 0;
    }

    /**
     * Clears the shared instance so the next getInstance builds a new one.
     */
    public int release() {
        if (!initialized)
            return 10111;
        Logger.log("TvwSolution", "release mvw");
        if (instance != null) {
            synchronized (SpeechSolution.class) {
                if (instance != null) {
                    instance = null;
                }
            }
        }
        return 0;
    }

    public int setMvwKeyWords(int sceneId, String list) {
        if (!initialized)
            return 10111;
        Logger.log("TvwSolution", "setMvwKeyWords");
        int ret = sceneManager.setMvwKeyWords(sceneId, list);
        return ret;
    }

    public int setTvwCoverKeyWords(int sceneId, String list) {
        if (!initialized)
            return 10111;
        Logger.log("TvwSolution", "setTvwCoverKeyWords");
        int ret = sceneManager.setTvwCoverKeyWords(sceneId, list);
        return ret;
    }

    public int setTvwDefaultKeyWords(int sceneId) {
        if (!initialized)
            return 10111;
        Logger.log("TvwSolution", "setTvwDefaultKeyWords");
        int ret = sceneManager.setDefaultKeyWords(sceneId);
        return ret;
    }

    public int setParam(String key, String value) {
        if (!initialized)
            return 10111;
        Logger.log("TvwSolution", "setParam");
        return 0;
    }

    public String getSceneContent(int sceneId) {
        if (!initialized)
            return "";
        Logger.log("TvwSolution", "getSceneContent");
        return sceneManager.getSceneContent(sceneId);
    }


    @Override
    public void onStart(RecognizeParams params) {
    }

    @Override
    public void onError(int errorCode, RecognizeParams params) {

        // Calls startTvw at most 3 times, stopping as soon as it returns 0.
        int attempts = 0;
        while (attempts < 3 && (startTvw(sceneManager.getCurrentScene()) != 0)) {
            attempts++;
        }
    }

    @Override
    public void onCommand(int tag, String scene, String data, RecognizeParams params) {
        // Any other tag is ignored.
        if (tag == 5007) {
            Logger.log("TvwSolution", "静音超时,需要重新启动");
            startTvw(sceneManager.getCurrentScene());
        }
    }

    /**
     * On a match, clearing currentSceneId makes any later results from the finished session fail
     * matchesSession. startTvw then assigns the next counter value; for example, session 7
     * matches, the id goes to -1 and the new session is 8.
     */
    @Override
    public void onPartialResult(String tag, OfflineVoiceManager.OfflineResult result, RecognizeParams recognizeParams) {
        if (result != null) {
            Logger.log("TvwSolution", "onTsrReturnStream, " + result.text + "__siltim = " + result.silenceTime);
            if (matchesSession(recognizeParams)) {
                if (result != null) {
                    if (!TextUtils.isEmpty(result.text)) {
                        final SceneManager.MatchResult matchResult = sceneManager.findMatch(result.text);
                        if (matchResult != null) {
                            Logger.log("TvwSolution", "免唤醒成功");
                            state = 2;
                            currentSceneId = -1;
                            notifyResult(matchResult.sceneId, matchResult.keyWord.getKeyWordId(), matchResult.keyWord.toString());
                            startTvw(sceneManager.getCurrentScene());
                        }
                    }
                }
            }
        }

    }

    @Override
    public void onFinalResult(String tag, OfflineVoiceManager.OfflineResult result, RecognizeParams recognizeParams) {
        if (result != null) {
            Logger.log("TvwSolution", "onTsrReturnResult, " + result.text);
            if (matchesSession(recognizeParams)) {
                if (result != null) {
                    if (!TextUtils.isEmpty(result.text)) {
                        final SceneManager.MatchResult matchResult = sceneManager.findMatch(result.text);
                        if (matchResult != null) {
                            Logger.log("TvwSolution", "免唤醒成功");
                            notifyResult(matchResult.sceneId, matchResult.keyWord.getKeyWordId(), matchResult.keyWord.toString());
                        }
                    }
                }
            }
        }
        // Runs even when the result is null or belongs to an older session, so each final result
        // starts a new session.
        startTvw(sceneManager.getCurrentScene());
    }

    /**
     * On the "KeywordsChange" thread the steps run in order: create the dictionary, set the
     * keywords, then commit through saveScene or roll back through putScene. Status 20001 reports
     * failure and 20000 success, and both are sent only when needNotify is set.
     */
    @Override
    public void onKeyWordsChanged(final int sceneId, final List<String> keyWords, final SceneManager.Scene scene, final SceneManager.Scene oldScene, final boolean needNotify) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int ret = engine.createDict();
                if (ret != 0) {
                    notifyError(20001L, "初始化免唤醒配置出现问题");
                    return;
                }
                // a placeholder keyword keeps the dictionary from being empty
                boolean removeEmpty = keyWords.size() == 0;
                if (removeEmpty) {
                    keyWords.add("1234");
                }
                UserInfo newList = new UserInfo(keyWords);
                if (newList != null) {
                    ret = engine.setKeywords(newList);
                }
                if (removeEmpty) {
                    // The placeholder is removed before saveScene, so the stored keyword list
                    // stays empty.
                    keyWords.clear();
                }
                if (ret != 0) {
                    sceneManager.putScene(sceneId, oldScene);
                    if (needNotify)
                        notifyError(20001L, "设置动态唤醒词失败");
                    return;
                } else {
                    sceneManager.saveScene(sceneId, keyWords, scene);
                    if (needNotify)
                        notifyError(20000L, "设置动态唤醒词成功");
                }
            }
        }, "KeywordsChange").start();
    }

    /**
     * Also carries the success status 20000, not only errors.
     */
    public void notifyError(long errorCode, String error) {
        if (callback != null) {
            callback.onStatus(errorCode, error);
        }
    }

    /**
     * Pushes the list on an unnamed thread; the updateDict result is not checked.
     */
    void syncKeyWords(final List<String> keyWords) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                UserInfo newList = new UserInfo(keyWords);
                engine.updateDict(newList, "keywords");
            }
        }).start();
    }

    private void notifyResult(int sceneId, int keywordId, String keyword) {
        if (callback != null) {
            callback.onResult(sceneId, keywordId, 500, keyword);
        }
    }

    /**
     * static synchronized makes the increment atomic across callback and caller threads.
     */
    public static synchronized int nextSceneId() {
        return ++sceneCounter;
    }

    /**
     * sessionId must be the numeric string set in startTvw; null params never match.
     */
    private boolean matchesSession(RecognizeParams recognizeParams) {
        if (recognizeParams != null) {
            int sceneId = Integer.parseInt(recognizeParams.sessionId);
            if (sceneId == currentSceneId) {
                return true;
            }
        }
        return false;
    }
}
