/*
 * Spots wake words without a separate wake engine. Audio goes to the shared offline TSR client
 * under the "keywords" hash, and each streamed or final transcript is checked against the wake
 * words held by a TvwEngine. A match is reported to the TvwListener. initTvw must succeed first;
 * until then the other public methods return 10111. Each start2 call tags the TSR session with a
 * fresh id so that results from older sessions are dropped, and recognition restarts after every
 * final result, after a streamed match and after error code 5007.
 */
package com.tencent.ai.sdk.tvw;

import android.text.TextUtils;

import com.tencent.ai.sdk.jni.UserInfo;
import com.tencent.ai.sdk.common.ControlMessage;
import com.tencent.ai.sdk.tr.SemanticOfflineListenerKey;
import com.tencent.ai.sdk.tr.TsrCallback;
import com.tencent.ai.sdk.tr.VoiceOfflineListenerKey;
import com.tencent.ai.sdk.utils.AiLog;

import java.util.List;

/**
 * 免唤醒方案的实现类，基于TSR识别结果匹配唤醒词。
 */
class TvwSolution implements TsrCallback, TvwEngine.KeywordsChangeListener {
  private static TvwSolution instance;
  private TvwEngine tvwEngine;
  private int state = 0; // 识别状态：0 已启动，1 正在输入音频，2 已完成
  private TvwListener listener;
  private static final int keywordsHash = "keywords".hashCode();
  private String modelPath;
  /**
   * Id of the session most recently started by start2. It is set to -1 after a streamed match, so
   * results still carrying the old id fail isCurrentSession.
   */
  private int sessionId;
  private static int sessionCounter = 0;
  private int retryCount = 0; // TSR异常重试次数 ，仅用于“静音超时时，要求内部尝试3次重启”的情形
  private boolean initialized = false;
  private VoiceOfflineListenerKey tsrClient;

  /**
   * Ids are shared by all instances, start at 1 and rise by one per call. The method is
   * synchronized so concurrent start2 calls never receive the same id.
   */
  public static synchronized int nextSessionId() {
    sessionCounter++;
    return sessionCounter;
  }

  public static TvwSolution getInstance() {
    if (instance == null) {
      synchronized (TvwSolution.class) {
        if (instance == null) {
          instance = new TvwSolution();
        }
      }
    }
    return instance;
  }

  public TvwSolution() {
    tsrClient = VoiceOfflineListenerKey.getInstance();
  }

  /**
   * 初始化唤醒
   *
   * @param tvwPath 唤醒资源路径
   * @param l 唤醒识别回调
   * @return 错误码
   */
  public int initTvw(String tvwPath, TvwListener l) {
    AiLog.debug("TvwSolution", "initTvw");

    // The listener is replaced before any check, so even a failing init changes where status and
    // wake-up events go.
    this.listener = l;
    // Only one trailing slash is removed, e.g. "/sdcard/tvw/" becomes "/sdcard/tvw". A path of
    // just "/" becomes empty and is rejected below.
    if (tvwPath != null) {
      tvwPath = tvwPath.replaceFirst("/$", "");
    }

    if (TextUtils.isEmpty(tvwPath)) {
      // 10102 is the value of ISSErrors.ISS_ERROR_FILE_NOT_FOUND.
      return 10102;
    }
    this.modelPath = tvwPath;

    int ret = tsrClient.init(keywordsHash, this.modelPath, this);
    // Both 0 and 4 from the TSR client count as a usable init. Any other code leaves the object
    // uninitialized and is still returned to the caller.
    if (ret == 0 || ret == 4) {
      this.initialized = true;
    }

    // The engine is built even when TSR init failed. It receives this object as its
    // KeywordsChangeListener, so later keyword edits arrive in onKeywordsChange.
    this.tvwEngine = new TvwEngine(tvwPath, this);

    return ret;
  }

  /**
   * 启动唤醒识别
   *
   * @param sceneId 唤醒场景
   * @return 错误码
   */
  public int start2(int sceneId) {
    if (!this.initialized) {
      return 10111;
    }
    AiLog.debug("TvwSolution", "startTvw");

    // A new id is taken before the TSR start, so results tagged for the previous session no longer
    // match.
    sessionId = nextSessionId();

    int ret =
        tsrClient.start(
            keywordsHash, "keywords", true, new ControlMessage(0, keywordsHash,
                String.valueOf(sessionId)));
    if (ret == 0) {
      ret = tvwEngine.start(sceneId);
    }

    // Reset even when the start fails; onStartFailed restores its own count after each attempt.
    retryCount = 0;

    // Returning to state 0 lets feedAudio pass audio again after finishAudio or a match had set
    // the state to 2.
    state = 0;
    return ret;
  }

