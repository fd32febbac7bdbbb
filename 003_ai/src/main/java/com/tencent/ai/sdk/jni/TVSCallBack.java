/*
 * Receives native engine callbacks and delivers them to Java listeners on two background threads.
 * Guid report results are handled at once on the calling thread, and every other command is
 * wrapped in a MsgData and queued to the online or offline handler, chosen by which interface
 * recognizes the command. Each handler thread then runs handleCallback, which picks a listener
 * from the shared mListener map by command group and calls it synchronously. addCallback and
 * removeCallback change that map under a lock, since both handler threads read it at the same
 * time.
 */
package com.tencent.ai.sdk.jni;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.Keep;
import android.util.SparseArray;

import com.tencent.ai.account.AccountManager;
import com.tencent.ai.sdk.atw.AtwSolution;
import com.tencent.ai.sdk.tr.OfflineVoiceManager;
import com.tencent.ai.sdk.tr.TrSolution;
import com.tencent.ai.sdk.tts.offline.TtsOfflineSolution;
import com.tencent.ai.sdk.tts.online.OnlineTtsSolution;
import com.tencent.ai.sdk.utils.LogUtils;

/**
 * @Desc tvs call back from C to java
 */
public class TVSCallBack implements Handler.Callback {

    public static final String TAG = "TVSCallBack";

    /**
     * One native callback, handed to listeners as Message.obj; extra is its only non-final field.
     */
    public static class MsgData {
        public final int cmd;
        public final String result;
        public final String key;
        public byte[] extra;

        public MsgData(final int command, final String information, final String info_key,
                       final byte[] addition) {
            cmd = command;
            result = information;
            key = info_key;
            extra = addition;
        }
    }

    /**
     * One listener per command group, keyed by an int that handleCallback derives from class
     * hashes; guarded by its own monitor because callers of addCallback and removeCallback write
     * it while both handler threads read it.
     */
    private final SparseArray<Handler.Callback> mListener = new SparseArray<>();

    private Handler mONHandler = null;
    private Handler mOFFHandler = null;

    /**
     * Two looper threads deliver online and offline results independently, so a slow offline
     * listener does not hold up online messages, while each queue keeps its arrival order.
     */
    public TVSCallBack() {
        super();
        HandlerThread mONHandlerThread = new HandlerThread("online_callback");
        mONHandlerThread.start();
        mONHandler = new Handler(mONHandlerThread.getLooper(), this);

        HandlerThread mOFFHandlerThread = new HandlerThread("offline_callback");
        mOFFHandlerThread.start();
        mOFFHandler = new Handler(mOFFHandlerThread.getLooper(), this);
    }

    /**
     * Kept through shrinking because native code finds it by name; a call without payload becomes
     * the full form with a null array and length 0.
     */
    @Keep
    int onCallBack(final int command, final String information, final String info_key) {
        return onCallBack(command, information, info_key, null, 0);
    }

    /**
     * Integer keys are turned into text, so key 42 reaches listeners as "42".
     */
    @Keep
    int onCallBack(final int command, final String information, final int info_key,
                   final byte[] addition, final int extraLen) {
        return onCallBack(command, information, String.valueOf(info_key), addition, extraLen);
    }

    /**
     * Runs on whatever thread native code calls from, so it only logs and enqueues; extraLen
     * appears only in the log line, and listeners see the array itself.
     */
    @Keep
    int onCallBack(final int command, final String information, final String info_key,
                   final byte[] addition, final int extraLen) {
        LogUtils.d(TAG, "onCallBack, cmd is extraLen:" + (addition == null ? 0 : addition.length) + "_"
                + extraLen + " cmd:" + command + "__key is " + info_key + "__result is " + information);
        if (onReportGuid(command)) {
            return 0;
        }
        // Wakeup, online voice, online semantic and online TTS commands go to the online queue;
        // every other command, unknown ones included, goes to the offline queue, where
        // handleCallback drops it if no group matches.
        if (WakeupInterface.cmd(command) || VoiceOnlineInterface.cmd(command)
                || SemanticOnlineInterface.cmd(command) || TtsOnlineInterface.cmd(command)) {
            LogUtils.d("NATIVE_RETURN", "onCallBack, online is true__result is " + information);
            mONHandler.obtainMessage(0,
                    new MsgData(command, information, info_key, addition)).sendToTarget();
        } else {
            LogUtils.d("NATIVE_RETURN", "onCallBack, online is false__result is " + information);
            mOFFHandler.obtainMessage(0,
                    new MsgData(command, information, info_key, addition)).sendToTarget();
        }
        return 0;
    }

    public void addCallback(final int typeName, final Handler.Callback callback) {
        synchronized (mListener) {
            mListener.put(typeName, callback);
        }
    }

    public void removeCallback(final int typeName) {
        synchronized (mListener) {
            mListener.remove(typeName);
        }
    }

    /**
     * Reads the listener under the map's lock but calls it outside the lock, on the current
     * handler thread; groups are tried in order, so a command matching several predicates goes to
     * the first.
     */
    private void handleCallback(final MsgData msgData) {
        Handler.Callback callback = null;
        if (msgData != null) {
            if (WakeupInterface.cmd(msgData.cmd)) {
                synchronized (mListener) {
                    callback = mListener.get(AtwSolution.class.getName().hashCode());
                }
            } else if (VoiceOfflineInterface.cmd(msgData.cmd)) {
                if (VoiceOfflineInterface.cmd(msgData.cmd)) {
                    LogUtils.d("JNI_CALLBACK", "cmd = " + msgData.cmd);
                }
                synchronized (mListener) {
                    callback = mListener.get(OfflineVoiceManager.class.getName().hashCode());
                }
            } else if (VoiceOnlineInterface.cmd(msgData.cmd) || SemanticOnlineInterface.cmd(msgData.cmd)
                    || SemanticOfflineInterface.cmd(msgData.cmd)) {
                synchronized (mListener) {
                    callback = mListener.get(TrSolution.class.getName().hashCode());
                }
            } else if (TtsOnlineInterface.cmd(msgData.cmd)) {
                synchronized (mListener) {
                    callback = mListener.get(OnlineTtsSolution.class.getName().hashCode());
                }
            } else if (TTSOfflineInterface.cmd(msgData.cmd)) {
                synchronized (mListener) {
                    callback = mListener.get(TtsOfflineSolution.class.hashCode());
                }
            }

            // A command with no matching group or no registered listener is dropped without
            // notice.
            if (callback != null) {
                Message msg = new Message();
                // marks a message carrying native callback data
                msg.what = -999;
                msg.obj = msgData;
                callback.handleMessage(msg);
            }
        }
    }

    /**
     * handle the result of the guid report
     * @param cmd cmd returned by native
     * @return true if the cmd was a guid report result
     */
    private boolean onReportGuid(final int cmd) {
        // Guid report results are not queued: the account manager is told directly and the command
        // never reaches a listener.
        if (cmd == 8000) {
            AccountManager.getInstance().onReportSuccess();
            return true;
        } else if (cmd == 8001) {
            AccountManager.getInstance().onReportFailed();
            return true;
        }
        return false;
    }

    /**
     * Runs on either handler thread; returning true tells the Handler the message is fully
     * handled.
     */
    @Override
    public boolean handleMessage(final Message mesg) {
        handleCallback((MsgData) mesg.obj);
        return true;
    }
}
