package com.tencent.ai.sdk.jni;

import android.support.annotation.NonNull;

/**
 * @Desc vr offline
 */
public class VoiceOfflineInterface {

    public static final int AISDK_CMD_OFFLINE_RECO_START = 5000;
    public static final int AISDK_CMD_OFFLINE_RECO_SPEECH_START = 5001;
    public static final int AISDK_CMD_OFFLINE_RECO_SPEECH_END = 5002;
    public static final int AISDK_CMD_OFFLINE_RECO_RESULT = 5003;
    public static final int AISDK_CMD_OFFLINE_RECO_INTERMEDIATE_RESULT = 5004;
    public static final int AISDK_CMD_OFFLINE_RECO_DATA_VOLUME = 5005;
    public static final int AISDK_CMD_OFFLINE_RECO_CANCELED = 5006;
    public static final int AISDK_CMD_OFFLINE_RECO_TIMEOUT = 5007;
    public static final int AISDK_CMD_OFFLINE_RECO_ERROR = 5008;

    /**
     * Offline recognition callbacks use commands 5000 to 5008.
     */
    public static boolean cmd(final int command) {
        return command == AISDK_CMD_OFFLINE_RECO_START || command == AISDK_CMD_OFFLINE_RECO_SPEECH_START
                || command == AISDK_CMD_OFFLINE_RECO_SPEECH_END || command == AISDK_CMD_OFFLINE_RECO_RESULT
                || command == AISDK_CMD_OFFLINE_RECO_INTERMEDIATE_RESULT || command == AISDK_CMD_OFFLINE_RECO_DATA_VOLUME
                || command == AISDK_CMD_OFFLINE_RECO_CANCELED || command == AISDK_CMD_OFFLINE_RECO_TIMEOUT
                || command == AISDK_CMD_OFFLINE_RECO_ERROR;
    }

    public boolean isLoadSuccess() {
        // Offline recognition needs plugin 2 along with the common library.
        return CommonInterface.isLoadSuccess() && CommonInterface.isPluginAvailable(CommonInterface.PLUGIN_VOICE_OFFLINE);
    }

    /**
     * Offline ASR init
     * @param dataPath directory of data files
     * @param vadDataPath Vad data file path
     * @return  errorCode
     */
    public int init(@NonNull final String dataPath, @NonNull final String vadDataPath) {
        if (!isLoadSuccess()) {
            return 10000;
        }
        // Init runs before start; dataPath holds model data and vadDataPath points to the voice
        // activity detection data.
        return aisdkStartOfflineInitVoice(dataPath, vadDataPath);
    }

    /**
     * Offline ASR init; the engine sends its results to callBack
     */
    public int init(@NonNull String modePathRoot, @NonNull String modelPathTvw, TVSCallBack callBack) {
        if (!isLoadSuccess()) {
            return 10000;
        }
        return aisdkStartOfflineInitVoice(modePathRoot, modelPathTvw, callBack);
    }

    /**
     * set Vad silence time
     * @param vadSilTime Vad silence time
     */
    public void setVadSilTime(final int vadSilTime) {
        // The VAD setters return nothing, so calls made while the native side is unavailable are
        // dropped without any signal.
        if (!isLoadSuccess()) {
            return;
        }
        aisdkStartOfflineSetVadSilTime(vadSilTime);
    }

    /**
     * set Vad silence timeout
     * @param vadSilTimeout Vad silence timeout
     */
    public void setVadSilTimeout(final int vadSilTimeout) {
        if (!isLoadSuccess()) {
            return;
        }
        aisdkStartOfflineSetVadSilTimeout(vadSilTimeout);
    }

    /**
     * start VR
     * @param userInfoPath hclg name
     * @param enableRealTimeRecoResult true means enable intermediate result, false otherwise
     * @param uniqueId unique Id
     * @return errorCode
     */
    public int start(final String userInfoPath, final boolean enableRealTimeRecoResult,
                        final String uniqueId) {
        if (!isLoadSuccess()) {
            return 10000;
        }
        // userInfoPath names the dictionary built by updateDict; with enableRealTimeRecoResult
        // set, intermediate results arrive as command 5004.
        return aisdkStartOfflineStartVoice(userInfoPath, enableRealTimeRecoResult, uniqueId);
    }

