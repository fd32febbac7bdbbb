/*
 * Bridges the session layer to the native WakeupInterface. init resolves the model directory,
 * registers this object with SpeechManager as a message callback and initialises the native side.
 * Audio arrives through appendAudioData or as message 10, and native results arrive as
 * AISDK_CALLBACK_MSGID messages. handleResult parses those JSON results into a WakeupRsp or
 * WakeupError for the listener. currentCmd records the last command seen and is set to -1 by stop;
 * release cancels recognition and unregisters the callback.
 */
package com.tencent.ai.sdk.atw;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.tencent.ai.sdk.common.AudioPacket;
import com.tencent.ai.sdk.control.SpeechManager;
import com.tencent.ai.sdk.jni.CommonInterface;
import com.tencent.ai.sdk.jni.LoadingCallback;
import com.tencent.ai.sdk.jni.TVSCallBack;
import com.tencent.ai.sdk.jni.WakeupInterface;
import com.tencent.ai.sdk.utils.Logger;

import org.json.JSONObject;

public class MvwSolution implements Handler.Callback {


    private WakeupInterface wakeupInterface;

    private WakeupListener listener;

    private String resourceDir;
    private int currentCmd = WakeupConst.AISDK_CMD_WAKEUP_RECO_RESULT;

    MvwSolution() {
        wakeupInterface = new WakeupInterface();
    }

    void setLoadingCallback(@NonNull final LoadingCallback callback) {
        CommonInterface.setLoadingCallback(new LoadingCallback() {

            @Override
            public void onLoadFinished(boolean success) {
                // Passes the load result through so AtwSession's load-failure branch can run.
                callback.onLoadFinished(success);
            }
        });
    }

    int init(String resourceDir, WakeupListener listener, boolean withModelDir) {
        Logger.info("MVWSolution", "init Mvw");
        // Removes one trailing slash, for example /sdcard/res/ becomes /sdcard/res, so the
        // appended suffix gets a single separator; this changes the parameter, not the field.
        if (resourceDir != null) {
            resourceDir = resourceDir.replaceFirst("/$", ""); // 尾部去/
        }
        // With the example above, withModelDir false gives /sdcard/res/keywords_model and true
        // keeps /sdcard/res.
        if (!withModelDir) {
            this.resourceDir = resourceDir + "/keywords_model";
        } else {
            this.resourceDir = resourceDir;
        }
        this.listener = listener;
        // The key is the class name's hash, the same key release passes to removeCallback.
        SpeechManager.getInstance().addCallback(MvwSolution.class.getName().hashCode(), this);
        return wakeupInterface.init(this.resourceDir);
    }

    int start() {
        Logger.info("MVWSolution", "StartMvw");
        currentCmd = WakeupConst.AISDK_CMD_WAKEUP_RECO_START;
        int result = wakeupInterface.start("", 0);
        Logger.info("MVWSolution", "speechjni MVW -> start return " + result);
        return result;
    }


    int appendAudioData(byte[] buffer, int size) {
        return copyAndAppend(buffer, size);
    }

    private int copyAndAppend(final byte[] audioBuffer, final int audioSize) {
        // Copies exactly audioSize bytes into a new array, so the caller's buffer is not handed on
        // and the native side gets an array whose length equals size.
        byte[] audio = new byte[audioSize];
        System.arraycopy(audioBuffer, 0, audio, 0, audioSize);
        return appendAudio(audio, audioSize);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message 10 carries an AudioPacket that is appended without copying. Callback messages
        // carry a TVSCallBack.MsgData with the command and its JSON result. Every message, handled
        // or not, returns true.
        if (msg.what == 10) {
            AudioPacket audioMessage = (AudioPacket) msg.obj;
            if (audioMessage != null) {
                appendAudio(audioMessage.audioData, audioMessage.audioLength);
            }
        } else if (msg.what == CommonInterface.AISDK_CALLBACK_MSGID) {
            TVSCallBack.MsgData msgData = (TVSCallBack.MsgData) msg.obj;
            if (msgData != null) {
                handleResult(msgData.cmd, msgData.result);
            }
        }
        return true;
    }

    private int appendAudio(byte[] buffer, int size) {
        return wakeupInterface.appendAudio(buffer, size);
    }

    public int stopScene() {
        Logger.info("MVWSolution", "sessionStop scene");
        return stop();
    }

