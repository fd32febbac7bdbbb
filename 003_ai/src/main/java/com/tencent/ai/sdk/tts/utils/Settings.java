/*
 * Holds integer language codes that mark text as English or Chinese.
 */
package com.tencent.ai.sdk.tts.utils;

public class Settings {

    //语言类型
    public static final int LANG_ENGLISH = 0x01;
    public static final int LANG_CHINESE = 0x02;

}
