/*
 * Java entry points to the native online speech recognizer. Each public call first checks that the
 * native library is loaded and the online voice plugin is available, returns 10000 if not, and
 * otherwise forwards to a native method; the class keeps no state of its own between calls.
 * Results arrive later as the command codes declared here, which TVSCallBack recognizes through
 * cmd, queues on its online handler and hands to the listener registered for TrSolution.
 */
package com.tencent.ai.sdk.jni;

import android.support.annotation.NonNull;

import com.tencent.ai.sdk.utils.LogUtils;

/**
 * @Desc vr online
 */
public class VoiceOnlineInterface {

    private static final String TAG = VoiceOnlineInterface.class.getSimpleName();

    /**
     * Command codes reported to the Java callback; they run without gaps from 6000 to 6014.
     */
    public static final int AISDK_CMD_ONLINE_RECO_START = 6000;
    public static final int AISDK_CMD_ONLINE_RECO_SPEECH_START = 6001;
    public static final int AISDK_CMD_ONLINE_RECO_SPEECH_END = 6002;
    public static final int AISDK_CMD_ONLINE_RECO_RESULT = 6003;
    public static final int AISDK_CMD_ONLINE_RECO_INTERMEDIATE_RESULT = 6004;
    public static final int AISDK_CMD_ONLINE_RECO_DATA_VOLUME = 6005;
    public static final int AISDK_CMD_ONLINE_RECO_CANCELED = 6006;
    public static final int AISDK_CMD_ONLINE_RECO_TIMEOUT = 6007;
    public static final int AISDK_CMD_ONLINE_RECO_ERROR = 6008;
    public static final int AISDK_CMD_ONLINE_RECO_SPEECH_TIMEOUT = 6009;
    public static final int AISDK_CMD_ONLINE_RECO_FULL_MODE_FINISHED = 6010;
    public static final int AISDK_CMD_ONLINE_RECO_LOCAL_SIL_TIMEOUT = 6011;
    public static final int AISDK_CMD_ONLINE_RECO_INIT_STREAM_CLOUD_SUCCESS = 6012;
    public static final int AISDK_CMD_ONLINE_RECO_INIT_STREAM_CLOUD_FAILURE = 6013;
    public static final int AISDK_CMD_ONLINE_RECO_ONESHOT_SHORT_MODE_TIMEOUT = 6014;

    public static final int AISDK_FLAG_ONLINE_RECO_FULL_MODE = 1;
    public static final int AISDK_FLAG_ONLINE_RECO_MANUAL_MODE = 2;
    /**
     * Error codes and config keys reuse the same numbers as the commands, so a value such as 6001
     * only has meaning together with the channel it arrived on.
     */
    public static final int AISDK_ERROR_ONLINE_RECO_NOT_STARTED = 6000;
    public static final int AISDK_ERROR_ONLINE_RECO_CREATE_HANDLE_FAILED = 6001;

    public static final int AISDK_CONFIG_VOICE_ONLINE_BEGIN = 6000;
    // 收不到vad停止的超时时间
    public static final int AISDK_CONFIG_VOICE_ONLINE_TIMEOUT = 6001;
    public static final int AISDK_CONFIG_VOICE_ONLINE_MORESPEECH_TIMEOUT = 6002;
    public static final int AISDK_CONFIG_VOICE_ONLINE_ENABLE_CLOUDVAD = 6003;
    public static final int AISDK_CONFIG_VOICE_ONLINE_ENABLE_CALCULATE_VOLUME = 6004;
    public static final int AISDK_CONFIG_VOICE_VAD_SILENT_MAX = 6005;
    // 语言类型
    public static final int AISDK_CONFIG_VOICE_ONLINE_LANGUAGE_TYPE = 6006;
    public static final int AISDK_CONFIG_VOICE_ENV_TYPE = 6012;
    public static int AISDK_CONFIG_VOICE_SAVE_SPEECH = 6007;
    public static int AISDK_CONFIG_VOICE_ONLINE_SIL_TIMEOUT = 6008;
    public static int AISDK_CONFIG_VOICE_ONLINE_SIL_TIME = 6009;
    public static int AISDK_CONFIG_VOICE_ONLINE_USER_LOCAL_VAD = 6010;
    public static int AISDK_CONFIG_VOICE_ONLINE_IGNORE_WAKEUP_WHEN_RECO = 6013;
    public static int AISDK_CONFIG_VOICE_ONLINE_AUDIO_PEER_SIZE = 6014;