    public int stop() {
        Logger.info("MVWSolution", "sessionStop");
        int result = wakeupInterface.cancel();
        // -1 matches none of the WakeupConst commands.
        currentCmd = -1;
        return result;
    }

    public int release() {
        Logger.info("MVWSolution", "release mvw");
        // Cancels like stop but leaves currentCmd unchanged, and removes the callback registered
        // in init.
        int result = wakeupInterface.cancel();
        SpeechManager.getInstance().removeCallback(MvwSolution.class.getName().hashCode());
        return result;
    }


    public int setParam(String paramName, String paramValue) {
        Logger.info("MVWSolution", "setParam");
        return 0;
    }


    public void setSensitive(float sensitivity) {
        wakeupInterface.setSensitive(sensitivity);
    }

    public float getSensitive() {
        return wakeupInterface.getSensitive();
    }

    public float getScore() {
        return wakeupInterface.getScore();
    }

    private void handleResult(int cmd, String result) {
        // The command is stored before the listener check, so currentCmd updates even without a
        // listener. Only a result command with non-empty text reaches onWakeup; for example, rc 0
        // with code 2 leaves sText empty and is dropped. An error command is parsed again as a
        // WakeupError, and other commands only update currentCmd.
        currentCmd = cmd;
        WakeupRsp mWakeupRsp = parseWakeupRsp(result);
        if (listener == null) {
            return;
        }
        if (currentCmd == WakeupConst.AISDK_CMD_WAKEUP_RECO_RESULT) {
            if (!TextUtils.isEmpty(mWakeupRsp.sText)) {
                listener.onWakeup(mWakeupRsp);
            }
        } else if (currentCmd == WakeupConst.AISDK_CMD_WAKEUP_RECO_ERROR) {
            listener.onError(parseWakeupError(result));
        }
    }

    /**
     * 解析唤醒结果
     */
    private WakeupRsp parseWakeupRsp(String result) {
        // Expects {"rc":0,"result":{"code":0 or 1,"wakeup_time":...,"data":...}}, where code 1
        // marks a likely wakeup. A missing rc reads as 0 through optInt, and any parse failure
        // keeps the defaults. For example,
        // {"rc":0,"result":{"code":1,"wakeup_time":1200,"data":"hi"}} gives iEndTimeMs 1200, sText
        // hi and isLikelyAWakeup true.
        String data = "";
        int wakeup_time = 0;
        boolean isLikelyAWakeup = false;
        try {
            Logger.info("MVWSolution", "result is " + result);
            JSONObject json = new JSONObject(result);
            int rc = json.optInt("rc");
            if (rc == 0) {
                JSONObject jResult = json.getJSONObject("result");
                int code = jResult.optInt("code");
                if (code == 0) {
                    wakeup_time = jResult.optInt("wakeup_time");
                    data = jResult.optString("data");
                    Logger.info("MVWSolution",
                            "wakeup_time is " + wakeup_time + ", " + "data is " + data);
                } else if (code == 1) {
                    isLikelyAWakeup = true;
                    wakeup_time = jResult.optInt("wakeup_time");
                    data = jResult.optString("data");
                    Logger.info("MVWSolution", "likely wakeup_time is " + wakeup_time + ", "
                            + "data is " + data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        WakeupRsp mWakeupRsp = new WakeupRsp();
        mWakeupRsp.iEndTimeMs = wakeup_time;
        mWakeupRsp.sText = data;
        mWakeupRsp.isLikelyAWakeup = isLikelyAWakeup;
        return mWakeupRsp;
    }

    /**
     * 解析error
     */
    private WakeupError parseWakeupError(String result) {
        // Reads code and message from the error object only when rc is 1; otherwise, or on a parse
        // failure, the error is code 0 with an empty message.
        String errorMsg = "";
        int errorCode = 0;
        try {
            Logger.info("MVWSolution", "result is " + result);
            JSONObject json = new JSONObject(result);
            int rc = json.optInt("rc");
            if (rc == 1) {
                JSONObject errorObj = json.getJSONObject("error");
                errorCode = errorObj.optInt("code");
                errorMsg = errorObj.optString("message");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        WakeupError error = new WakeupError();
        error.errMsg = errorMsg;
        error.errorCode = errorCode;
        return error;
    }
}
