/*
 * Drives the native offline wakeup engine through WakeupInterface and turns its results into
 * WakeupRsp callbacks. initWakeup must run first: it builds the model path, stores the listener
 * and subscribes this object as a SpeechManager message callback. Audio reaches the engine from
 * appendAudio, which copies the caller's bytes, or from message 10, which feeds a packet as is.
 * Engine results come back as callback messages, and onResult updates the state, notifies the
 * listener and restarts recognition.
 */
package com.tencent.ai.sdk.atw;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.ai.sdk.common.AudioPacket;
import com.tencent.ai.sdk.control.SpeechManager;
import com.tencent.ai.sdk.jni.CommonInterface;
import com.tencent.ai.sdk.jni.TVSCallBack;
import com.tencent.ai.sdk.jni.WakeupInterface;
import com.tencent.ai.sdk.utils.AiLog;

import org.json.JSONObject;

public class WakeupSolution implements Handler.Callback {


    private WakeupListener listener;
    private WakeupInterface wakeupInterface;
    private String modelPath;

    /**
     * Because the state starts at the result command, appendAudio drops audio until start sets the
     * start command.
     */
    private int state = WakeupInterface.AISDK_CMD_WAKEUP_RECO_RESULT;

    public WakeupSolution() {
        wakeupInterface = new WakeupInterface();
    }

    public int initWakeup(String resDir, WakeupListener listener) {
        AiLog.debug("MVWSolution", "init Mvw");
        if (null != resDir) {
            // Strips one trailing slash, so "/data/res/" gives the model path
            // "/data/res/keywords_model".
            resDir = resDir.replaceFirst("/$", "");
        }
        modelPath = resDir + "/keywords_model";

        this.listener = listener;

        // 订阅事件
        SpeechManager.getInstance()
                .addCallback(WakeupSolution.class.getName().hashCode(), this);

        return wakeupInterface.aisdkInitOfflineWakeup(modelPath);

    }

    /**
     * 会话开始
     */
    public int start() {
        AiLog.debug("MVWSolution", "StartMvw");
        state = WakeupInterface.AISDK_CMD_WAKEUP_RECO_START;
        //参数可空
        int ret = wakeupInterface.aisdkStartOfflineWakeup("", 0);
        AiLog.debug("MVWSolution", "speechjni MVW -> start return " + ret);
        return ret;
    }

    /**
     * 追加数据
     */
    public int appendAudio(byte[] data, int len) {
        // Returns 0 without feeding only while the state equals the result command; any other
        // state, including -1 after stop, feeds the engine.
        if (state == WakeupInterface.AISDK_CMD_WAKEUP_RECO_RESULT) {
            return 0;
        }
        return copyAndAppend(data, len);
    }

    private int copyAndAppend(byte[] data, int len) {
        // Copies exactly len bytes; a len above data.length throws IndexOutOfBoundsException and a
        // negative len throws NegativeArraySizeException.
        byte[] copyData = new byte[len];
        System.arraycopy(data, 0, copyData, 0, len);
        return feedAudio(copyData, len);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message 10 carries an AudioPacket whose bytes go straight to the engine, with no copy
        // and no state check; every message is reported as handled.
        if (msg.what == 10) {
            AudioPacket packet = (AudioPacket) msg.obj;
            if (packet != null) {
                feedAudio(packet.audioData, packet.audioLength);
            }
        } else if (msg.what == CommonInterface.AISDK_CALLBACK_MSGID) {
            TVSCallBack.MsgData msgData = (TVSCallBack.MsgData) msg.obj;
            if (msgData != null) {
                onResult(msgData.cmd, msgData.result);
            }
        }
        return true;
    }

    /**
     * 追加音频
     */
    private int feedAudio(byte[] data, int len) {
        return wakeupInterface.aisdkInputOfflineWakeupAudioData(data, len);
    }

    /**
     * 会话停止场景
     */
    public int stopScene() {
        AiLog.debug("MVWSolution", "sessionStop scene");
        return stop();
    }

    public int stop() {
        AiLog.debug("MVWSolution", "sessionStop");
        int ret = wakeupInterface.aisdkCancelOfflineWakeup();
        state = -1;

        return ret;

    }

    /**
     * 释放资源
     */
    public int release() {
        AiLog.debug("MVWSolution", "release mvw");
        int ret = wakeupInterface.aisdkCancelOfflineWakeup();

        // Uses the same class-name hash key as initWakeup, so no further engine messages reach
        // this object.
        SpeechManager.getInstance().removeCallback(WakeupSolution.class.getName().hashCode());

        return ret;
    }

    public int setParam(String key, String value) {
        AiLog.debug("MVWSolution", "setParam");
        // Ignores both arguments and always reports 0.
        return 0;
    }

    /**
     * 离线唤醒结果回调
     */
    private void onResult(int cmd, String result) {
        // The incoming command becomes the state, so a start command reenables appendAudio and a
        // result command triggers the restart below.
        this.state = cmd;

        WakeupRsp wakeupRsp = parseResult(result);

        if (listener != null && state == WakeupInterface.AISDK_CMD_WAKEUP_RECO_RESULT
                && !TextUtils.isEmpty(wakeupRsp.sText)) {
            listener.onWakeup(wakeupRsp);
        }

        // 需要重新启动唤醒
        if (state == WakeupInterface.AISDK_CMD_WAKEUP_RECO_RESULT) {
            // The state goes back to start before restarting, so audio keeps flowing for the next
            // keyword.
            state = WakeupInterface.AISDK_CMD_WAKEUP_RECO_START;
            int ret = wakeupInterface.aisdkStartOfflineWakeup("", 0);
            AiLog.debug("MVWSolution", "onATWWakeup start wakeup:" + ret);
        }

    }

    /**
     * 解析结果JSON字符串
     */
    private WakeupRsp parseResult(String result) {
        int wakeupTime = 0;
        String keyword = "";
        try {
            AiLog.debug("MVWSolution", "result is " + result);
            JSONObject resultJson = new JSONObject(result);

            int rc = resultJson.optInt("rc");

            // Only rc 0 with result.code 0 fills the values; for example
            // {"rc":0,"result":{"code":0,"wakeup_time":1200,"data":"hi"}} yields iEndTimeMs 1200
            // and text hi. Other input, including malformed JSON, yields 0 and empty text, which
            // onResult never passes on.
            if (rc == 0) {
                JSONObject subRes = resultJson.getJSONObject("result");
                int errCode = subRes.optInt("code");
                if (errCode == 0) {
                    wakeupTime = subRes.optInt("wakeup_time");
                    keyword = subRes.optString("data");
                    AiLog.debug("MVWSolution", "wakeup_time is " + wakeupTime + ", data is " + keyword);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        WakeupRsp rsp = new WakeupRsp();
        rsp.iEndTimeMs = wakeupTime;
        rsp.sText = keyword;

        return rsp;
    }

}
