/*
 * Wraps a OneShotController behind a session API that reports errors as integer codes and routes
 * the controller's callbacks to user listeners. The constructor calls initService, which creates
 * the controller and starts a background thread. That thread runs controller init and then reports
 * the result through the OneShot listener. The start, append, stop, cancel and release methods
 * each return 10000 if no controller exists, and otherwise delegate to it. Controller events
 * arrive on one internal callback object, which forwards them to whichever listeners are currently
 * set in the shared OneShotListeners.
 */
package com.tencent.ai.sdk.oneshot;

import android.content.Context;

import com.tencent.ai.sdk.atw.WakeupError;
import com.tencent.ai.sdk.atw.WakeupRsp;
import com.tencent.ai.sdk.tr.TrParameters;
import com.tencent.ai.sdk.utils.Logger;

import java.io.Serializable;

/**
 * OneShot interface
 * OneShot is the component, it includes Atw, Tr, Tts
 */
public class OneShotSession implements Serializable {

    private static final String TAG = "OneShotSession";

    // context
    private final Context mContext;
    // listener
    private final OneShotListeners mOneShotListeners;
    // tr parameters
    private TrParameters mTrParameters;
    // implement of oneshot
    private OneShotController mOneShotController;

    /**
     * Every InitTask run holds this monitor, so init tasks from repeated initService calls execute
     * one at a time. The public synchronized methods lock the session itself instead, not this
     * object.
     */
    private final Object lock = new Object();

    /**
     * OneShot interface construct method.
     *
     * @param context current context
     * @param trParameters  tr parameter
     * @param listeners OneShotListeners all listener
     */
    public OneShotSession(Context context, TrParameters trParameters,
                          final OneShotListeners listeners) {
        mContext = context;
        mTrParameters = trParameters;
        mOneShotListeners = listeners;
        // Runs after all fields are assigned, and the init result is delivered asynchronously
        // through the OneShot listener rather than returned here.
        initService();
    }

    /**
     * Init implement of OneShot.
     */
    public void initService() {
        Logger.log(TAG, "initService");
        // A second call does not initialise again; it only reports (true, 0) once more on a new
        // thread.
        if (mOneShotController != null) {
            Logger.log(TAG, "Already inited.");

            /**inited*/
            new Thread(new InitTask(true, 0, false)).start();

            return;
        } else {
            // Both fields are final, so this failure repeats on every later call, and the code
            // 10106 is reported without a controller ever being created.
            if (mContext == null || mOneShotListeners == null) {
                Logger.log(TAG, "Context or mvwListener is null");

                /**is null*/
                new Thread(new InitTask(false, 10106, false)).start();
                return;
            }
        }
        // Assigned before the init thread starts, so the other methods see a controller while its
        // init is still pending and even if that init later fails.
        mOneShotController = new OneShotController();

        /** start init*/
        new Thread(new InitTask(true, 0,true)).start();
    }

    /**
     * start
     *
     * @return 0 on success, otherwise an error code
     */
    public synchronized int start() {
        // Because the controller's 10000 is mapped to 0 below, a 10000 from this method can only
        // mean that no controller exists.
        if(null == mOneShotController){
            Logger.log(TAG, "start mIMVW is null");
            return 10000;
        }
        int ret = mOneShotController.start();
        // 10000 from the controller counts as success
        if (ret == 10000) {
            ret = 0;
        }
        Logger.log(TAG, "start return " + ret);
        return ret;
    }

    /**
     * start recognize for text
     *
     * @return 0 on success, otherwise an error code
     */
    public synchronized int startOnlineVoice2Text() {
        if(null == mOneShotController){
            Logger.log(TAG, "start mIMVW is null");
            return 10000;
        }
        // Same mapping as start: a controller result of 10000 becomes 0, and any other code passes
        // through.
        int ret =mOneShotController.startOnlineVoice2Text();
        // 10000 from the controller counts as success
        if (ret == 10000) {
            ret = 0;
        }
        Logger.log(TAG, "start return " + ret);
        return ret;
    }

    /**
     * append audio data.
     * @param audioBuffer audio data
     * @param bufferLen audio length
     * @return 0 on success, 10000 if OneShot is not inited, otherwise an error code
     */
    public synchronized int appendAudioData(byte[] audioBuffer, int bufferLen) {
        //if not inited
        if (null == mOneShotController) {
            // Unlike start, the feed result below is returned unmapped, so a 10000 from the
            // controller stays 10000.
            return 10000;
        }
        //if audioBuffer is null
        if (audioBuffer == null) {
            // A null buffer counts as nothing to feed and is reported as success without calling
            // the controller.
            Logger.log(TAG, "appendAudioData return ISS_SUCCESS.(audioBuffer is null)");
            return 0;
        }
        //feed audio data
        return mOneShotController.feedAudioData(audioBuffer, bufferLen);
    }

    /**
     * Not synchronized, unlike start and appendAudioData, so it can run while another thread is
     * inside them; the controller's cancel result is returned without mapping.
     */
    public int cancelOnlineVoice2Text() {
        if(null == mOneShotController){
            return 10000;
        }
        int ret =mOneShotController.cancel();
        Logger.log(TAG,"cancelOnlineVoice2Text return " + ret);
        return ret;
    }

