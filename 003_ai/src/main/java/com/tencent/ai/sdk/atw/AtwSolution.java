/*
 * Drives the native WakeupInterface for one wakeup session. initMvw builds the model path,
 * registers this object with SpeechManager under a key taken from the class name's hash, and inits
 * the engine. Audio is copied and appended to the engine. Engine callbacks arrive in handleMessage
 * and are parsed from JSON into WakeupRsp or WakeupError for the IAtwCallback. wakeup_flag holds
 * the last command: appendAudioData drops audio while it equals RECO_RESULT, and after each result
 * the engine is started again.
 */
package com.tencent.ai.sdk.atw;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.tencent.ai.sdk.content.SendTranData;
import com.tencent.ai.sdk.control.SpeechManager;
import com.tencent.ai.sdk.jni.CommonInterface;
import com.tencent.ai.sdk.jni.LoadingCallback;
import com.tencent.ai.sdk.jni.TVSCallBack;
import com.tencent.ai.sdk.jni.WakeupInterface;
import com.tencent.ai.sdk.utils.LogUtils;

import org.json.JSONObject;

public class AtwSolution implements Handler.Callback {
	private static final String TAG = "MVWSolution";

	private static AtwSolution sInstance;
	private WakeupInterface mWakeupInterface;

    private String mResDir;
    private IAtwCallback mAtwListener;

    /**
     * Starts at RECO_RESULT, so audio is dropped until startMvw sets RECO_START; stopMvw sets it
     * to -1, and each engine callback sets it to the callback's command.
     */
    private int wakeup_flag = WakeupInterface.AISDK_CMD_WAKEUP_RECO_RESULT;

	AtwSolution(){
        mWakeupInterface = new WakeupInterface();
    }

	static AtwSolution getInstance(){
        LogUtils.d(TAG, "getInstance");
	    if(sInstance == null){
	        synchronized (AtwSolution.class){
	            if(sInstance == null){
                    sInstance = new AtwSolution();
                }
            }
        }
	    return sInstance;

    }

    /**
     * If the plugin is already available, the callback runs at once on the caller's thread.
     * Otherwise success is passed on only if loading succeeded and the plugin is available when
     * loading finishes.
     */
    void waitForNativeLoading(@NonNull final LoadingCallback callback) {

        if(CommonInterface.isPluginAvailable(CommonInterface.PLUGIN_WAKEUP)){
            callback.onLoadFinished(true);
        }else {
            CommonInterface.setLoadingCallback(new LoadingCallback() {
                @Override
                public void onLoadFinished(boolean success) {
                    if (success && CommonInterface.isPluginAvailable(CommonInterface.PLUGIN_WAKEUP)) {
                        callback.onLoadFinished(true);
                    } else {
                        callback.onLoadFinished(false);
                    }
                }
            });
        }
	}

    int initMvw(String resDir, IAtwCallback twListener, boolean withModelDir){
        LogUtils.d(TAG, "init Mvw");

        if(resDir != null){
            // Trims one trailing slash. For example, "/sdcard/res/" becomes "/sdcard/res", and
            // with withModelDir false the path becomes "/sdcard/res/keywords_model".
            resDir = resDir.replaceFirst("/$", "");
        }

        if(!withModelDir){
            mResDir = resDir + "/" + "keywords_model";
        }else{
            mResDir = resDir;
        }
        mAtwListener = twListener;

        // releaseMvw removes this registration with the same class-name hash key, so both sides
        // must use the same key.
        SpeechManager.getInstance().addCallback(AtwSolution.class.getName().hashCode(), this);

        return mWakeupInterface.init(mResDir);

    }


	int startMvw(){
        LogUtils.d(TAG, "StartMvw");

        wakeup_flag = WakeupInterface.AISDK_CMD_WAKEUP_RECO_START;

        int errid = mWakeupInterface.start("", 0);

        LogUtils.d(TAG, "speechjni MVW -> start return " + errid);

        return errid;

	}

    int appendAudioData(byte[] audioBuffer, int bufferLength) {
        if(wakeup_flag == WakeupInterface.AISDK_CMD_WAKEUP_RECO_RESULT){
            return 0;
        }

        return handleAnalysis(audioBuffer, bufferLength);
    }

	/**
	 * Copies exactly sizeInBytes bytes; System.arraycopy throws IndexOutOfBoundsException if that
	 * is larger than data.length.
	 */
	private int handleAnalysis(byte[] data, int sizeInBytes) {
		byte[] temp = new byte[sizeInBytes];
		System.arraycopy(data, 0, temp, 0, sizeInBytes);
		return onRecording(temp, sizeInBytes);
	}

