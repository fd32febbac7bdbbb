/*
 * Plays streamed text-to-speech audio through one shared instance. Each playAudio call wraps a
 * chunk and its segment data in a TtsAudioBuffer and queues it on the current TtsStream, which it
 * fetches again from TtsSolution on every call. An AudioTrackPlayThread is created only when
 * setListener has armed playPending, so setListener must come before the chunks whose playback
 * should start a thread. The lock guards ttsQueue when it is swapped or cleared. stop, release,
 * pause and resume return 21000 normally and 10000 if the thread call throws.
 */
package com.tencent.ai.sdk.mediaplayer;

import android.content.Context;
import android.media.MediaPlayer;

import com.tencent.ai.sdk.tts.ITtsListener;
import com.tencent.ai.sdk.tts.TtsDataInfo;
import com.tencent.ai.sdk.tts.TtsSolution;
import com.tencent.ai.sdk.utils.Logger;

public class TTSStreamPlayer {

    /**
     * Volatile so the double-checked lock in getInstance never publishes a half-built instance.
     */
    private volatile static TTSStreamPlayer instance = null;

    private Context context = null;

    private int status = 0;

    private ITtsListener listener = null;
    private MediaPlayer mediaPlayer = null;
    /**
     * Guards ttsQueue while playAudio, stop and release reassign or clear it.
     */
    private Object lock = new Object();
    public TtsStream ttsQueue = null;


    private AudioTrackPlayThread playThread = null;
    /**
     * Set by setListener and cleared after a thread starts or by stop and release, so one
     * setListener starts at most one thread.
     */
    private boolean playPending = false;

    /**
     * Only 1 or 3 are accepted by setStreamType; for example 2 leaves the previous value.
     */
    private int streamType = 1;
    /**
     * Read only when a play thread is created, so setVolume does not change a thread that is
     * already running.
     */
    private int volume = 3;

    /**
     * The context is used only on the first call; later contexts are ignored once the instance
     * exists.
     */
    public static TTSStreamPlayer getInstance(Context context) {
        if(TTSStreamPlayer.instance == null) {
            synchronized (TTSStreamPlayer.class) {
                if (TTSStreamPlayer.instance == null) {
                    TTSStreamPlayer.instance = new TTSStreamPlayer(context);
                }
            }
        }
        return TTSStreamPlayer.instance;
    }

    public TTSStreamPlayer(Context context){
        this.context = context;
    }

    public void setListener(ITtsListener listener){
        this.listener=listener;
        playPending = true;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public void setStreamType(int streamType) {
        if (streamType == 1 || streamType == 3 ) {
            this.streamType = streamType;
        }
    }

    /**
     * 流式播放
     * @param info
     * @param isNewSegment
     * @param audioData
     * @param size
     * @param isEnd
     */
    public void playAudio(final TtsDataInfo info, boolean isNewSegment, final byte[] audioData, final int size, final boolean isEnd){
        Logger.debug("TTSStreamPlayer","playTTSByAudioTrack byteArray="+audioData+" isEnd="+isEnd);
        TtsAudioBuffer audioBuffer = new TtsAudioBuffer();
        audioBuffer.byteData = audioData;
        audioBuffer.isEnd = isEnd;
        audioBuffer.order = info.order;
        audioBuffer.segmentId = info.segmentId;
        audioBuffer.text = info.text;
        audioBuffer.dataLen = size;
        // True only for a chunk with data: size 0, such as an empty closing chunk, gives false.
        audioBuffer.isPreload = size>0? true:false;
        audioBuffer.isNewSegment = isNewSegment;

        TtsStream queue;
        synchronized (lock){
            // Replaces the field on every chunk, so a queue that stop set to null is picked up
            // again on the next chunk.
            ttsQueue = TtsSolution.getInstance().getPlayRequest();
            queue = ttsQueue;
        }

        Logger.debug("TTSStreamPlayer",ttsQueue+" "+playPending);
        // For example, setListener followed by three playAudio calls creates one thread on the
        // first call with a queue; the next two calls reuse it.
        if(null != queue && playPending){
            Logger.debug("TTSStreamPlayer","AudioTrackPlayThread start");
            playThread = new AudioTrackPlayThread(context,listener, streamType, volume);
            playThread.start();
            playPending = false;
        }
        // Copied into a local so the null check and the startPlayback call use the same thread
        // even if the field changes.
        AudioTrackPlayThread thread = playThread;
        if (isNewSegment && null != thread) {
            // If a new segment arrives before any thread has started, no playback is started.
            thread.startPlayback();
        }

        // With no current queue the chunk is dropped.
        if(null != queue){
            queue.enqueue(audioBuffer, false);
        }

    }

    /**
     * 停止流式播放
     * @return
     */
    public int stop(){

        // Clears and detaches the queue and marks it with streamId -1, then releases the thread.
        // playThread stays set, so pause and resume still reach it.
        playPending = false;
        synchronized (lock){
            if(null != ttsQueue ){
                ttsQueue.clearQueues();
                ttsQueue.streamId = -1;
                ttsQueue = null;
            }
        }
        if(null != playThread) {
            try {
                playThread.releasePlayback();
            } catch (Exception ex) {
                return 10000;
            }
        }
        return 21000;
    }

    /**
     * Ignores end events from any thread that is no longer the current one, so an old thread
     * ending cannot clear a newer stream's data.
     */
    public void onAudioTrackEnd(AudioTrackPlayThread threadObject){
        if(threadObject == playThread ){
            if(null != ttsQueue){
                Logger.debug("TTSStreamPlayer","on Audio track end, clear data");
                ttsQueue.clearQueues();
            }
        }
    }

    /**
     * Unlike stop, keeps the ttsQueue reference after clearing it. playThread becomes null only if
     * stopPlayback succeeds; if it throws, the thread is kept and 10000 is returned.
     */
    public int release(){
        playPending = false;
        synchronized (lock){
            if(null != ttsQueue ){
                ttsQueue.clearQueues();
                ttsQueue.streamId = -1;
                Logger.debug("TTSStreamPlayer","stopTTSAudioTrack  StreamTTSQueue.clearAll");
            }
        }

        if(null != playThread) {
            try {
                playThread.stopPlayback();
                playThread = null;
            } catch (Exception ex) {
                return 10000;
            }
        }
        return 21000;
    }

    /**
     * With no thread, pause and resume do nothing and still return 21000.
     */
    public int pause() {

        if(null != playThread) {
            try {
                playThread.pausePlayback();
            } catch (Exception ex) {
                return 10000;
            }
        }
        return 21000;
    }

    public int resume() {
        if(null != playThread) {
            try {
                playThread.resumePlayback();
            } catch (Exception ex) {
                return 10000;
            }
        }
        return 21000;
    }
}