    /**
     * Stops the controller and returns its result unmapped; like cancel, it takes no lock.
     */
    public int stopOnlineVoice2Text() {
        if(null == mOneShotController){
            return 10000;
        }
        int ret =mOneShotController.stop();
        Logger.log("OneShotSession","cancelOnlineVoice2Text return " + ret);
        return ret;
    }
    /**
     * OneShot release
     * call this  interface when this instance not used
     * @return 10000 if OneShot is not inited, otherwise the release result
     */
    public int release() {
        if(null == mOneShotController){
            return 10000;
        }
        // Controller release runs first, then the listeners are cleared; mOneShotController stays
        // set, so initService afterwards reports "Already inited".
        int ret = mOneShotController.release();

        // After this, any callback the controller still delivers is dropped, since every forward
        // checks its listener for null.
        mOneShotListeners.setAtwListener(null);
        mOneShotListeners.setOneShotListener(null);
        mOneShotListeners.setTrListener(null);
        mOneShotListeners.setTtsListener(null);

        return ret;
    }

    /**
     * Reports one init result on its own thread; when needInit is set, it first runs controller
     * init and overwrites success and errorCode with the outcome.
     */
    private class InitTask implements Runnable {
        public boolean success;
        public int errorCode;
        public boolean needInit;

        public InitTask(boolean flag, int code, boolean need) {
            success = flag;
            errorCode = code;
            needInit = need;
        }

        @Override
        public void run() {
            // Holding lock makes the reports of several initService calls arrive one after
            // another, each in full.
            synchronized (lock) {
                try {
                    Thread.currentThread();
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    // Interruption only prints the trace, and the task still goes on to init and
                    // report.
                    e.printStackTrace();
                }
                if(needInit) {
                    Logger.log(TAG,"oneshot init runn");
                    // Passes mOneshotCallback, so all later controller events flow through the
                    // forwarding methods below.
                    errorCode = mOneShotController.init(mTrParameters,mOneshotCallback);
                    Logger.log(TAG,"initErrorCode=" + errorCode);
                    // Only a 0 code counts as success; for example, a return of 5 is reported as
                    // (false, 5).
                    success = errorCode == 0 ? true : false;
                }
                // Reached by every task, including the preset (true, 0) and (false, 10106) cases
                // where needInit is false.
                castInitState(success, errorCode);
            }
        }
    }

    /**
     * Initialised with the other fields before the constructor body runs, so it is non-null when
     * initService starts the init thread. Each method forwards to the listener currently set and
     * skips the event when none is set.
     */
    private OneShotCallback mOneshotCallback = new OneShotCallback(){

        @Override
        public void onWakeup(WakeupRsp response) {
            if(mOneShotListeners != null && mOneShotListeners.getAtwListener()!= null){
                mOneShotListeners.getAtwListener().onAtwWakeup(response);
            }
        }

        @Override
        public void onError(WakeupError error) {
            // Wakeup errors go to the Atw listener; the int/String onError overload below belongs
            // to the TTS interface.
            if(mOneShotListeners != null && mOneShotListeners.getAtwListener()!= null){
                mOneShotListeners.getAtwListener().onAtwError(error);
            }
        }

        // TTS begin, progress, completion and interruption events are received but forwarded to no
        // listener; only TTS data and TTS errors reach the TTS listener.
        @Override
        public void onPlayBegin() {

        }

        @Override
        public void onProgressReturn(int utteranceId, int leftTimes) {

        }

        @Override
        public void onProgressRuturnData(byte[] data, boolean isEnd) {
            if(mOneShotListeners != null && mOneShotListeners.getTtsListener()!= null){
                mOneShotListeners.getTtsListener().onProgressRuturnData(data,isEnd);
            }
        }

        @Override
        public void onError(int utteranceId, String errorInf) {
            if(mOneShotListeners != null && mOneShotListeners.getTtsListener()!= null){
                mOneShotListeners.getTtsListener().onError(utteranceId,errorInf);
            }
        }

        @Override
        public void onPlayCompleted() {

        }

        @Override
        public void onPlayInterrupted() {

        }

        @Override
        public void onTrInited(boolean isSucceed, int errorId) {
            // The Tr init result is forwarded separately from onOneShotInited, which carries the
            // controller init code instead.
            if(mOneShotListeners != null && mOneShotListeners.getTrListener()!= null){
                mOneShotListeners.getTrListener().onTrInited(isSucceed,errorId);
            }
        }

        @Override
        public void onTrVoiceMsgProc(long session_id, long msgseq, String voice_message, Object reserved) {
            if(mOneShotListeners != null && mOneShotListeners.getTrListener()!= null){
                mOneShotListeners.getTrListener().onTrVoiceMsgProc(session_id,msgseq,voice_message,reserved);
            }
        }

        @Override
        public void onTrSemanticMsgProc(long session_id, long msgseq, int compeleted, String str_message, Object reserved) {
            if(mOneShotListeners != null && mOneShotListeners.getTrListener()!= null){
                mOneShotListeners.getTrListener().onTrSemanticMsgProc(session_id,msgseq,compeleted,str_message,reserved);
            }
        }

        @Override
        public void onTrVoiceErrMsgProc(long session_id, long msgseq, String err_info, Object reserved) {
            if(mOneShotListeners != null && mOneShotListeners.getTrListener()!= null){
                mOneShotListeners.getTrListener().onTrVoiceErrMsgProc(session_id,msgseq,err_info,reserved);
            }
        }

        @Override
        public void onTrSemanticErrMsgProc(long session_id, long msgseq, int ret_code, String err_info, Object reserved) {
            if(mOneShotListeners != null && mOneShotListeners.getTrListener()!= null){
                mOneShotListeners.getTrListener().onTrSemanticErrMsgProc(session_id,msgseq,ret_code,err_info,reserved);
            }
        }
    };

    /**
     * Called only from InitTask.run, so the OneShot listener is always invoked on a background
     * thread, never on the caller's thread.
     */
    private void castInitState(boolean success, int errCode) {
        if (mOneShotListeners != null && mOneShotListeners.getOneShotListener() != null) {
            mOneShotListeners.getOneShotListener().onOneShotInited(success, errCode);
        }
    }
}