  // 输入音频
  public int feedAudio(byte[] audioSlice, byte[] reserved, int length) {
    if (!this.initialized) {
      AiLog.debug("TvwSolution", "appendAudioData !isInit");
      return 10111;
    }

    int ret = 0;
    if (state != 2) {
      state = 1;
      ret = tsrClient.appendAudioData(keywordsHash, audioSlice, length, false);
    } else {
      AiLog.debug("TvwSolution", "识别已经处于解码过程中，不需要继续接受语音流");
    }

    return ret;
  }

  /**
   * 设置唤醒阈值
   *
   * @param wakeUpId 唤醒场景
   * @param type 阈值属性
   * @param value 设置的值
   * @return 错误码
   */
  public int setThreshold(int wakeUpId, int type, int value) {
    if (!this.initialized) {
      return 10111;
    }

    AiLog.debug("TvwSolution", "setThreshold");

    return tvwEngine.setThreshold(wakeUpId, type, value);
  }

  // 结束音频输入
  public int finishAudio() {
    if (!this.initialized) {
      return 10111;
    }
    state = 2;
    return 0;
  }

  // 释放单例实例
  public int release() {
    if (!this.initialized) {
      return 10111;
    }
    AiLog.debug("TvwSolution", "release mvw");
    // Only the singleton reference is cleared. This object keeps its TSR client and its
    // initialized flag, so callers that still hold it can go on using it.
    if (instance != null) {
      synchronized (SemanticOfflineListenerKey.class) {
        if (instance != null) {
          instance = null;
        }
      }
    }
    return 0;
  }

  /**
   * 设置唤醒词
   *
   * @param wakeUpId 唤醒Id
   * @param keywords 动态设置的唤醒词
   * @return 错误码
   */
  public int setMvwKeyWords(int wakeUpId, String keywords) {
    if (!this.initialized) {
      return 10111;
    }

    AiLog.debug("TvwSolution", "setMvwKeyWords");

    return tvwEngine.setMvwKeyWords(wakeUpId, keywords);
  }

  /**
   * 修改默认唤醒词
   *
   * @param wakeUpId 唤醒Id
   * @param keywords 新的唤醒词
   * @return 错误码
   */
  public int setTvwCoverKeyWords(int wakeUpId, String keywords) {
    if (!this.initialized) {
      return 10111;
    }

    AiLog.debug("TvwSolution", "setTvwCoverKeyWords");

    return tvwEngine.setTvwCoverKeyWords(wakeUpId, keywords);
  }

  /**
   * 恢复唤醒词为默认唤醒词；
   *
   * @param wakeUpId 唤醒Id
   * @return 错误码
   */
  public int setTvwDefaultKeyWords(int wakeUpId) {
    if (!this.initialized) {
      return 10111;
    }

    AiLog.debug("TvwSolution", "setTvwDefaultKeyWords");

    return tvwEngine.setTvwDefaultKeyWords(wakeUpId);
  }

  // 该接口未实现，直接返回成功
  public int setParam(String type, String value) {
    if (!this.initialized) {
      return 10111;
    }

    AiLog.debug("TvwSolution", "setParam");

    return 0;
  }

  /**
   * 获取唤醒场景关联的内容
   */
  public String getSceneContent(int mvwsceneId) {
    if (!this.initialized) {
      return "";
    }

    AiLog.debug("TvwSolution", "getSceneContent");

    return tvwEngine.getSceneContent(mvwsceneId);
  }

  /** 以下是继承自TsrCallback接口的回调函数 */
  // 1.控制相关回调
  @Override
  public void onStartSuccess(ControlMessage msg) {
    // keywords启动成功
    retryCount = 0;
  }

  @Override
  public void onStartFailed(int code, ControlMessage msg) {
    // keywords启动失败，此时可以尝试重新启动识别步骤。推荐重试3次；
    int attempts = 0;
    int retries = retryCount;
    // retryCount is kept across start2, which resets it, so all failure callbacks share a budget
    // of three restarts.
    while (retryCount < 3 && attempts < 3) {
      attempts++;
      retries++;
      retryCount = retries;
      // A failed start here may lead to another onStartFailed callback, which continues from the
      // same retryCount.
      int ret = this.start2(tvwEngine.getSceneId());
      // Example: entering with retryCount 0, the first pass sets it to 1, start2 resets it to 0
      // and this line restores 1. After three failed passes the count is 3 and no further restart
      // is tried. If start2 fails its init check, it returns 10111 without resetting the count.
      retryCount = Math.max(retryCount, retries);
      if (ret == 0) {
        break;
      }
    }
  }

  @Override
  public void onError(int code, String hash, String error, ControlMessage msg) {
    // TSR异常回调，静音超时时重新启动识别
    if (5007 == code) {
      AiLog.debug("TvwSolution", "静音超时,需要重新启动");
      this.start2(tvwEngine.getSceneId());
    }
  }