    /**
     * append audio data
     * @param audioData audio data
     * @param datalen data length
     * @return errorCode
     */
    public int appendAudio(@NonNull final byte[] audioData, final int datalen) {
        if (!isLoadSuccess()) {
            return 10000;
        }
        // datalen tells native code how many bytes of audioData to read; a reused buffer can be
        // longer than that.
        return aisdkStartOfflineAppendAudioData(audioData, datalen);
    }

    /**
     * cancel VR
     * @return errorCode
     */
    public int cancel() {
        if (!isLoadSuccess()) {
            return 10000;
        }
        return aisdkCancelOfflineVoice2Text();
    }

    /**
     * stop VR
     * @return errorCode
     */
    public int stop() {
        if (!isLoadSuccess()) {
            return 10000;
        }
        return aisdkStartOfflineStopVoice();
    }

    /**
     * Offline ASR createDict
     * @return errorCode
     */
    public int createDict() {
        if (!isLoadSuccess()) {
            return 10000;
        }
        return aisdkStartOfflineCreateDict();
    }

    /**
     * Offline ASR UpdateDict
     * @param userInfoPath hclg name
     * @param userInfo userInfo
     * @return errorCode
     */
    public int updateDict(final String userInfoPath, final UserInfo userInfo) {
        if (!isLoadSuccess()) {
            return 10000;
        }
        // The UserInfo lists are read by native code, so fields left null mean no entries of that
        // type.
        return aisdkStartOfflineUpdateDict(userInfoPath, userInfo);
    }

    public int setKeywords(final UserInfo userInfo) {
        if (!isLoadSuccess()) {
            return 10000;
        }
        // Only the keywords list is used for wakeup keywords.
        return aisdkStartOfflineSetTvwKeyWords(userInfo);
    }

    /**
     * Offline ASR releaseDict
     * @return errorCode
     */
    public int releaseDict() {
        if (!isLoadSuccess()) {
            return 10000;
        }
        return aisdkStartOfflineReleaseDict();
    }

    /**
     * Offline ASR init
     * @param dataPath directory of data files
     * @param vadDataPath Vad data file path
     * @return  errorCode
     */
    private native int aisdkStartOfflineInitVoice(String dataPath, String vadDataPath);

    private native int aisdkStartOfflineInitVoice(String dataPath, String vadDataPath, TVSCallBack callBack);

    /**
     * set vad silence time
     * @param vadSilTime vad silence time
     */
    private native void aisdkStartOfflineSetVadSilTime(int vadSilTime);

    /**
     * set vad silence timeout
     * @param vadSilTimeout vad silence timeout
     */
    private native void aisdkStartOfflineSetVadSilTimeout(int vadSilTimeout);

    /**
     * start VR
     * @param userInfoPath hclg name
     * @param enableRealTimeRecoResult true means enable intermediate result, false otherwise
     * @param uniqueId unique Id
     * @return errorCode
     */
    private native int aisdkStartOfflineStartVoice(String userInfoPath, boolean enableRealTimeRecoResult,
                                                   String uniqueId);

    /**
     * append audio data
     * @param audioData audio data
     * @param datalen data length
     * @return errorCode
     */
    private native int aisdkStartOfflineAppendAudioData(byte[] audioData, int datalen);

    /**
     * cancel vr
     * @return errorCode
     */
    private native int aisdkCancelOfflineVoice2Text();

    /**
     * stop vr
     * @return errorCode
     */
    private native int aisdkStartOfflineStopVoice();

    /**
     * CreateDict
     * @return errorCode
     */
    private native int aisdkStartOfflineCreateDict();

    /**
     * Offline ASR UpdateDict
     * @param userInfoPath hclg name
     * @param userInfo userInfo
     * @return  errorCode
     */
    private native int aisdkStartOfflineUpdateDict(String userInfoPath, UserInfo userInfo);

    /**
     * set tvw keyword
     * @param userInfo userInfo
     * @return  errorCode
     */
    private native int aisdkStartOfflineSetTvwKeyWords(UserInfo userInfo);

    /**
     * Offline ASR DestroyDict
     * @return  errorCode
     */
    private native int aisdkStartOfflineReleaseDict();
}
