/*
 * Wraps one AtwSolution behind a process-wide session. init stores the listener and calls
 * initService, which creates the solution and then, on a new thread, waits for the native wakeup
 * plugin, runs initMvw and reports the outcome through onAtwInited. The other public calls forward
 * to the solution and return 10000 while none exists. Wakeup results and errors come back through
 * the inner IAtwCallback and are relayed to the listener. Calls need this order: getInstance,
 * init, a successful onAtwInited, start, appendAudioData, then stop or release; release drops the
 * solution, so initService must run again before start.
 */
package com.tencent.ai.sdk.atw;

import android.content.Context;
import android.support.annotation.NonNull;

import com.tencent.ai.sdk.jni.LoadingCallback;
import com.tencent.ai.sdk.utils.LogUtils;

import java.io.Serializable;

public class AtwSession implements Serializable {
	private static final String TAG = "TwSession";

	private final Context mContext;
	private AtwSolution mWvwSolution;

	/**
	 * When false, AtwSolution.initMvw appends "/keywords_model" to mResDir; when true, mResDir is
	 * used as the model directory itself.
	 */
	private boolean mWithModelDir = false;
	private String mResDir;

    private IAtwListener mIMvwListener;
	/**
	 * Held by each init runnable while it runs; if waitForNativeLoading defers its callback,
	 * initMvw and the report run outside this lock.
	 */
	private final Object lock = new Object();
	private static AtwSession sInstance;



    /**
     * Given to the solution in initMvw; it drops events while no listener is set, logging only for
     * dropped results.
     */
    private IAtwCallback mvwAidlListener = new IAtwCallback() {

        @Override
        public void onATWWakeup(WakeupRsp rsp) {
            if(mIMvwListener == null){
                LogUtils.d("MvwSession", "mvw listener is null");
                return;
            }
            mIMvwListener.onAtwWakeup(rsp);
        }

        @Override
        public void onATWError(WakeupError error) {
            if(mIMvwListener != null)
                mIMvwListener.onAtwError(error);
        }
    };

	AtwSession(Context context, String resDir, boolean withModelDir){
	    mContext = context;
	    mResDir = resDir;
	    mWithModelDir = withModelDir;
    }



    public void init(@NonNull IAtwListener listener){
	    mIMvwListener = listener;

	    initService();
    }

    /**
     * Only the first call's context, resDir and withModelDir are kept; later calls return that
     * same instance and ignore their arguments.
     */
    public static AtwSession getInstance(@NonNull Context context, @NonNull String resDir, boolean withModelDir){
	    if(sInstance == null){
	        synchronized (AtwSession.class){
	            if(sInstance == null){
                    sInstance = new AtwSession(context, resDir, withModelDir);
                }
            }
        }

        return sInstance;
    }


	/**
	 * With a solution already present, the runnable still has create set, so initMvw runs again on
	 * it and the new outcome is reported. If only the listener is missing, castInitState finds it
	 * null and nothing is reported.
	 */
	public void initService() {
        LogUtils.d(TAG, "initService");

		if (mWvwSolution != null) {
			new Thread(new OnMvwInitedRunnable(true, 0, true)).start();
			return;
		}
        if (mContext == null || mIMvwListener == null) {
			LogUtils.d(TAG, "Context or mvwListener is null");
			new Thread(new OnMvwInitedRunnable(false, 10106,
                    false)).start();
			return;
		}

        mWvwSolution = new AtwSolution();
        new Thread(new OnMvwInitedRunnable(true, 0, true)).start();
	}

	public synchronized int start() {
        if (mWvwSolution == null) {
			LogUtils.d(TAG, "start mIMVW is null");
			return 10000;
		}
        // A native result of 10000 is returned to the caller as 0; every other value passes
        // through unchanged.
        int errId = mWvwSolution.startMvw();
		if (errId == 10000) {
			errId = 0;
		}

        LogUtils.d(TAG, "start return " + errId);
		return errId;
	}