    /**
     * Matches exactly the fifteen command codes above, which amounts to 6000 <= command <= 6014;
     * for example 6012 is accepted and 6015 is not.
     */
    public static boolean cmd(final int command) {
        return command == AISDK_CMD_ONLINE_RECO_START || command == AISDK_CMD_ONLINE_RECO_SPEECH_START
                || command == AISDK_CMD_ONLINE_RECO_SPEECH_END || command == AISDK_CMD_ONLINE_RECO_RESULT
                || command == AISDK_CMD_ONLINE_RECO_INTERMEDIATE_RESULT || command == AISDK_CMD_ONLINE_RECO_DATA_VOLUME
                || command == AISDK_CMD_ONLINE_RECO_CANCELED || command == AISDK_CMD_ONLINE_RECO_TIMEOUT
                || command == AISDK_CMD_ONLINE_RECO_ERROR || command == AISDK_CMD_ONLINE_RECO_SPEECH_TIMEOUT
                || command == AISDK_CMD_ONLINE_RECO_FULL_MODE_FINISHED || command == AISDK_CMD_ONLINE_RECO_LOCAL_SIL_TIMEOUT
                || command == AISDK_CMD_ONLINE_RECO_INIT_STREAM_CLOUD_SUCCESS
                || command == AISDK_CMD_ONLINE_RECO_INIT_STREAM_CLOUD_FAILURE
                || command == AISDK_CMD_ONLINE_RECO_ONESHOT_SHORT_MODE_TIMEOUT;
    }

    /**
     * Both conditions are needed: with the library loaded but the online voice plugin unavailable,
     * every call still returns 10000.
     */
    public boolean isLoadSuccess() {
        return CommonInterface.isLoadSuccess() && CommonInterface.isPluginAvailable(CommonInterface.PLUGIN_VOICE_ONLINE);
    }

    public int init(@NonNull final String modelpath) {
        if (!isLoadSuccess()) {
            return 10000;
        }
        // An exception raised from the native call is logged and turned into 10000, the same code
        // as the not-loaded case, so callers cannot tell the two apart by the return value.
        try {
            return aisdkInitOnlineVoice2Text(modelpath);
        } catch (Exception e) {
            LogUtils.e(TAG, "cannot call native method", e);
        }
        return 10000;
    }

    /**
     * continueId and vadMode are passed to native unchanged; this layer does not check them.
     */
    public int start(final String continueId, final int vadMode) {
        if (!isLoadSuccess()) {
            return 10000;
        }
        try {
            return aisdkStartOnlineVoice2Text(continueId, vadMode);
        } catch (Exception e) {
            LogUtils.e(TAG, "cannot call native method", e);
        }
        return 10000;
    }

    /**
     * Unlike the other calls, an exception from the native side is not caught here and reaches the
     * caller.
     */
    public int appendAudio(@NonNull final byte[] audioData, final int datalen) {
        if (!isLoadSuccess()) {
            return 10000;
        }
        return aisdkInputOnlineVoice2TextAudioData(audioData, datalen);
    }

    /**
     * cancel and stop use the same guard and exception mapping as init; what they do to a running
     * session is decided on the native side.
     */
    public int cancel() {
        if (!isLoadSuccess()) {
            return 10000;
        }
        try {
            return aisdkCancelOnlineVoice2Text();
        } catch (Exception e) {
            LogUtils.e(TAG, "cannot call native method", e);
        }
        return 10000;
    }

    public int stop() {
        if (!isLoadSuccess()) {
            return 10000;
        }
        try {
            return aisdkStopOnlineVoice2Text();
        } catch (Exception e) {
            LogUtils.e(TAG, "cannot call native method", e);
        }
        return 10000;
    }

    public int setOnlineVoiceContext(int contextType, String contextData) {
        if (!isLoadSuccess()) {
            return 10000;
        }
        return 10000;
    }

    /**
     * JNI bindings called only by the wrappers above, each returning an int result code.
     */
    private native int aisdkInitOnlineVoice2Text(String modelpath);

    private native int aisdkStartOnlineVoice2Text(String contextId, int vadType);

    private native int aisdkInputOnlineVoice2TextAudioData(byte[] audioData, int datalen);

    private native int aisdkCancelOnlineVoice2Text();

    private native int aisdkStopOnlineVoice2Text();
}
