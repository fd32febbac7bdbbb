/*
 * Mutable carrier with public fields for either an audio chunk (mode, buffer, size) or a display
 * item (id, show type, text, optional object). Each constructor fills only its own group.
 */
package com.tencent.ai.sdk.content;

public class SendTranData {

    public SendTranData(int iMode, byte[] audioBuffer, int auidioSize){
        this.iMode = iMode;
        this.audioBuffer = audioBuffer;
        this.auidioSize = auidioSize;
    }

    public SendTranData(String id, int showType, String extraMsg) {
        this.id = id;
        this.showType = showType;
        this.extraMsg = extraMsg;
    }
    public SendTranData(String id, int showType, String extraMsg, Object o) {
        this.id = id;
        this.showType = showType;
        this.extraMsg = extraMsg;
        this.obj = o;
    }

    /**
     * The initializer runs before the constructor bodies, so only the audio constructor replaces
     * the 2; display-item instances keep it.
     */
    public int iMode = 2;
    public int auidioSize;
    public byte[] audioBuffer;
    public String id;
    public int showType;
    public String extraMsg;
    public Object obj;
}
