/*
 * Holds speech silence settings, with defaults of 500 for silence time and 10000 ms for the
 * silence timeout, plus a mode and an ignore-wakeup flag. loadConfig reads a debug config file
 * from a fixed external-storage directory. When that parse yields a config, it overrides silence
 * time, timeout and mode, forwards the save-speech and log-time-format flags to the SDK through
 * SpeechManager, and sets the Logger display and force flags. SpeechManager calls loadConfig after
 * a successful start, and its setters store values here before sending the stored value to the
 * SDK.
 */
package com.tencent.ai.sdk.control;

import android.os.Environment;

import com.tencent.ai.sdk.jni.CommonInterface;
import com.tencent.ai.sdk.jni.VoiceOnlineInterface;
import com.tencent.ai.sdk.utils.CFGParseHelper;
import com.tencent.ai.sdk.utils.Logger;

public class SilenceConfig {

    private int silenceTime;
    private int mode;
    private int silenceTimeout; // 静音超时时间, 启动语音识别后，如果静音时间超过该值,则后台主动停止语音识别
    private boolean ignoreWakeupWhenReco; // 收到正在识别时是否忽略本次唤醒

    private static SilenceConfig instance;

    private static final String configPath = Environment.getExternalStorageDirectory() + "/examplevendor/config";

    public SilenceConfig() {
        silenceTime = 500;
        mode = 0;
        silenceTimeout = 10 * 1000;
        ignoreWakeupWhenReco = false;
    }

    public static SilenceConfig getInstance() {
        if (instance == null) {
            synchronized (SilenceConfig.class) {
                if (instance == null) {
                    instance = new SilenceConfig();
                }
            }
        }
        return instance;
    }

    private boolean configLoaded;

    public void loadConfig() {
        // Checked before and again inside the class lock, so a true flag makes every call return
        // without reading the file.
        if (configLoaded) {
            return;
        }
        synchronized (SilenceConfig.class) {
            if (configLoaded) {
                return;
            }
            // A null result leaves every default in place and sends nothing to the SDK.
            CFGParseHelper.DebugConfig config = CFGParseHelper.loadDebugConfig(configPath + "/tsr_conf.cfg");
            if (config != null) {
                silenceTime = config.m_SilentTime;
                silenceTimeout = config.m_SilentTimeout;
                SpeechManager.getInstance().aisdkSetConfig(VoiceOnlineInterface.AISDK_CONFIG_VOICE_SAVE_SPEECH, config.m_Save_Speech ? "1" : "0");
                // A true flag is sent as "2", false as "1".
                SpeechManager.getInstance().aisdkSetConfig(CommonInterface.AISDK_CONFIG_LOG_TIME_FORMAT, config.m_LogTime_Fomat ? "2" : "1");
                mode = config.m_UserLocalVad;

                Logger.setDisplayLog(config.m_DisplayLog);
                Logger.setForceLog(config.m_ForceLog);
            }
        }
    }

    public int getSilenceTime() {
        return silenceTime;
    }

    public void setSilenceTime(int silenceTime) {
        this.silenceTime = silenceTime;
    }

    public int getSilenceTimeout() {
        return silenceTimeout;
    }

    public void setSilenceTimeout(int silenceTimeout) {
        this.silenceTimeout = silenceTimeout;
    }

    public boolean isIgnoreWakeupWhenReco() {
        return ignoreWakeupWhenReco;
    }

    public void setIgnoreWakeupWhenReco(boolean ignoreWakeupWhenReco) {
        this.ignoreWakeupWhenReco = ignoreWakeupWhenReco;
    }
}
