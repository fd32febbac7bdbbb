/*
 * Integer codes shared by the TTS classes: command ids 3000/3001 tag offline engine results and
 * errors, 4000/4001 tag online ones, and the result codes mark where a chunk sits in a synthesized
 * stream.
 */
package com.tencent.ai.sdk.tts;

public class TtsConst {
    public static final int AISDK_CMD_TTS_OFFLINE_RESULT = 3000;
    public static final int AISDK_CMD_TTS_OFFLINE_ERROR = 3001;
    public static final int AISDK_RESULT_OFFLINE_CODE_TTS_BEGIN = 0;
    public static final int AISDK_RESULT_OFFLINE_CODE_TTS_DATA = 1;
    public static final int AISDK_RESULT_OFFLINE_CODE_TTS_END = 2;

    public static final int AISDK_CMD_TTS_RESULT = 4000;
    public static final int AISDK_CMD_TTS_ERROR = 4001;
    public static final int AISDK_RESULT_CODE_TTS_DATA = 0;
    public static final int AISDK_RESULT_CODE_TTS_LAST_DATA = 1;
}
