/*
 * Runs a recognition session (TrSession) and a wakeup session (TvwSession) together behind one
 * singleton, and reports both through one ITrvListener. Callers set the listener, call init, wait
 * for onTrvInited, then start, feed audio with appendData, and stop. The engines' init results are
 * posted to a private HandlerThread, which holds the first until the second arrives. Each start
 * takes a new request id, and recognition callbacks drop reports whose id is stale. A forwarded
 * result or wakeup detaches both sessions' listeners.
 */
package com.tencent.ai.sdk.trv;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.tencent.ai.sdk.tr.ITrListener;
import com.tencent.ai.sdk.tr.TrParameters;
import com.tencent.ai.sdk.tr.TrSession;
import com.tencent.ai.sdk.tvw.ITvwListener;
import com.tencent.ai.sdk.tvw.TvwSession;
import com.tencent.ai.sdk.utils.LogUtils;

public class TrvImpl {

    private static final String TAG = "TrvImpl";

    private static final int MSG_INIT_RETURN = 0;
    private static final int MSG_WAKEUP_RETURN = 2;
    private static final int MSG_SEMANTIC_RETURN = 3;

    private TrSession mTrSession;
    private TvwSession mTvwSession;
    private ITrvListener mListener;

    private boolean isInit = false;
    private static TrvImpl sInstance;

    private HandlerThread mWorkThread;
    private Handler mWorkHandler;

    /**
     * Starts at 10000; after any generateId call it lies between 10001 and 2147483547.
     */
    private int mRequestId;

