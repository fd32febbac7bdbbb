/*
 * Drives a native one-shot interface that is paired with a recognition session and a wakeup
 * session. The constructor starts three asynchronous initialisations. The recognizer and the
 * wakeup session report back through the two listener fields, and the native interface is set up
 * once library loading finishes; each success sets one of the three flags. Most operations require
 * all three flags and return -1 otherwise, so callers should check valid() first. Recognizer
 * events reach the caller only after start() has stored the caller's listener.
 */
package com.tencent.ai.sdk.oneshot;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.tencent.ai.sdk.atw.AtwSession;
import com.tencent.ai.sdk.atw.IAtwListener;
import com.tencent.ai.sdk.atw.WakeupError;
import com.tencent.ai.sdk.atw.WakeupRsp;
import com.tencent.ai.sdk.jni.CommonInterface;
import com.tencent.ai.sdk.jni.LoadingCallback;
import com.tencent.ai.sdk.jni.OneShotInterface;
import com.tencent.ai.sdk.tr.ITrListener;
import com.tencent.ai.sdk.tr.TrParameters;
import com.tencent.ai.sdk.tr.TrSession;
import com.tencent.ai.sdk.utils.LogUtils;

public class OneshotSession {
    private static final String TAG = OneshotSession.class.getSimpleName();

    private TrSession mTrSession = null;
    private AtwSession mWakeupSession = null;

    private boolean mVoiceValid = false;
    private boolean mWakeupValid = false;
    private boolean mOneshotValid = false;

    private OneShotInterface mInterface = new OneShotInterface();
    private ITrListener mOutputListener = null;

    public OneshotSession(@NonNull final Context context, @NonNull final TrParameters params) {
        mTrSession = TrSession.getInstance(context, params);
        mTrSession.init(mTrListener);

        mWakeupSession = AtwSession.getInstance(context, params.getWakeupResDir(), true);
        mWakeupSession.init(mWakeupListener);

        // The callback is registered through a static call. Its success argument is not consulted:
        // the native init always runs, and only a zero return from it marks the one-shot part
        // valid.
        CommonInterface.setLoadingCallback(new LoadingCallback() {
            @Override
            public void onLoadFinished(boolean success) {
                if (mInterface.init(params.getVoiceOnlineDir(), params.getWakeupResDir()) == 0) {
                    mOneshotValid = true;
                } else {
                    Log.e(TAG, "Cannot init oneshot");
                }
            }
        });
    }

    /**
     * Puts the recognizer into one-shot mode with the requested voice_type and stores the listener
     * before the native start, so events raised during start are already forwarded. It returns the
     * native result, or -1 while any part is not ready.
     */
    public int start(String key, String voiceRspType, @NonNull ITrListener listener) {
        if (mVoiceValid && mWakeupValid && mOneshotValid) {
            mTrSession.setOneshotMode(true);
            mTrSession.setParam("voice_type", voiceRspType);
            mOutputListener = listener;
            return mInterface.start(key);
        } else {
            return -1;
        }
    }

    /**
     * Unlike the other operations, this checks only the recognizer and one-shot flags, so it can
     * run before wakeup has initialised.
     */
    public int startVoice2Text(int flags) {
        if (mVoiceValid && mOneshotValid) {
            return mInterface.startVoice2Text(flags);
        } else {
            return -1;
        }
    }

    /**
     * Turns one-shot mode off on the recognizer before the native stop; a later start() turns it
     * back on.
     */
    public int stop() {
        if (mVoiceValid && mWakeupValid && mOneshotValid) {
            mTrSession.setOneshotMode(false);
            return mInterface.stop();
        } else {
            return -1;
        }
    }

    /**
     * The whole array is passed with its own length, so data must not be null; an empty array is
     * passed with length 0.
     */
    public int appendVoice(byte[] data) {
        if (mVoiceValid && mWakeupValid && mOneshotValid) {
            return mInterface.appendAudio(data, data.length);
        } else {
            return -1;
        }
    }

