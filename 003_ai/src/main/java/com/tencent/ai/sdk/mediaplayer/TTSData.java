/*
 * Mutable record of one TTS chunk, holding its PCM bytes, text, task id and flags that the play
 * thread reads to play audio and report progress.
 */
package com.tencent.ai.sdk.mediaplayer;

import com.tencent.ai.sdk.tts.ITtsListener;

public class TTSData {
    public int sTaskId;
    public ITtsListener mCallback;
    public boolean mFirst;
    public boolean end;
    public String sText;
    public String sFilePath;
    public String sFileName;
    public boolean mStream;
    public byte[] mByteData;
    public int sMsgId;
    public int dataLen;
    public boolean isEnd;
}
