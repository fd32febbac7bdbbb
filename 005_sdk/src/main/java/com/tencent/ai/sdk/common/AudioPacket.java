/*
 * Mutable carrier for either an audio chunk (version, bytes, length) or a text message (session,
 * type, text, extra); fields the chosen constructor leaves unset keep their defaults.
 */
package com.tencent.ai.sdk.common;

public class AudioPacket {

    public AudioPacket(int version, byte[] audioData, int audioLength) {
        this.protocolVersion = version;
        this.audioData = audioData;
        this.audioLength = audioLength;
    }

    public AudioPacket(String sessionId, int msgType, String inputText, Object extra) {
        // This constructor keeps protocolVersion at 2 and audioData null.
        this.sessionId = sessionId;
        this.msgType = msgType;
        this.payloadText = inputText;
        this.extra = extra;
    }

    /**
     * 协议版本号
     */
    public int protocolVersion = 2;


    public byte[] audioData;
    public int audioLength;

    public String sessionId;
    public int msgType;
    public String payloadText;
    public Object extra;

}
