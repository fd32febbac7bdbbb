/*
 * Mutable unit of text built one character at a time, tagged with a token kind, a language code
 * from Settings, and flags for a trailing blank and a sentence end.
 */
package com.tencent.ai.sdk.tts.utils;

class Token {

    //token类型
    static final int TOKEN_CHINESE = 0;
    static final int TOKEN_ENGLISH = 1;
    static final int TOKEN_NUMBER = 3;
    static final int TOKEN_SYMBOL = 4;

    /**
     * Starts at -1, which matches none of the TOKEN_ constants until setType is called.
     */
    private int type = -1;          //类型
    private String text = "";       //文本
    private boolean endWithBlank = false;
    private boolean sentenceEnd = false;
    /**
     * Defaults to Chinese until setLang changes it.
     */
    private int lang = Settings.LANG_CHINESE;

    //追加一个字符到文本末尾
    String append(char token){
        // setText can store null, so the text is reset first; otherwise null plus 'a' would give
        // "nulla" instead of "a".
        if(text==null){
            text = "";
        }
        text += token;
        return text;
    }

    int getType() {
        return type;
    }

    void setType(int type) {
        this.type = type;
    }

    String getText() {
        return text;
    }

    void setText(String text) {
        this.text = text;
    }

    void setEndWithBlank(boolean flag){
        endWithBlank = flag;
    }

    boolean isEndWithBlank(){
        return endWithBlank;
    }

    boolean isSentenceEnd() {
        return sentenceEnd;
    }

    void setSentenceEnd(boolean sentenceEnd) {
        this.sentenceEnd = sentenceEnd;
    }

    void setLang(int lang) {
        this.lang = lang;
    }

    int getLang() {
        return lang;
    }

}