  // 回调接口，接收tsr的流式识别结果
  @Override
  public void onTsrReturnStream(String tag, VoiceOfflineListenerKey.Result result, ControlMessage msg) {
    if (result == null) {
      return;
    }

    AiLog.debug("TvwSolution", "onTsrReturnStream, " + result.text + "__siltim = " + result.silentTime);

    if (!isCurrentSession(msg)) {
      return;
    }

    if (result == null || TextUtils.isEmpty(result.text)) {
      return;
    }

    TvwEngine.WakeUpResult tvwResut = tvwEngine.matchKeyword(result.text);
    if (tvwResut != null) {
      AiLog.debug("TvwSolution", "免唤醒成功");
      // State 2 stops feedAudio from passing more audio, and the -1 id discards further results of
      // this session until start2 below opens a new one.
      state = 2;
      sessionId = -1;
      notifyResult(tvwResut.scene, tvwResut.keyword.getType(), tvwResut.keyword.toString());

      this.start2(tvwEngine.getSceneId());
    }
  }

  /**
   * Compares the integer in msg.extraMsg with the current id; start2 builds each ControlMessage
   * with that id as a decimal string. A null message never matches, and a non-numeric extraMsg
   * makes Integer.parseInt throw NumberFormatException.
   */
  private boolean isCurrentSession(ControlMessage msg) {
    return msg != null && Integer.parseInt(msg.extraMsg) == this.sessionId;
  }

  // 回调接口，接收tsr的识别结果
  @Override
  public void onTsrReturnResult(String tag, VoiceOfflineListenerKey.Result result, ControlMessage msg) {
    if (result != null) {
      AiLog.debug("TvwSolution", "onTsrReturnResult, " + result.text);
      if (isCurrentSession(msg) && result != null && !TextUtils.isEmpty(result.text)) {
        TvwEngine.WakeUpResult tvwResut = tvwEngine.matchKeyword(result.text);
        if (tvwResut != null) {
          AiLog.debug("TvwSolution", "免唤醒成功");
          notifyResult(tvwResut.scene, tvwResut.keyword.getType(), tvwResut.keyword.toString());
        }
      }
    }

    // Recognition restarts after every final result, whether it matched or not, and even when
    // result is null.
    this.start2(tvwEngine.getSceneId());
  }

  /**
   * 设置唤醒词（更新TSR配置）
   *
   * @param wakeUpId ：唤醒场景
   * @param wakeUpWords ：唤醒词
   * @param onLocalSuc : 本地更新成功的回调
   * @param onLocalFail ： 本地更新失败的回调
   * @param onReportErr : 是否通过监听器上报设置结果
   */
  @Override
  public void onKeywordsChange(final int wakeUpId, final List<String> wakeUpWords,
      final TvwEngine.KeywordsCallback onLocalSuc,
      final TvwEngine.KeywordsCallback onLocalFail, final boolean onReportErr) {

    // The TSR configuration runs on a new thread named KeywordsChange, so the callbacks and status
    // reports happen off the caller's thread.
    new Thread(new Runnable() {
      @Override
      public void run() {
        int ret = tsrClient.initKeywordsConfig();

        // If the config cannot be initialized, neither local callback runs, and the 20001 status
        // is sent whatever onReportErr says.
        if (ret != 0) {
          reportError(20001L, "初始化免唤醒配置出现问题");
          return;
        }

        // An empty list gets one placeholder entry for UserInfo and is emptied again afterwards.
        // The list passed in must therefore be mutable, and it is empty again when onKeywordsSet
        // receives it.
        boolean isDefault = wakeUpWords.size() == 0;

        if (isDefault) {
          wakeUpWords.add("1234");
        }

        UserInfo userInfo = new UserInfo(wakeUpWords);
        if (userInfo != null) {
          ret = tsrClient.setUserInfo(userInfo);
        }

        if (isDefault) {
          wakeUpWords.clear();
        }

        if (ret != 0) {
          tvwEngine.onKeywordsSetFailed(wakeUpId, onLocalFail);
          if (onReportErr) {
            reportError(20001L, "设置动态唤醒词失败");
          }
        } else {
          tvwEngine.onKeywordsSet(wakeUpId, wakeUpWords, onLocalSuc);
          if (onReportErr) {
            reportError(20000L, "设置动态唤醒词成功");
          }
        }
      }
    }, "KeywordsChange").start();
  }

  /** 通过TVW回调接口上报状态码和信息 */
  public void reportError(long errorCode, String errorMsg) {
    if (listener != null) {
      listener.onStatus(errorCode, errorMsg);
    }
  }

  /**
   * The third argument to onWakeUp is always 500.
   */
  private void notifyResult(int scene, int type, String data) {
    if (listener != null) {
      listener.onWakeUp(scene, type, 500, data);
    }
  }
}
