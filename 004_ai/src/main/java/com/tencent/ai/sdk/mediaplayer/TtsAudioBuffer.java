/*
 * Plain data holder for one chunk of synthesized audio, together with the text, segment and end
 * flags that the playback thread reads.
 */
package com.tencent.ai.sdk.mediaplayer;

public class TtsAudioBuffer {

    public int order;

    public int segmentId;       // 整段文本的句子编号

    public String text;         // 当前音频片段对应的文本

    public byte[] byteData;     // 音频内容

    public boolean isEnd;       // 是否为整段文本的最后一段

    public int dataLen;         // 当前音频片段对应的文本长度

    public boolean isLast;

    public boolean isNewSegment; // 是否为新句的首个音频包

    public boolean isPreload;

}
