/*
 * Runs a dedicated thread that pulls TTS audio buffers from the shared TTSStreamPlayer queue and
 * writes them to a 16 kHz mono 16-bit streaming AudioTrack. It reports begin, progress,
 * interruption, completion and errors to an ITtsListener. Callers drive it through startPlayback,
 * pausePlayback, resumePlayback, stopPlayback and releasePlayback, which flip the stopped flag,
 * the static released flag and the isRunning flag of a PlayLock that run waits on while paused.
 * When a pause cuts a write short, the unheard tail is pushed back onto the front of the queue so
 * that resuming replays it. Optional audio focus handling pauses and resumes playback on focus
 * changes, and once released is set the loop ends and the player is told through onAudioTrackEnd.
 */
package com.tencent.ai.sdk.mediaplayer;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.util.Log;

import com.tencent.ai.sdk.tts.ITtsListener;
import com.tencent.ai.sdk.utils.Logger;

import java.lang.reflect.Method;

public class AudioTrackPlayThread extends Thread implements AudioManager.OnAudioFocusChangeListener {

    /**
     * Volatile so that updates made from the focus callback are visible to whichever thread next
     * calls requestFocus or abandonFocus.
     */
    private volatile boolean hasAudioFocus = false;

    /**
     * Set when a transient focus loss paused playback. A later focus gain resumes only in that
     * case, and requestFocus abandons the old request first while it is set.
     */
    private boolean stoppedByFocus = false;

    private AudioManager audioManager;

    private Context context = null;

    private ITtsListener listener = null;

    private TtsAudioBuffer currentBuffer = null;

    /**
     * Starts true. startPlayback clears it, and stop or release set it again. While it is set,
     * waitForResume no longer blocks, and run fires its one-time interrupt callback and then
     * finishes.
     */
    private boolean stopped = true;

    /**
     * Static, so one flag is shared by every instance. The constructor clears it, and stopPlayback
     * or releasePlayback set it, which ends the run loop after its current pass.
     */
    private static boolean released = false;
    /**
     * Monitor for the pause/resume handshake. Its isRunning flag is false while paused, and
     * waitForResume blocks on it.
     */
    private final PlayLock lock = new PlayLock();
    /**
     * Focus gain type passed to requestAudioFocus. The MAY_DUCK type also makes pause give focus
     * up and resume request it again.
     */
    private int focusType;
    /**
     * Stream type used both for the AudioTrack and for the focus request.
     */
    private int streamType;
    // 判断当前处于播放状态还是暂停状态
    private boolean paused = false;

    // SDK仅在需要使用AudioFocus获取音频焦点时，才需要调用申请或释放，需要关注本开关的状态
    private boolean useAudioFocus = false;
    /**
     * Lets notifyInterrupted fire onPlayInterrupted at most once until startPlayback,
     * resumePlayback or stopPlayback clears it.
     */
    private boolean interruptNotified = false;

    /**
     * Makes the stop-time onPlayInterrupted in run fire only once per startPlayback.
     */
    private boolean interruptReported = false;
    // 播放进度相关变量, 记录已上报内容的偏移值
    private int progressOffset = 0;

    // 用于判断是否需要重新统计播放进度, last当前处理片段号
    private int lastSegmentId = -1;
    // 当前播放内容, 用于记录内容上报长度
    private String currentText = "";

