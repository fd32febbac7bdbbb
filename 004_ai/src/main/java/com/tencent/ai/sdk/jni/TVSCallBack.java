/*
 * Receives native SDK callbacks and hands them to listeners registered by int key. onCallBack
 * handles account relation reports at once. It wraps every other result in a MsgData and posts it
 * to one of two handler threads: the online codes go to one thread and everything else to the
 * other. Each thread calls handleMessage, which picks listeners by command family and calls them
 * synchronously. Listeners can therefore run on either thread, and those reached from different
 * threads can run at the same time.
 */
package com.tencent.ai.sdk.jni;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.SparseArray;

import com.tencent.ai.account.AccountManager;
import com.tencent.ai.sdk.atw.MvwSolution;
import com.tencent.ai.sdk.oneshot.OneShotController;
import com.tencent.ai.sdk.tr.TrSolution;
import com.tencent.ai.sdk.tsr.OfflineVoiceManager;
import com.tencent.ai.sdk.tsr.SpeechSolution;
import com.tencent.ai.sdk.tts.offline.OfflineSolution;
import com.tencent.ai.sdk.tts.offline.TtsOfflineSolution;
import com.tencent.ai.sdk.tts.online.OnlineTtsSolution;
import com.tencent.ai.sdk.utils.Logger;

public class TVSCallBack implements Handler.Callback {
    public final static String TAG = "TVSCallBack";

    /**
     * Guarded by synchronizing on the map itself, both for registration and during routing.
     */
    private final SparseArray<Handler.Callback> mListener = new SparseArray<>();
    private Handler mONHandler = null;
    private Handler mOFFHandler = null;

    public TVSCallBack() {
        HandlerThread thread = new HandlerThread("online_callback");
        thread.start();
        // Both handlers use this object as their callback, and both loopers start in the
        // constructor, so messages can be posted as soon as an instance exists.
        mONHandler = new Handler(thread.getLooper(), this);

        HandlerThread thread2 = new HandlerThread("offline_callback");
        thread2.start();
        mOFFHandler = new Handler(thread2.getLooper(), this);
    }

    /**
     * extra is not final and is null when the three-argument onCallBack is used; key carries
     * userData as a string.
     */
    public static class MsgData {
        public byte[] extra;
        public final int cmd;
        public final String result;
        public final String key;

        public MsgData(int cmd, String result, String key, byte[] extra) {
            this.cmd = cmd;
            this.result = result;
            this.key = key;
            this.extra = extra;
        }
    }

    // jni call
    int onCallBack(int callbackCmd, String result, String userData) {
        // Forwards with no extra bytes and a length of 0.
        return onCallBack(callbackCmd, result, userData, null, 0);
    }

    int onCallBack(int callbackCmd, String result, int userData, byte[] extra, int extraLen) {
        // Converts an int userData to a string, for example 42 becomes "42", so every MsgData key
        // is a String.
        return onCallBack(callbackCmd, result, String.valueOf(userData), extra, extraLen);
    }

    int onCallBack(int callbackCmd, String result, String userData, byte[] extra, int extraLen) {
        Logger.debug(TAG,"onCallBack, cmd is extraLen:" + (extra == null ? 0 : extra.length) + "_" + extraLen + " cmd:" + callbackCmd
                +",__key is " + userData + ",__result is " + result);
        // Account relation reports (8000 and 8001) go straight to AccountManager on the calling
        // thread and are not queued.
        if (onReportGuid(callbackCmd)) {
            return 0;
        } else {
            if (WakeupInterface.cmd(callbackCmd) || VoiceOnlineInterface.cmd(callbackCmd)
                    || SemanticOnlineInterface.cmd(callbackCmd) || TtsOnlineInterface.cmd(callbackCmd)
                    || OneShotInterface.cmd(callbackCmd)) {
                Logger.debug("NATIVE_RETURN", "onCallBack, online is true__result is " + result);
                mONHandler.obtainMessage(0, new MsgData(callbackCmd, result, userData, extra)).sendToTarget();
            } else {
                Logger.debug("NATIVE_RETURN", "onCallBack, online is false__result is " + result);
                mOFFHandler.obtainMessage(0, new MsgData(callbackCmd, result, userData, extra)).sendToTarget();
            }
            // Returns 0 whether or not a listener exists; delivery happens later on the handler
            // thread.
            return 0;
        }
    }

    public void addCallback(int key, Handler.Callback cb) {
        synchronized (mListener) {
            mListener.put(key, cb);
        }
    }

    public void removeCallback(int key) {
        synchronized (mListener) {
            mListener.remove(key);
        }
    }

