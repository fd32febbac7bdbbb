/*
 * Holds the callback codes for offline speech synthesis (3000 result, 3001 error) and its
 * per-chunk result codes. It also declares the native calls that create, drive, cancel and destroy
 * the synthesizer, with a TVSCallBack passed at creation.
 */
package com.tencent.ai.sdk.jni;

import com.tencent.ai.sdk.utils.LibraryUtils;

public class TTSOfflineInterface {

    /**
     * Set once at class initialization, where a return of 0 from loadLibrary counts as success;
     * isLoadSuccess reports it.
     */
    private static boolean loadSuccess = LibraryUtils.loadLibrary("ttsof") == 0;
    public static final int AISDK_CMD_TTS_RESULT = 3000;
    public static final int AISDK_CMD_TTS_ERROR = AISDK_CMD_TTS_RESULT + 1;
    public static final int AISDK_RESULT_CODE_TTS_BEGIN = 0; /* 第一个 tts 数据块 */
    public static final int AISDK_RESULT_CODE_TTS_DATA = 1;  /* 并非第一个也非最后一个 tts 数据块 */
    public static final int AISDK_RESULT_CODE_TTS_END = 2; /* 最后一个 tts 数据块 */

    private static final int SPEAKER_ID_DINGDANG = 0;
    private static final int SPEAKER_ID_LIBAI = 1;
    private static final int SPEAKER_ID_DAJI = 2;

    public static boolean cmd(int cmd) {
        return cmd == AISDK_CMD_TTS_RESULT || cmd == AISDK_CMD_TTS_ERROR;
    }

    public boolean isLoadSuccess() {
        return loadSuccess;
    }

    public native int aisdkTTSCreate(String mode, TVSCallBack cb);

    public native int aisdkTTSSynthesize(String text, int sid);

    public native int aisdkTTSSetSpeaker(int speaker);

    public native int aisdkTTSCancel();

    public native int aisdkTTSDestroy();

}