	/**
	 * A null buffer returns 0 without reaching the solution. bufferLength must not exceed
	 * audioBuffer.length, because the solution copies exactly that many bytes.
	 */
	public synchronized int appendAudioData(@NonNull byte[] audioBuffer,
			int bufferLength) {

        if (mWvwSolution == null) {
            return 10000;
		}
		if(audioBuffer == null) {
			LogUtils.d(TAG, "appendAudioData return ISS_SUCCESS.(audioBuffer is null)");
			return 0;
		}

        int errid = mWvwSolution.appendAudioData(audioBuffer, bufferLength);
		return errid;
	}

	/**
	 * Cancels the native session but keeps the solution, so start can be called again without
	 * another init.
	 */
	public  int stop() {
        if (mWvwSolution == null) {
			return 10000;
		}

        int errid = mWvwSolution.stopMvw();

        LogUtils.d(TAG, "stop return " + errid);
		return errid;
	}

	public int stopScene() {
        if (mWvwSolution == null) {
			return 10000;
		}
        int errid = mWvwSolution.stopMvwScene();

        LogUtils.d(TAG, "stopScene return " + errid);
		return errid;
	}


	/**
	 * After this every forwarding call returns 10000, and the getters return 0, until initService
	 * creates a new solution.
	 */
	public synchronized int release() {
		if (mWvwSolution == null) {
			return 10000;
		}
        int err = mWvwSolution.releaseMvw();
        mWvwSolution = null;

        return err;
	}

	public synchronized int setParam(String szParam, String szParamValue) {
        if (mWvwSolution == null) {
			return 10000;
		}
        int errid = mWvwSolution.setParam(szParam, szParamValue);

        LogUtils.d(TAG, "setParam return " + errid);
		return errid;
	}

	/**
	 * 设置唤醒的灵敏度
	 * 
	 * @param sensitive
	 *            灵敏度参数
	 */
	public void setSensitive(float sensitive) {
        if (mWvwSolution != null) {
            mWvwSolution.setSensitive(sensitive);
		}
	}

	/**
	 * Returns 0 when no solution exists, as getScore does.
	 */
	public float getSensitive() {
        if (mWvwSolution != null) {
            return mWvwSolution.getSensitive();
		}
		return 0;
	}

	public float getScore(){
        if (mWvwSolution != null) {
            return mWvwSolution.getScore();
        }
        return 0;
    }

	private void castInitState(boolean boolInitState, int intErrorCode) {
		if (mIMvwListener != null) {
            mIMvwListener.onAtwInited(boolInitState, intErrorCode);
		}
	}

	/**
	 * The fields start as the constructor's values and are overwritten by the loading callback
	 * before being reported.
	 */
	private class OnMvwInitedRunnable implements Runnable {
		public boolean mBoolInitState = false;
		public int mIntErrorCode = 0;
		public boolean mCreate = true;

		public OnMvwInitedRunnable(boolean boolInitState, int intErrorCode,
				boolean create) {
			mBoolInitState = boolInitState;
			mIntErrorCode = intErrorCode;
            mCreate = create;
		}

		@Override
		public void run() {
			synchronized (lock) {
				if (mCreate) {
                    LoadingCallback callback = new LoadingCallback() {
                        @Override
                        public void onLoadFinished(boolean success) {
                            // Reads the field once, so a concurrent release that nulls it cannot
                            // slip in between the null check and initMvw.
                            AtwSolution solution = mWvwSolution;
                            if(success && solution != null){
                                mIntErrorCode = solution.initMvw(mResDir, mvwAidlListener, mWithModelDir);
                                mBoolInitState = (mIntErrorCode == 0);
                            }else if(success){
                                mIntErrorCode = 10000;
                                mBoolInitState = false;
                            }else{
                                mBoolInitState = false;
                            }

                            castInitState(mBoolInitState, mIntErrorCode);
                        }
					};

					// Returns at once, so the outcome is reported only from the callback, whether
					// it runs right away or later.
					mWvwSolution.waitForNativeLoading(callback);
					return;
				}

				castInitState(mBoolInitState, mIntErrorCode);
			}
		}
	}

}