    /**
     * Routes by the first matching command family. For wakeup, online voice or semantic, and
     * online TTS codes, the OneShotController listener runs first, under the map lock. Any
     * dispatch target then runs, also under the lock. The family's main listener runs last, after
     * the lock is released.
     */
    private void handleCallback(MsgData msgData) {
        Handler.Callback handler = null;

        if (msgData != null) {
            if (WakeupInterface.cmd(msgData.cmd)) { // 唤醒
                synchronized (mListener) {
                    handler = mListener.get(OneShotController.class.getName().hashCode()); // 先发给oneshot
                    if (handler != null) {
                        Message msg = new Message();
                        msg.what = CommonInterface.AISDK_CALLBACK_MSGID;
                        msg.obj = msgData;
                        handler.handleMessage(msg);
                    }
                    handler = mListener.get(MvwSolution.class.getName().hashCode());
                }
            } else if (VoiceOfflineInterface.cmd(msgData.cmd)) {
                Logger.debug("JNI_CALLBACK", "cmd = " + msgData.cmd);
                synchronized (mListener) {
                    handler = mListener.get(OfflineVoiceManager.class.getName().hashCode());
                    // These are two different classes: the main listener key uses
                    // tsr.OfflineVoiceManager and the dispatch key uses tr.OfflineVoiceManager, so
                    // both listeners receive the message.
                    dispatch(com.tencent.ai.sdk.tr.OfflineVoiceManager.class.getName().hashCode(), msgData);
                }
            } else if (VoiceOnlineInterface.cmd(msgData.cmd) || SemanticOnlineInterface.cmd(msgData.cmd)
                    || SemanticOfflineInterface.cmd(msgData.cmd)) {
                synchronized (mListener) {
                    handler = mListener.get(OneShotController.class.getName().hashCode()); // 先发给oneshot
                    if (handler != null) {
                        Message msg = new Message();
                        msg.what = CommonInterface.AISDK_CALLBACK_MSGID;
                        msg.obj = msgData;
                        handler.handleMessage(msg);
                    }
                    handler = mListener.get(SpeechSolution.class.getName().hashCode());
                    dispatch(TrSolution.class.getName().hashCode(), msgData);
                }
            } else if (TtsOnlineInterface.cmd(msgData.cmd)) {
                synchronized (mListener) {
                    handler = mListener.get(OneShotController.class.getName().hashCode()); // 先发给oneshot
                    if (handler != null) {
                        Message msg = new Message();
                        msg.what = CommonInterface.AISDK_CALLBACK_MSGID;
                        msg.obj = msgData;
                        handler.handleMessage(msg);
                    }
                    handler = mListener.get(OnlineTtsSolution.class.getName().hashCode());
                }
            } else if (TTSOfflineInterface.cmd(msgData.cmd)) {
                synchronized (mListener) {
                    // Keys in this branch are Class.hashCode() values, not class-name hashes as in
                    // the other branches, so a registrant must add its callback with the same
                    // value.
                    handler = mListener.get(OfflineSolution.class.hashCode());
                    dispatch(TtsOfflineSolution.class.hashCode(), msgData);
                }
            } else if (OneShotInterface.cmd(msgData.cmd)) {
                synchronized (mListener) {
                    handler = mListener.get(OneShotController.class.getName().hashCode());
                }
            }

            // Runs outside the map lock, so a slow main listener does not hold up addCallback,
            // removeCallback or routing on the other thread.
            if (handler != null) {
                Message msg = new Message();
                msg.what = CommonInterface.AISDK_CALLBACK_MSGID;
                msg.obj = msgData;
                handler.handleMessage(msg);
            }
        }
    }

    /**
     * Hands the message to the line-A solution (tr.TrSolution, tr.OfflineVoiceManager,
     * tts.offline.TtsOfflineSolution) registered under key, if there is one. Called under the map
     * lock, like the line-B listeners.
     */
    private void dispatch(int key, MsgData msgData) {
        Handler.Callback cb = mListener.get(key);
        if (cb != null) {
            Message msg = new Message();
            msg.what = CommonInterface.AISDK_CALLBACK_MSGID;
            msg.obj = msgData;
            cb.handleMessage(msg);
        }
    }

    /**
     * Returning true means the code was consumed here. 8002 is not handled and goes on to be
     * posted to a handler thread.
     */
    private boolean onReportGuid(int callbackCmd) {
        if (callbackCmd == AccountInterface.AISDK_CMD_ACCOUNT_REPORT_RELATION_SUCCESS) {
            AccountManager.getInstance().onReportSuccess();
            return true;
        }
        else if (callbackCmd == AccountInterface.AISDK_CMD_ACCOUNT_REPORT_RELATION_FAIL) {
            AccountManager.getInstance().onReportFailed();
            return true;
        }
        return false;
    }

    @Override
    public boolean handleMessage(Message msg) {
        handleCallback((MsgData) msg.obj);
        return true;
    }
}