	/**
	 * Message 10 appends its SendTranData audio directly, without the wakeup_flag check in
	 * appendAudioData. The callback message id goes to onATWWakeup. Every message is reported as
	 * handled.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 10) {
			SendTranData audio = (SendTranData)msg.obj;
			if(audio != null){
				onRecording(audio.audioBuffer, audio.auidioSize);
			}
		}else if(msg.what == CommonInterface.AISDK_CALLBACK_MSGID){
            TVSCallBack.MsgData callBackData = (TVSCallBack.MsgData) msg.obj;
            if (callBackData != null) {
                onATWWakeup(callBackData.cmd, callBackData.result);
            }
        }

		return true;
	}

    private int onRecording(byte[] data, int sizeInBytes){
        return mWakeupInterface.appendAudio(data, sizeInBytes);
	}

	public int stopMvwScene(){
		LogUtils.d(TAG, "sessionStop scene");

		return stopMvw();
	}

	/**
	 * Setting the flag to -1 records that no recognition command is active.
	 */
	public int stopMvw(){
		LogUtils.d(TAG, "sessionStop");

		int errId = mWakeupInterface.cancel();

        wakeup_flag = -1;
        return errId;
	}


    /**
     * Cancels the engine and unregisters from SpeechManager, so later engine callbacks no longer
     * reach this object; wakeup_flag is left unchanged.
     */
    public int releaseMvw(){
        LogUtils.d(TAG, "release mvw");
        int errId = mWakeupInterface.cancel();

        SpeechManager.getInstance().removeCallback(AtwSolution.class.getName().hashCode());

	    return errId;

	}

	public int setParam(String szParam, String szParamValue){
		LogUtils.d(TAG, "setParam");

        return 0;
	}

	/**
	 * 设置唤醒的灵敏度
	 * 
	 * @param sensitive 灵敏度参数
	 */
    public void setSensitive(float sensitive) {
        mWakeupInterface.setSensitive(sensitive);

	}

	public float getSensitive() {
        return mWakeupInterface.getSensitive();
	}

	public float getScore(){
        return mWakeupInterface.getScore();
    }


    /**
     * The flag is set from cmd before anything else, so appendAudioData sees the latest engine
     * state.
     */
    private void onATWWakeup(int cmd, String lParam){
        wakeup_flag = cmd;

        WakeupRsp data = getData(lParam);

        // A result needs non-empty text; an error, whose JSON has no result data, is passed on
        // without it.
        if(mAtwListener != null) {
            if(wakeup_flag == WakeupInterface.AISDK_CMD_WAKEUP_RECO_RESULT && !TextUtils.isEmpty(data.sText)){
                mAtwListener.onATWWakeup(data);
            }else if(wakeup_flag == WakeupInterface.AISDK_CMD_WAKEUP_RECO_ERROR){
                mAtwListener.onATWError(getError(lParam));
            }
        }

        // Restarts the engine after every result, even when no listener is set or the text was
        // empty.
        if(wakeup_flag == WakeupInterface.AISDK_CMD_WAKEUP_RECO_RESULT){
            mWakeupInterface.start("", 0);
        }
    }

    /**
     * For example, {"rc":0,"result":{"code":1,"wakeup_time":1200,"data":"hi"}} gives sText "hi",
     * iEndTimeMs 1200 and isLikelyAWakeup true. Code 0 gives the same fields with isLikelyAWakeup
     * false. Any other rc or code leaves empty text and time 0.
     */
    private WakeupRsp getData(String result){
	    String value = "";
	    int wakeup_time = 0;
	    boolean isLikely = false;
        try {
            LogUtils.d(TAG, "result is " + result);
            JSONObject object = new JSONObject(result);
            int rc = object.optInt("rc");
            if(rc == 0){
                // getJSONObject throws if "result" is missing; the catch below then keeps the
                // defaults.
                JSONObject jResult = object.getJSONObject("result");
                int code = jResult.optInt("code");
                if(code == 0){
                    wakeup_time = jResult.optInt("wakeup_time");
                    value = jResult.optString("data");

                    LogUtils.d(TAG, "wakeup_time is " + wakeup_time + ", data is " + value);

                }else if(code == 1){
                    wakeup_time = jResult.optInt("wakeup_time");
                    value = jResult.optString("data");

                    LogUtils.d(TAG, "likely wakeup_time is " + wakeup_time + ", data is " + value);

                    isLikely = true;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        WakeupRsp rsp = new WakeupRsp();
        rsp.iEndTimeMs = wakeup_time;
        rsp.sText = value;
        rsp.isLikelyAWakeup = isLikely;
        return rsp;
    }


    /**
     * Only rc 1 with an "error" object fills the code and message; every other case, including bad
     * JSON, returns code 0 with an empty message.
     */
    private WakeupError getError(String result){
        String errMsg = "";
        int errorCode = 0;
        try {
            LogUtils.d(TAG, "result is " + result);
            JSONObject object = new JSONObject(result);
            int rc = object.optInt("rc");
            if(rc == 1){
                JSONObject jResult = object.getJSONObject("error");
                errorCode = jResult.optInt("code");
                errMsg = jResult.optString("message");

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        WakeupError error = new WakeupError();
        error.errMsg = errMsg;
        error.errorCode = errorCode;

        return error;
    }

    /**
     * Immutable pairing of a wakeup time with its raw result string.
     */
    class WakeupData {
        final int wakeup_time;
        final String result;

        WakeupData(int wakeup_time, String result) {
            this.wakeup_time = wakeup_time;
            this.result = result;
        }
    }


}
