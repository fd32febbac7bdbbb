/*
 * Integer constants: the cloud TTS speaker parameter key and three speaker IDs, 0 to 2.
 */
package com.tencent.ai.sdk.settings;

public class ESpeaker {
    // 音色
    public final static int  ISS_TTS_PARAM_SPEAKER       = 1280;     // cloud tts 音色参数
    // 0-Y音色，1-L音色，2-D音色
    public final static int  Y_SPEACHER_ID   =  0;
    public final static int  LIBAI_SPEAKER_ID     =  1;
    public final static int  DAJI_SPEAKER_ID     =  2;
}