    /**
     * The handler runs on trv_thread, so the init-pairing state in HandlerCallback is touched only
     * from that thread.
     */
    private TrvImpl() {
        mWorkThread = new HandlerThread("trv_thread");
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper(), new HandlerCallback());
        mRequestId = 10000;
    }

    /**
     * Resets once the id has reached Integer.MAX_VALUE minus 100, so 2147483546 becomes 2147483547
     * and the next call gives 10001; the increment never overflows.
     */
    private void generateId() {
        if (mRequestId >= 2147483647 - 100) {
            mRequestId = 10000;
        }
        mRequestId += 1;
    }

    public static TrvImpl getInstance() {
        if (sInstance == null) {
            synchronized (TrvImpl.class) {
                if (sInstance == null) {
                    sInstance = new TrvImpl();
                }
            }
        }
        return sInstance;
    }

    public void setListener(ITrvListener listener) {
        mListener = listener;
    }

    public int init(Context context, String trRoot, String tvwDataPath) {
        LogUtils.d(TAG, "init resDir:" + trRoot);

        // isInit is also set here, before either engine reports in; the handler clears it again
        // unless both succeed.
        if (isInit) {
            return 0;
        }

        TrParameters parameters = new TrParameters();
        mTrSession = TrSession.getInstance(context, parameters);
        // This callback carries id 0, which mRequestId never takes, so its semantic and error
        // reports fail the id check. Only its onTrInited report is acted on.
        mTrSession.init(new TrCallback(0));
        mTrSession.setParam("voice_type", "voice_type_all");

        mTvwSession = TvwSession.getInstance(context, new TvwCallback(), trRoot, tvwDataPath);
        mTvwSession.initService();

        isInit = true;
        return 0;
    }

    public int start(int mode) {
        if (!isInit) {
            LogUtils.d(TAG, "not init.");
            return -1;
        }

        // A fresh id and fresh callbacks per start make reports from an earlier session fail the
        // id check.
        generateId();
        mTrSession.setTrvListener(new TrCallback(mRequestId));
        mTvwSession.setTrvListener(new TvwCallback());

        // Wakeup starts only if recognition started, and the first nonzero code is returned.
        int ret = mTrSession.start(0, false, mRequestId, true);
        LogUtils.d(TAG, "tr start ret:" + ret);
        if (ret == 0) {
            ret = mTvwSession.start(1);
        }
        LogUtils.d(TAG, "tvw start ret:" + ret);

        return ret;
    }

    public int appendData(final byte[] asrData, int asrInputSize, final byte[] kwsData, int kwsInputSize) {
        // Wakeup audio is appended only if recognition accepted its buffer; the return reports the
        // recognition side alone.
        int ret = mTrSession.appendAudioData(asrData, asrInputSize);
        if (ret == 0) {
            mTvwSession.appendAudioData(kwsData, kwsInputSize);
        }
        return ret;
    }

    public int setTvwCovertKeyWords(int nTvwScene, String szWords) {
        return mTvwSession.setTvwCoverKeyWords(nTvwScene, szWords);
    }

    public int stop() {
        int ret = mTrSession.stop();
        // Listeners are detached only when both stops return 0.
        if (ret == 0) {
            ret = mTvwSession.stop();
        }
        if (ret == 0) {
            resetListener();
        }

        return ret;
    }

    private void resetListener() {
        mTrSession.setTrvListener(null);
        mTvwSession.setTrvListener(null);
    }

    /**
     * Pairs the two init reports by arrival order: the first state is stored, and the second is
     * ANDed with it to set isInit. The result is reported with the second message's error code;
     * for example, recognition true then wakeup false gives onTrvInited(false, wakeup's code).
     */
    class HandlerCallback implements Handler.Callback {

        private boolean hasInitFirstMsg = false;
        private boolean initFirstState  = false;

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INIT_RETURN:
                    boolean state = (boolean) msg.obj;
                    LogUtils.d(TAG, "hasInitFirstMsg:" + hasInitFirstMsg + ", state:" + state);
                    if (hasInitFirstMsg) {
                        isInit = state & initFirstState;
                        hasInitFirstMsg = false;
                        if (mListener != null) {
                            mListener.onTrvInited(state & initFirstState, msg.arg2);
                        }
                    } else {
                        initFirstState = state;
                        hasInitFirstMsg = true;
                    }
                    break;
            }
            return false;
        }
    }

    /**
     * Bound to the request id current at creation. Each forwarding method drops stale reports, and
     * a delivered report detaches both sessions' listeners.
     */
    class TrCallback implements ITrListener {

        private int requestId;

        public TrCallback(int id) {
            requestId = id;
        }

        @Override
        public void onTrInited(boolean state, int errorCode) {
            LogUtils.d(TAG, "TrCallback onTrInited_, state:" + state + ", errId:" + errorCode);

            // arg1 marks the source (1 for recognition, 2 for wakeup), arg2 carries the error code
            // and obj the boolean state.
            Message msg = mWorkHandler.obtainMessage(MSG_INIT_RETURN);
            msg.arg1 = 1;
            msg.arg2 = errorCode;
            msg.obj = state;
            mWorkHandler.sendMessage(msg);
        }

        @Override
        public void onTrVoiceMsgProc(long uMsg, long wParam, String lParam, Object extraData) {
            LogUtils.d(TAG, "onTrVoiceMsgProc_ uMsg:" + uMsg + ", wParam:" + wParam + ", lParam:" + lParam);
        }

        @Override
        public void onTrSemanticMsgProc(long uMsg, long wParam, int cmd, String lParam, Object extraMsg) {
            LogUtils.d(TAG, "onTrSemanticMsgProc_ uMsg:" + uMsg + ", cmd:" + cmd + ", lParam:" + lParam);

            if (mRequestId != requestId) {
                return;
            }
            if (mListener != null) {
                mListener.onTrvSemanticMsgProc(uMsg, cmd, lParam, extraMsg);
                resetListener();
            }
        }

        @Override
        public void onTrVoiceErrMsgProc(long uMsg, long errCode, String errDesc, Object extraData) {
            LogUtils.d(TAG, "onTrVoiceErrMsgProc_ uMsg:" + uMsg + ", errCode:" + errCode + ", lParam:" + errDesc);

            if (mRequestId != requestId) {
                return;
            }
            if (mListener != null) {
                // Errors reach the listener through onTrvSemanticMsgProc, with the error code in
                // the id position.
                mListener.onTrvSemanticMsgProc(uMsg, errCode, errDesc, extraData);
                resetListener();
            }
        }

        @Override
        public void onTrSemanticErrMsgProc(long uMsg, long errCode, int cmd, String errDesc, Object extraMsg) {
            LogUtils.d(TAG, "onTrSemanticErrMsgProc_ uMsg:" + uMsg + ", errCode:" + errCode + ", lParam:" + errDesc);

            if (mRequestId != requestId) {
                return;
            }

            if (mListener != null) {
                mListener.onTrvSemanticMsgProc(uMsg, errCode, errDesc, extraMsg);
                resetListener();
            }
        }
    }

    class TvwCallback implements ITvwListener {

        @Override
        public void onTvwInited(boolean state, int errorCode) {
            LogUtils.d(TAG, "TvwCallback onTvwInited, state:" + state + ", errId:" + errorCode);

            Message msg = mWorkHandler.obtainMessage(MSG_INIT_RETURN);
            msg.arg1 = 2;
            msg.arg2 = errorCode;
            msg.obj = state;
            mWorkHandler.sendMessage(msg);
        }

        @Override
        public void onTvwWakeup(int nMvwScene, int nMvwId, int nMvwScore, String szMvwWord) {
            if (mListener != null) {
                // Advancing the id first makes a pending recognition callback with the old id stop
                // forwarding results.
                generateId();
                mListener.onTrvWakeup(nMvwScene, nMvwId, nMvwScore, szMvwWord);
                resetListener();
            }
        }

        @Override
        public void onSetKeywordCallback(long nErr, String szInfo) {
            if (mListener != null) {
                // Keyword-setting results are forwarded without detaching listeners.
                mListener.onTrvSetKeywordCallback(nErr, szInfo);
            }
        }
    }
}
