/*
 * Receives callbacks from native code, moves them onto one of two background looper threads
 * (online or offline) and hands each to the listener registered for its command family. Native
 * code calls an onCallBack overload, and the main overload filters out account-report codes, wraps
 * the rest in MsgData and posts it to the chosen handler. Each handler delivers back to
 * handleMessage on its own thread, which calls handleCallback to find a listener in mListener and
 * pass it a Message whose what is -999. Other threads may add or remove listeners under the
 * mListener lock.
 */
package com.tencent.ai.sdk.jni;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.SparseArray;

import com.tencent.ai.account.AccountManager;
import com.tencent.ai.sdk.atw.WakeupSolution;
import com.tencent.ai.sdk.solution.OneShotListenerKey;
import com.tencent.ai.sdk.tr.SemanticOfflineListenerKey;
import com.tencent.ai.sdk.tr.VoiceOfflineListenerKey;
import com.tencent.ai.sdk.tts.offline.TtsOfflineListenerKey;
import com.tencent.ai.sdk.tts.online.TtsOnlineListenerKey;
import com.tencent.ai.sdk.utils.AiLog;

public class TVSCallBack implements Handler.Callback {
    public static final String TAG = "TVSCallBack";

    public static class MsgData {
        public final int cmd;
        public final String result;

        public MsgData(int cmd, String result, String key, byte[] data) {
            this.cmd = cmd;
            this.result = result;
            this.key = key;
            this.extra = data;
        }

        public final String key;
        public byte[] extra;
    }

    /**
     * Keyed by the hashCode of a marker class name, as handleCallback looks them up. put replaces
     * any listener already stored under the same key.
     */
    private final SparseArray<Handler.Callback> mListener = new SparseArray<>();

    private Handler mONHandler = null;
    private Handler mOFFHandler = null;

    /**
     * Both threads start here and keep running. A message posted to either handler runs
     * handleMessage on that thread, so online callbacks do not wait behind offline ones.
     */
    public TVSCallBack() {
        HandlerThread onlineThread = new HandlerThread("online_callback");
        onlineThread.start();
        mONHandler = new Handler(onlineThread.getLooper(), this);
        HandlerThread offlineThread = new HandlerThread("offline_callback");
        offlineThread.start();
        mOFFHandler = new Handler(offlineThread.getLooper(), this);
    }

    //保留给jni使用
    int onCallBack(int cmd, String __result, String __key) {
        return onCallBack(cmd, __result, __key, null, 0);
    }

    //保留给jni使用
    int onCallBack(int cmd, String __result, int extra, byte[] extra_data, int extra_data_len) {
        // The int extra becomes the string key, so 5 becomes "5".
        return onCallBack(cmd, __result, String.valueOf(extra), extra_data, extra_data_len);
    }

    //保留给jni使用
    int onCallBack(int cmd, String __result, String __key, byte[] extra_data, int extra_data_len) {
        AiLog.debug(TAG, "onCallBack, cmd is extraLen:" + (extra_data == null ? 0 : extra_data.length) + "_" + extra_data_len + " cmd:" + cmd + ",__key is " + __key + ",__result is " + __result);
        // Codes 8000 and 8001 go only to AccountManager and are not queued. Any code in the five
        // online families listed goes to the online thread, and every other code, such as offline
        // recognition codes 5000 to 5008, goes to the offline thread. Returns 0 in every case.
        if (!onReportGuid(cmd)) {
            if (WakeupInterface.cmd(cmd) || VoiceOnlineInterface.cmd(cmd) || SemanticOnlineInterface.cmd(cmd)
                    || TtsOnlineInterface.cmd(cmd) || OneShotInterface.cmd(cmd)) {
                AiLog.debug("NATIVE_RETURN", "onCallBack, online is true" + "__result is " + __result);
                mONHandler.obtainMessage(0, new MsgData(cmd, __result, __key, extra_data)).sendToTarget();
            } else {
                AiLog.debug("NATIVE_RETURN", "onCallBack, online is false" + "__result is " + __result);
                mOFFHandler.obtainMessage(0, new MsgData(cmd, __result, __key, extra_data)).sendToTarget();
            }
        }
        return 0;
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
     * The first family that matches wins, so the order of the checks matters. For example, 6003
     * fails the wakeup check (7000 to 7002) and the offline voice check (5000 to 5008), then
     * matches VoiceOnlineInterface. It goes to the OneShot listener if one is registered,
     * otherwise the SemanticOffline one. The lock covers only the lookup, the listener runs
     * outside it on the handler thread, and a code with no listener is dropped.
     */
    private void handleCallback(MsgData data) {
        Handler.Callback listener = null;
        if (data != null) {
            if (WakeupInterface.cmd(data.cmd)) {
                synchronized (mListener) {
                    listener = mListener.get(WakeupSolution.class.getName().hashCode());
                }
            } else if (VoiceOfflineInterface.cmd(data.cmd)) {
                if (VoiceOfflineInterface.cmd(data.cmd)) {
                    AiLog.debug("JNI_CALLBACK", "cmd = " + data.cmd);
                }
                synchronized (mListener) {
                    listener = mListener.get(VoiceOfflineListenerKey.class.getName().hashCode());
                }
            } else if (VoiceOnlineInterface.cmd(data.cmd) || SemanticOnlineInterface.cmd(data.cmd) || SemanticOfflineInterface.cmd(data.cmd)) {
                synchronized (mListener) {
                    listener = mListener.get(OneShotListenerKey.class.getName().hashCode());
                    if (listener == null) {
                        listener = mListener.get(SemanticOfflineListenerKey.class.getName().hashCode());
                    }
                }
            } else if (TtsOnlineInterface.cmd(data.cmd)) {
                synchronized (mListener) {
                    listener = mListener.get(TtsOnlineListenerKey.class.getName().hashCode());
                }
            } else if (TTSOfflineInterface.cmd(data.cmd)) {
                synchronized (mListener) {
                    listener = mListener.get(TtsOfflineListenerKey.class.hashCode());
                }
            } else if (OneShotInterface.cmd(data.cmd)) {
                synchronized (mListener) {
                    listener = mListener.get(OneShotListenerKey.class.getName().hashCode());
                }
            }
            if (listener != null) {
                Message msg = new Message();
                msg.what = -999;
                msg.obj = data;
                listener.handleMessage(msg);
            }
        }
    }

    private boolean onReportGuid(int cmd) {
        if (cmd == 8000) {
            AccountManager.getInstance().onReportSuccess();
            return true;
        } else if (cmd == 8001) {
            AccountManager.getInstance().onReportFailed();
            return true;
        }
        return false;
    }

    @Override
    public boolean handleMessage(Message msg) {
        MsgData data = (MsgData) msg.obj;
        handleCallback(data);
        return true;
    }
}
