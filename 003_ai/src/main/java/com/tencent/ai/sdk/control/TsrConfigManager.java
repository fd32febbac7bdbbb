/*
 * Keeps voice-recognition timing and VAD settings in one lazily created singleton, with built-in
 * defaults that initManager can replace once from a debug config file on external storage.
 * SpeechManager calls initManager after a successful native load, and its silence setters store
 * values here before sending the stored value to the native layer. initManager also sends the
 * file's save-speech and log-time-format choices through SpeechManager.aisdkSetConfig and applies
 * its log display flags.
 */
package com.tencent.ai.sdk.control;

import android.os.Environment;

import com.tencent.ai.sdk.jni.CommonInterface;
import com.tencent.ai.sdk.jni.VoiceOnlineInterface;
import com.tencent.ai.sdk.utils.CFGParseHelper;
import com.tencent.ai.sdk.utils.LogUtils;

public class TsrConfigManager {
    /**
     * Resolved once when the class loads, so it reflects external storage at that moment.
     */
    private static final String mDirPath =  Environment.getExternalStorageDirectory() +"/tencent/config";

    private int m_SilentTime = 500;
    private int m_UserLocalVad = 1;
    private int m_SilentTimeout = 10000;
    private boolean mIgnoreWakeupWhenReco = false;
    private boolean init = false;

    private static TsrConfigManager sInstance;


    public static TsrConfigManager getInstance()
    {
        if (sInstance == null)
        {
            synchronized (TsrConfigManager.class)
            {
                if (sInstance == null)
                {
                    sInstance = new TsrConfigManager();
                }
            }
        }
        return sInstance;
    }

    public void initManager()
    {
        // Checked before and inside the lock so concurrent callers load the file once. init is set
        // even when no config loads, so later calls do not retry.
        if (init)
        {
            return;
        }
        synchronized (TsrConfigManager.class)
        {
            if (init)
            {
                return;
            }
            // A null result keeps the defaults: silent time 500, timeout 10000, local VAD 1.
            CFGParseHelper.DebugConfig config = CFGParseHelper.loadDebugConfig(mDirPath + "/tsr_conf.cfg");
            if (null != config)
            {
                m_SilentTime = config.m_SilentTime;
                m_SilentTimeout = config.m_SilentTimeout;
                SpeechManager.getInstance().aisdkSetConfig(VoiceOnlineInterface.AISDK_CONFIG_VOICE_SAVE_SPEECH, config.m_Save_Speech ? "1" : "0");
                SpeechManager.getInstance().aisdkSetConfig(CommonInterface.AISDK_CONFIG_LOG_TIME_FORMAT,
                        config.m_LogTime_Fomat ? String.valueOf(SpeechManager.VOICE_OFFLINE_TIME_FOMAT_MM) :
                                String.valueOf(SpeechManager.VOICE_OFFLINE_TIME_FOMAT_NOMAL));
                m_UserLocalVad = config.m_UserLocalVad;
                LogUtils.setDisplayLog(config.m_DisplayLog);
                LogUtils.setForceLog(config.m_ForceLog);

            }
            init = true;
        }
    }


    public int getSilentTime()
    {
        return m_SilentTime;
    }

    public void setSilentTime(int silTime)
    {
        m_SilentTime = silTime;
    }

    public int getSilentTimeout()
    {
        return m_SilentTimeout;
    }

    public void setSilentTimeout(int silTimeout)
    {
        m_SilentTimeout = silTimeout;
    }

    public int getUserLocalVad()
    {
        return m_UserLocalVad;
    }

    public boolean getIfIgnoreWakeupWhenReco()
    {
        return mIgnoreWakeupWhenReco;
    }

    public void setIfIgnoreWakeupWhenReco(boolean ignore)
    {
        mIgnoreWakeupWhenReco = ignore;
    }
}