    /**
     * Builds the streaming track up front. If creation throws or the track is not initialized,
     * audioTrack stays null, and run reports error 21004 and onPlayInterrupted on its first pass
     * instead of playing.
     */
    AudioTrackPlayThread(Context context, ITtsListener listener, int _focusType, int _streamType) {
        super("AudioTrackPlayThread");
        Logger.debug("AudioTrackPlayThread", "AudioTrackPlayThread init");
        this.context = context;
        this.focusType = _focusType;
        this.streamType = _streamType;
        // Clears the shared released flag so that the loop of this new thread can run.
        released = false;
        this.listener = listener;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        int bufSize = AudioTrack.getMinBufferSize(32000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                AudioFormat.ENCODING_PCM_16BIT);

        try {
            audioTrack = new AudioTrack(streamType, 16000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufSize, AudioTrack.MODE_STREAM);
            // 1 is AudioTrack.STATE_INITIALIZED.
            if (audioTrack.getState() != 1) {
                Logger.error("AudioTrackPlayThread", "Create AudioTrack Error ", null);
                audioTrack = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.debug("AudioTrackPlayThread", "printStackTrace ");
            audioTrack = null;
        }
    }

    // 外部启动播放的入口
    public void startPlayback() {
        // Resets the per-run interrupt guards and drops any held buffer. It then marks the lock as
        // running and wakes a thread waiting in waitForResume before announcing onPlayBegin.
        interruptNotified = false;
        this.requestFocus();
        Logger.debug("AudioTrackPlayThread", "set Running");
        this.currentBuffer = null;
        this.stopped = false;

        synchronized (this.lock) {
            this.lock.isRunning = true;
            this.lock.notify();
        }
        interruptReported = false;

        if (listener != null) {

            listener.onPlayBegin();
        }
    }

    /**
     * Each pass waits while paused, takes the next non-urgent buffer from the player's current
     * stream, plays it, and checks for end or stop. A missing stream or track ends the thread with
     * onPlayInterrupted, and an empty queue is polled again after 200 ms. Exceptions inside a pass
     * are logged and the loop goes on.
     */
    @Override
    public void run() {
        while (!released) {
            try {
                TtsStream mStreamTTSQueue = null;
                // waitForResume returns false on every path, so the next buffer is always dequeued
                // after any pause wait.
                if (!waitForResume()) {
                    // 获取TTSQueue
                    Logger.debug("AudioTrackPlayThread", " wait for pause success");
                    mStreamTTSQueue = TTSStreamPlayer.getInstance(context).ttsQueue;
                    if (mStreamTTSQueue == null) {
                        Logger.error("AudioTrackPlayThread",
                                  "TTSStreamPlayer mStreamTTSQueue is null", null);
                        if (listener != null) {
                            listener.onPlayInterrupted();
                        }
                        break;
                    }
                    // Takes from the non-urgent queue only. poll yields null when the stream is
                    // empty.
                    this.currentBuffer = mStreamTTSQueue.dequeue(false);
                }
                // audiotrack初始化失败
                if (audioTrack == null) {
                    if (listener != null) {
                        listener.onError(21004, "Error on AudioTrack init");
                        listener.onPlayInterrupted();
                    }
                    Logger.error("AudioTrackPlayThread", "audioTrack is null", null);
                    break;
                }

                if (this.currentBuffer == null) {
                    Logger.debug("AudioTrackPlayThread",
                              "AudioTrackPlayThread buffer == null");
                    SystemClock.sleep(200);
                    continue;
                }
                // This non-forced call either starts tracking a new segment or reports the text of
                // the segment that just finished.
                reportProgress(mStreamTTSQueue.sessionText, this.currentBuffer, false);

                Logger
                        .debug("AudioTrackPlayThread", " here is audiotrack stat " + audioTrack.getPlayState());
                // play is called on the first buffer, and again whenever a pause has left the
                // track in a non-playing state.
                if ((audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) && !released) {
                    Logger.debug("AudioTrackPlayThread", "audioTrack.play");
                    audioTrack.play();
                }

                if ((audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) &&
                        this.currentBuffer.byteData != null && !released) {
                    Logger.debug("AudioTrackPlayThread",
                              "AudioTrackPlayThread buffer.mByteData=" + currentBuffer.byteData
                                      + " buffer.isEnd=" + currentBuffer.isEnd);

                    // 写入audio track播放
                    int writeCount = audioTrack.write(this.currentBuffer.byteData, 0,
                            this.currentBuffer.byteData.length);

                    // 计算已经播放的文本
                    int textlen =
                            ((writeCount / currentBuffer.byteData.length) * currentBuffer.dataLen);

                    // textlen uses integer division, so it equals dataLen only when the whole
                    // buffer was written and is 0 for any short write. For example, writing 3200
                    // of 6400 bytes gives 0.
                    Logger.debug("AudioTrackPlayThread", "writeCount = " + writeCount
                            + " currentData.mByteData.length= " + currentBuffer.byteData.length
                            + " currentData.dataLen = " + currentBuffer.dataLen + " textlen = "
                            + textlen);
                    // A short, non-zero write while paused (isRunning false) and not stopped means
                    // pausePlayback cut the blocking write off. In that case the unplayed tail is
                    // kept for replay.
                    if (!lock.isRunning && !stopped && writeCount != currentBuffer.byteData.length
                            && writeCount != 0 && audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                        // 16kHz 16bit 单声道每毫秒 32 字节
                        int latencyByte = 32 * (getEstimatedLatency() - getOutputLatency2());
                        Logger.debug("AudioTrackPlayThread",
                                  " latencyByte = " + latencyByte + " writeCount = " + writeCount);
                        // Moves the split point back by the audio still in flight, so the replay
                        // covers what may not have been heard. For example, latencies of 291 and
                        // 150 ms give 32*141 = 4512 bytes, so a 6000-byte write splits at 1488. If
                        // writeCount is not larger, the split stays at writeCount.
                        if (writeCount > latencyByte) {
                            writeCount -= (latencyByte);
                        }

                        Logger.debug("AudioTrackPlayThread", "writeCount = " + writeCount);
                        // A copy of the bytes from the split point onward becomes the buffer's
                        // data. dataLen is in effect unchanged, because textlen is 0 for any short
                        // write.
                        byte[] buffer = new byte[currentBuffer.byteData.length - writeCount];
                        System.arraycopy(currentBuffer.byteData, writeCount, buffer, 0,
                                (currentBuffer.byteData.length - writeCount));

                        currentBuffer.byteData = buffer;
                        currentBuffer.dataLen = (currentBuffer.dataLen - textlen);

                        // Puts the tail back at the head of the non-urgent queue so that playback
                        // continues from it after resume, then reports the interruption once.
                        TTSStreamPlayer.getInstance(context).ttsQueue.enqueueFirst(currentBuffer,
                                false);
                        this.notifyInterrupted();
                        continue;
                    }
                }

                // 播放完成, 上报进度
                if (currentBuffer.isEnd) {
                    // This forced call reports the last segment's text when the end buffer
                    // arrives.
                    reportProgress(mStreamTTSQueue.sessionText, this.currentBuffer, true);
                }

                // A stop seen mid-run yields one onPlayInterrupted per startPlayback.
                if (stopped && !this.interruptReported) {
                    if (this.listener != null) {
                        this.listener.onPlayInterrupted();
                    }
                    interruptReported = true;
                }

                // Sleeps for the estimated latency so that audio already written can drain before
                // the track is stopped and released.
                if (stopped || currentBuffer.isEnd) {
                    int streamEstimatedLatency = getEstimatedLatency();
                    Logger.debug("AudioTrackPlayThread", "before stopPlay getStreamEstimatedLatency = "
                            + streamEstimatedLatency);
                    SystemClock.sleep(streamEstimatedLatency);
                    // finishPlayback goes through stopPlayback, which sets released, so this pass
                    // is the loop's last.
                    finishPlayback();
                }

            } catch (Exception e) {
                Logger.debug("AudioTrackPlayThread", " error");
                e.printStackTrace();
            }
        }

        // Drops the references once the loop exits and hands control back to the player.
        audioTrack = null;
        this.currentBuffer = null;

        TTSStreamPlayer.getInstance(context).onAudioTrackEnd(this);
        Logger.debug("AudioTrackPlayThread", "end thread");
    }

    /**
     * Tracks sentence progress through sessionText. The first buffer of a new segment resets
     * progressOffset and remembers that segment's text. The next buffer with a different
     * segmentId, or a forced call, reports (progressOffset, length of the remembered text) clamped
     * to the session end, then advances. For example, with a 10-char session, offset 6 and a
     * 6-char remembered text, it reports (6, 4) and the offset becomes 10, after which later calls
     * return early.
     */
    private void reportProgress(String sessionText, TtsAudioBuffer buffer, boolean forceSend) {
        // Buffers tagged with segmentId -1 are ignored for progress.
        if (buffer != null && buffer.segmentId == -1) {
            return;
        }
        // 整段文本已上报完毕
        if (progressOffset >= sessionText.length()) {
            return;
        }

        if (buffer != null && buffer.isNewSegment && !forceSend) {
            progressOffset = 0;
            lastSegmentId = buffer.segmentId;
            currentText = buffer.text;
        } else if (forceSend || (buffer != null && lastSegmentId != buffer.segmentId)) {
            int len = currentText.length();

            if (progressOffset + len > sessionText.length()) {
                len = sessionText.length() - progressOffset;
            }

            listener.onProgressReturn(progressOffset, len);

            progressOffset += len;
            lastSegmentId = buffer.segmentId;
            currentText = buffer.text;
        }
    }

    // 结束播放
    private void finishPlayback() {
        // stopPlayback releases the track and sets released, so onPlayCompleted comes after the
        // loop has already been told to end.
        stopPlayback();

        Logger.debug("AudioTrackPlayThread", "AudioTrackPlayThread onTextToVoiceComplete");

        if (listener != null) {
            listener.onPlayCompleted();
        }
    }

    /**
     * Synchronized so that concurrent callers still produce a single callback.
     */
    private synchronized void notifyInterrupted() {
        if (!interruptNotified) {
            if (listener != null) {
                listener.onPlayInterrupted();
            }
            interruptNotified = true;
        }
    }

    // 控制是否继续播放
    boolean waitForResume() {
        // Blocks on the lock while paused and not stopped. Start, resume, stop and release all
        // notify it, and exceptions from wait are swallowed before the condition is checked again.
        // After waking it discards currentBuffer. It returns false in every case.
        Logger
                .debug("AudioTrackPlayThread", "waitForPause, lock.isRunning is " + this.lock.isRunning
                        + ", isStop is " + stopped);
        // 检测到当前处于暂停状态，此时播放过程正在执行
        if (!this.lock.isRunning) {
            synchronized (this.lock) {
                while (!this.lock.isRunning && !stopped) {
                    try {
                        Logger
                                .debug("AudioTrackPlayThread",
                                          "start waitForPause, lock.isRunning is "
                                                  + this.lock.isRunning + ", isStop is " + stopped);
                        this.lock.wait();
                        Logger
                                .debug("AudioTrackPlayThread",
                                          "end waitForPause, lock.isRunning is " + this.lock.isRunning
                                                  + ", isStop is " + stopped);
                    } catch (Exception e) {
                    }
                }



                Logger.debug("MediaPlayer", "TTS Resume, data is " + currentBuffer);
                if (currentBuffer != null) {
                    // 重新调整播放偏移, 从当前点重新播放.
                    currentBuffer = null;
                }
            }

            return false;
        }

        return false;
    }

    /**
     * Sets stopped and the shared released flag, stops and releases an initialized track, and
     * wakes any paused waiter so that run can leave its loop. Unlike stopPlayback, it leaves focus
     * and isRunning as they are.
     */
    public void releasePlayback() {
        Logger.debug("AudioTrackPlayThread", " release Voice");
        stopped = true;
        released = true;
        if (this.audioTrack != null && this.audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
            audioTrack.stop();
            audioTrack.flush();
            audioTrack.release();
        }
        synchronized (this.lock) {
            this.lock.notifyAll();
        }
    }

    /**
     * Marks paused and clears isRunning under the lock, then pauses and flushes the track. Pausing
     * can make a blocking write in run return a short count. Focus of the MAY_DUCK type is given
     * up here.
     */
    public void pausePlayback() {
        Logger.debug("AudioTrackPlayThread", " pause Voice");
        paused = true;
        synchronized (this.lock) {
            this.lock.isRunning = false;
            if (this.audioTrack != null && this.audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                if (focusType == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK) {
                    abandonFocus();
                }
                audioTrack.pause();
                audioTrack.flush();
            }
            Logger.debug("AudioTrackPlayThread", " Set isRunning  to false");
        }
    }

    /**
     * Requests focus again for MAY_DUCK, restarts the track, sets isRunning and wakes run, which
     * then replays the tail pushed back at pause.
     */
    public void resumePlayback() {
        // 唤醒暂停的播放线程
        Logger.debug("AudioTrackPlayThread", " resumeVoice Voice");
        paused = false;
        interruptNotified = false;
        synchronized (this.lock) {
            if (this.audioTrack != null && this.audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                if (focusType == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK) {
                    requestFocus();
                }
                audioTrack.play();
                audioTrack.flush();
            }
            this.lock.isRunning = true;
            this.lock.notifyAll();
        }
    }

    /**
     * Sets stopped and released and releases the track after pausing it and dropping focus. It
     * then forces isRunning true so that a paused run wakes, passes waitForResume and exits.
     * Exceptions from the track calls are only logged.
     */
    public void stopPlayback() {
        Logger.debug("AudioTrackPlayThread", "AudioTrackPlayThread stopVoice");
        released = true;
        stopped = true;
        interruptNotified = false;
        synchronized (this.lock) {
            if (this.audioTrack != null && this.audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                Logger.debug("AudioTrackPlayThread", "AudioTrackPlayThread audioTrack stop");
                try {
                    audioTrack.pause();
                    abandonFocus();
                    audioTrack.stop();
                    audioTrack.flush();
                    audioTrack.release();
                } catch (Exception exception) {
                    Logger.debug("AudioTrackPlayThread", "stop voice exception ");
                }
            }
            if (!this.lock.isRunning) {
                this.lock.isRunning = true;
                this.lock.notifyAll();
            }
        }
    }

    /**
     * Returns false without asking when useAudioFocus is off. A request left over from a
     * focus-caused pause is abandoned first. Otherwise focus that is already held counts as
     * success without a new request.
     */
    boolean requestFocus() {
        if (!useAudioFocus) {
            return false;
        }

        if (stoppedByFocus) {
            Log.d("AudioTrackPlayThread", "requestAudioFocus: abandonAudioFocus for stopByAudioFocus first...");
            stoppedByFocus = false;
            abandonFocus();
        }

        Log.d("AudioTrackPlayThread",
              "requestAudioFocus: get AudioFocus... focusType=" + focusType
                      + " streamType=" + streamType);

        if (!hasAudioFocus) {
            int result = audioManager.requestAudioFocus(this, streamType, focusType);

            if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                hasAudioFocus = false;
                Log.d("AudioTrackPlayThread", "get focus failed");
                return false;
            }
        }
        hasAudioFocus = true;
        Log.d("AudioTrackPlayThread", "get focus success");

        return true;
    }

