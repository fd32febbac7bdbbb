/*
 * Constants for choosing the online synthesis voice. One config key is paired with string speaker
 * values.
 */
package com.tencent.ai.sdk.tts;

import com.tencent.ai.sdk.jni.TtsOnlineInterface;

public class TtsParams {
    /**
     * The key is taken from the online engine's role config id. The string constants below are the
     * values meant to go with it.
     */
    public static final int KEY_ONLINE_SPEAKER = TtsOnlineInterface.AISDK_CONFIG_TTS_ROLE;

    public static final String VALUE_ONLINE_SPEAKER_DEFAULT = "0";
    public static final String VALUE_ONLINE_SPEAKER_ZHOULONGFEI = "2";
    public static final String VALUE_ONLINE_SPEAKER_CHENANQI = "3";
    public static final String VALUE_ONLINE_SPEAKER_YEZI = "4";
    public static final String VALUE_ONLINE_SPEAKER_YEWAN = "5";
    public static final String VALUE_ONLINE_SPEAKER_DAJI = "6"; // 妲己
    public static final String VALUE_ONLINE_SPEAKER_LIBAI = "7"; // 李白
    public static final String VALUE_ONLINE_SPEAKER_NEZHA = "9"; // 哪吒
}
