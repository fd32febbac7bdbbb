package com.tencent.ai.sdk.jni;

import android.support.annotation.NonNull;

/**
 * @Desc TTS offline
 */
public class TTSOfflineInterface {

    /**    AI CMD   **/

    public static final int AISDK_CMD_TTS_RESULT = 3000;
    public static final int AISDK_CMD_TTS_ERROR = 3001;

    /**    TTS code  **/

    public static final int AISDK_RESULT_CODE_TTS_BEGIN = 0;
    public static final int AISDK_RESULT_CODE_TTS_DATA = 1;
    public static final int AISDK_RESULT_CODE_TTS_END = 2;

    /**
     * Offline TTS callbacks use commands 3000 and 3001; TVSCallBack routes any command matching
     * here to the offline TTS listener.
     */
    public static boolean cmd(final int command) {
        return command == AISDK_CMD_TTS_RESULT || command == AISDK_CMD_TTS_ERROR;
    }

    public boolean isLoadSuccess() {
        // Offline TTS needs both the common native library and plugin 6; every wrapper below
        // returns 10000 without calling native code when either is missing.
        return CommonInterface.isLoadSuccess() && CommonInterface.isPluginAvailable(CommonInterface.PLUGIN_TTS_OFFLINE);
    }

    /**
     * init TTS
     * @param dataPath directory of data
     * @param callBack jni callback
     * @return errorCode
     */
    public int create(@NonNull final String dataPath, @NonNull final TVSCallBack callBack) {
        // 10000 is the code every wrapper in this package returns when the native side is not
        // available.
        if (!isLoadSuccess()) {
            return 10000;
        }
        // The callback object receives every native event, so the same TVSCallBack instance must
        // stay registered for later synthesis results.
        return aisdkTTSCreate(dataPath, callBack);
    }

    /**
     * start TTS
     * @param text text string
     * @param voiceResId key of this synthesis
     * @return errorCode
     */
    public int synthesize(@NonNull final String text, final int voiceResId) {
        if (!isLoadSuccess()) {
            return 10000;
        }
        // The voiceResId comes back as the callback key, letting results be matched to this
        // request.
        return aisdkTTSSynthesize(text, voiceResId);
    }

    /**
     * speaker voice
     * @param speaker speaker voice
     * @return errorCode
     */
    public int setSpeaker(final int speaker) {
        if (!isLoadSuccess()) {
            return 10000;
        }
        return aisdkTTSSetSpeaker(speaker);
    }

    /**
     * stop TTS
     * @return errorCode
     */
    public int cancel() {
        if (!isLoadSuccess()) {
            return 10000;
        }
        return aisdkTTSCancel();
    }

    /**
     * release resource
     * @return errorCode
     */
    public int release() {
        if (!isLoadSuccess()) {
            return 10000;
        }
        // After destroy, synthesize needs a new create call; the load check alone does not guard
        // this.
        return aisdkTTSDestroy();
    }

    /**
     * init TTS
     * @param dataPath directory of data files
     * @param callBack jni callback
     * @return errorCode
     */
    private native int aisdkTTSCreate(String dataPath, TVSCallBack callBack);

    /**
     * start TTS
     * @param text text that synthesize
     * @param voiceResId key of this synthesis
     * @return errorCode
     */
    private native int aisdkTTSSynthesize(String text, int voiceResId);

    /**
     * speaker voice
     * @param speaker speaker voice
     * @return errorCode
     */
    private native int aisdkTTSSetSpeaker(int speaker);

    /**
     * stop TTS
     * @return errorCode
     */
    private native int aisdkTTSCancel();

    /**
     * release resource
     * @return errorCode
     */
    private native int aisdkTTSDestroy();
}