    /**
     * Gives focus up only when focus handling is on and focus is held, so repeat calls do nothing.
     */
    void abandonFocus() {
        Log.d("AudioTrackPlayThread", "abandonAudioFocus: drop AudioFocus...");

        if (useAudioFocus && hasAudioFocus) {
            hasAudioFocus = false;
            Log.d("AudioTrackPlayThread", "abandom focus success");
            audioManager.abandonAudioFocus(this);
        }
    }

    /**
     * A permanent loss pauses and drops focus without setting stoppedByFocus, so a later gain does
     * not resume. Transient losses pause only if playback is not already paused, and they mark
     * stoppedByFocus so that the next gain resumes.
     */
    public void onAudioFocusChange(int focusChange) {
        Log.d("AudioTrackPlayThread", "onAudioFocusChange: " + focusChange);
        // SDK仅在需要使用AudioFocus获取音频焦点时，才需要调用申请或释放，需要关注本开关的状态
        if (!useAudioFocus) {
            return;
        }

        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            hasAudioFocus = false;
            pausePlayback();
            audioManager.abandonAudioFocus(this);
            Log.d("AudioTrackPlayThread", "onAudioFocusChange: AUDIOFOCUS_LOSS ");
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            hasAudioFocus = true;
            if (stoppedByFocus) {
                resumePlayback();
                stoppedByFocus = false;
            }
            Log.d("AudioTrackPlayThread", "onAudioFocusChange: AUDIOFOCUS_GAIN ");
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            // Pause playback,
            if (!paused) {
                pausePlayback();
                stoppedByFocus = true;
            }
            Log.d("AudioTrackPlayThread", "onAudioFocusChange: AUDIOFOCUS_LOSS_TRANSIENT ");
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            if (!paused) {
                pausePlayback();
                stoppedByFocus = true;
            }
            Log.d("AudioTrackPlayThread", "onAudioFocusChange: AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK ");
        }
    }

    /**
     * isRunning is also read outside the monitor by run and waitForResume.
     */
    static class PlayLock {
        public boolean isRunning = false;
    }

    /**
     * Returns the total playback latency in ms. It first tries AudioTrack's getLatency, looked up
     * by reflection, then AudioManager getOutputLatency for the track's stream, and falls back to
     * 291 if both fail or return null.
     */
    private int getEstimatedLatency() {
        try {
            Method method = audioTrack.getClass().getMethod("getLatency");
            Integer getLatencyResult = (Integer) method.invoke(audioTrack);
            Logger.debug("AudioTrackPlayThread", "getStreamEstimatedLatency() getLatencyResult: " + getLatencyResult);

            if (getLatencyResult != null) {
                return getLatencyResult;
            }
        } catch (Exception exception) {
            Logger.debug("AudioTrackPlayThread",
                    "getLatency Exception =" + exception.getMessage());
        }
        try {
            // getLatency 不可用时改用 getOutputLatency
            Method method = audioManager.getClass().getMethod("getOutputLatency", int.class);
            int streamType = audioTrack.getStreamType();
            Integer latency = (Integer) method.invoke(audioManager, streamType);
            Logger.debug("AudioTrackPlayThread",
                    "getStreamEstimatedLatency() streamType: " + streamType + ", latency: "
                            + latency);

            return latency == null ? 291 : latency;
        } catch (Exception exceptionG) {
            Logger.debug("AudioTrackPlayThread",
                    "getOutputLatency Exception =" + exceptionG.getMessage());
            return 291;
        }
    }

    /**
     * Returns the output-only latency in ms from AudioManager getOutputLatency, or 150 if it is
     * unavailable. run subtracts it from the estimate to size the replay overlap.
     */
    private int getOutputLatency2() {
        try {
            Method method = audioManager.getClass().getMethod("getOutputLatency", int.class);
            int streamType = audioTrack.getStreamType();
            Integer latency = (Integer) method.invoke(audioManager, streamType);
            Logger.debug("AudioTrackPlayThread",
                    "getOutputLatency() streamType: " + streamType + ", latency: "
                            + latency);

            return latency == null ? 150 : latency;
        } catch (Exception exceptionG) {
            Logger.debug("AudioTrackPlayThread",
                    "getOutputLatency Exception =" + exceptionG.getMessage());
            return 150;
        }
    }

    /**
     * Null when construction failed or after run ends. Otherwise it is used by this thread and
     * released by stop or release.
     */
    private AudioTrack audioTrack = null;

}