    public int cancel() {
        if (mVoiceValid && mWakeupValid && mOneshotValid) {
            return mInterface.cancel();
        } else {
            return -1;
        }
    }

    public int setAsrMode(int mode) {
        if (mVoiceValid && mWakeupValid && mOneshotValid) {
            return mInterface.setTsrMode(mode);
        } else {
            return -1;
        }
    }

    /**
     * Becomes true only after all three asynchronous inits have succeeded, and no code here clears
     * the flags afterwards.
     */
    public boolean valid() {
        return mVoiceValid && mWakeupValid && mOneshotValid;
    }

    /**
     * Forwards each recognizer event to the listener given to start(); until then, events are only
     * logged or dropped.
     */
    private ITrListener mTrListener = new ITrListener() {
        @Override
        public void onTrInited(boolean bInit, int iErr) {
            if (bInit) {
                Log.d(TAG, "onTrInited state = " + bInit);
                mVoiceValid = true;
                // A successful init already puts the recognizer into one-shot mode with
                // voice_type_voice as the default; start() later overrides the voice type.
                mTrSession.setOneshotMode(true);
                mTrSession.setParam("voice_type", "voice_type_voice");
            } else {
                LogUtils.e(TAG, "Cannot init voice");
            }

            // The init result reaches the caller only if start() stored a listener beforehand.
            if (null != mOutputListener) {
                mOutputListener.onTrInited(bInit, iErr);
            }
        }

        @Override
        public void onTrVoiceMsgProc(long iErr, long eFlag, String sMsg, Object object) {
            Log.d(TAG, "onTrVoiceMsgProc msg = " + iErr + ", wParam = " + eFlag + ", lParam = " + sMsg);
            if (null != mOutputListener) {
                mOutputListener.onTrVoiceMsgProc(iErr, eFlag, sMsg, object);
            }
        }

        @Override
        public void onTrSemanticMsgProc(long iErr, long eFlag, int wParamEx, String sMsg, Object object) {
            Log.d(TAG, "onTrSemanticMsgProc msg = " + iErr + ", wParam = " + eFlag + ", lParam = " + sMsg);
            if (null != mOutputListener) {
                mOutputListener.onTrSemanticMsgProc(iErr, eFlag, wParamEx, sMsg, object);
            }
        }

        @Override
        public void onTrVoiceErrMsgProc(long iErr, long eFlag, String sMsg, Object object) {
            Log.d(TAG, "onTrVoiceErrMsgProc msg = " + iErr + ", errCode = " + eFlag + ", lParam = " + sMsg);
            if (null != mOutputListener) {
                mOutputListener.onTrVoiceErrMsgProc(iErr, eFlag, sMsg, object);
            }
        }

        @Override
        public void onTrSemanticErrMsgProc(long iErr, long eFlag, int wParamEx, String sMsg, Object object) {
            Log.d(TAG, "onTrSemanticErrMsgProc msg = " + iErr + ", errCode = " + eFlag + ", lParam = " + sMsg);
            if (null != mOutputListener) {
                mOutputListener.onTrSemanticErrMsgProc(iErr, eFlag, wParamEx, sMsg, object);
            }
        }
    };

    /**
     * Only records whether wakeup is ready. Wakeup hits and errors are logged here and are not
     * passed on to the caller.
     */
    private IAtwListener mWakeupListener = new IAtwListener() {
        @Override
        public void onAtwInited(boolean state, int errCode) {
            if (state) {
                mWakeupValid = true;
            } else {
                Log.e(TAG, "Cannot init wakeup");
            }
        }

        @Override
        public void onAtwWakeup(WakeupRsp rsp) {
            Log.d(TAG, "onAtwWakeup RSP = " + rsp.sText + ", begin = " + rsp.iBeginTimeMs + "， end = " + rsp.iEndTimeMs);
        }

        @Override
        public void onAtwError(WakeupError err) {
            Log.d(TAG, "onAtwError error = " + err.errorCode + ", msg = " + err.errMsg);
        }
    };
}
