/*
 * The constructor opens a 16 kHz mono 16-bit streaming AudioTrack and leaves it null on failure.
 * setRunning arms playback, and run then takes TTSData chunks from TTSStreamPlayer's shared
 * mStreamTTSQueue, writes their PCM and turns chunk boundaries into onProgressReturn spans of the
 * queue's text. pauseVoice, resumeVoice, stopVoice and release change the flags terminate, isStop
 * and lock.isRunning, which the run loop checks on each pass, and audio focus events call the same
 * pause and resume methods. When the loop ends, whether on the last chunk, a stop or an error, the
 * thread drops its track and hands itself back through onAudioTrackEnd.
 */
package com.tencent.ai.sdk.mediaplayer;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.util.Log;

import com.tencent.ai.sdk.tts.ITtsListener;
import com.tencent.ai.sdk.utils.LogUtils;

/**
 * Plays queued TTS PCM on its own thread and reports progress and interruptions through
 * ITtsListener. Pause and resume go through PauseLock's wait/notify.
 */
public class AudioTrackPlayThread extends Thread implements AudioManager.OnAudioFocusChangeListener {
    private AudioTrack audioTrack = null;

    private static final String TAG = "AudioTrackPlayThread";

    private AudioManager audioManager;
    /**
     * Volatile because onAudioFocusChange writes it while requestAudioFocus and abandonAudioFocus
     * read it.
     */
    private volatile boolean hasAudioFocus = false;
    /**
     * Set when a transient focus loss paused playback, so that a later AUDIOFOCUS_GAIN resumes it;
     * requestAudioFocus clears it and abandons focus before asking again.
     */
    private boolean stopByAudioFocus = false;
    /**
     * Set by pauseVoice and cleared by resumeVoice; while it is set, transient focus losses
     * neither pause again nor set stopByAudioFocus.
     */
    private boolean stopVoiceWhenDial = false;

    private Context mContext = null;

    private ITtsListener mCallback = null;

    /**
     * Chunk being played; setRunning clears it, waitForPause clears it after a pause ends, and the
     * loop's exit clears it.
     */
    private TTSData currentData = null;
    /**
     * Set by stopVoice or release to end the run loop of this instance only. The constructor
     * resets it to false.
     */
    private boolean terminate = false;
    /**
     * True until setRunning; while true, waitForPause never blocks and run reports an interrupt,
     * then stops after the current chunk.
     */
    private boolean isStop = true;

    private final PauseLock lock = new PauseLock();
    private int focusType;
    private int streamType;
    private boolean canHasAudioFocus = false;
    private boolean isPause = false;
    private boolean interruptReported = false;
    /**
     * Progress cursor: offset in the queue's whole text already reported, while mLastTask and
     * mLastTextstr hold the task id and text of the chunk whose span is still pending.
     */
    private int mLastIndex = 0;
    private int mLastTask = -1;
    private String mLastTextstr = "";

    AudioTrackPlayThread(Context context, ITtsListener inCallback, int type,
                         int streamType) {
        super("AudioTrackPlayThread");
        LogUtils.d(TAG, "AudioTrackPlayThread init");
        mContext = context;
        focusType = type;
        this.streamType = streamType;
        terminate = false;
        mCallback = inCallback;
        audioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        int iBufSize = AudioTrack.getMinBufferSize(32000,
                AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);

        try {
            // If the track does not reach STATE_INITIALIZED or the constructor throws, audioTrack
            // stays null, and run then reports error 21004 and onPlayInterrupted on its first
            // pass.
            audioTrack = new AudioTrack(streamType, 16000,
                    AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, iBufSize,
                    AudioTrack.MODE_STREAM);

            int state = audioTrack.getState();
            if (state != AudioTrack.STATE_INITIALIZED) {
                LogUtils.e(TAG, "Create AudioTrack Error ", null);
                audioTrack = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.d(TAG, "printStackTrace ");
            audioTrack = null;
        }
    }

    /**
     * Flags are reset before the notify so the thread woken in waitForPause sees isRunning true
     * and isStop false; interruptReported is reset so a later stop is reported again.
     */
    public void setRunning() {
        isPause = false;
        requestAudioFocus();
        LogUtils.d(TAG, "set Running");
        currentData = null;
        isStop = false;
        synchronized (lock) {
            lock.isRunning = true;
            lock.notify();
        }
        interruptReported = false;
        if (mCallback != null)
            mCallback.onPlayBegin();
    }

    /**
     * Each pass: wait while paused, poll the next chunk, write it, handle a short write caused by
     * a pause, then finish on the end chunk or a stop.
     */
    public void run() {
        TTSQueue buffer = null;
        while (true && !terminate) {
            try {
                // waitForPause returns its local flag, which is never set, so this branch runs on
                // every pass: after any pause the queue is fetched again and its head polled.
                if (!waitForPause()) {
                    LogUtils.d(TAG, " wait for pause success");
                    buffer = TTSStreamPlayer.getInstance(mContext).mStreamTTSQueue;
                    // Without the shared queue there is nothing to play, so the listener is told
                    // of an interruption and the loop exits.
                    if (buffer == null) {
                        LogUtils.e(TAG,
                                "TTSStreamPlayer mStreamTTSQueue is null", null);
                        if (mCallback != null)
                            mCallback.onPlayInterrupted();
                        break;
                    }

                    currentData = buffer.poll(false);
                }
                if (audioTrack == null) {
                    if (mCallback != null) {
                        mCallback.onError(21004, "Error on AudioTrack init");
                        mCallback.onPlayInterrupted();
                    }
                    LogUtils.e(TAG, "audioTrack is null", null);
                    break;
                }

                // An empty queue is retried every 200 ms until data arrives or terminate ends the
                // loop.
                if (currentData == null) {
                    LogUtils.d(TAG, "AudioTrackPlayThread buffer == null");
                    SystemClock.sleep(200);
                    continue;
                }
                // Called at the start of each chunk so a change of task id closes the previous
                // chunk's progress span.
                makeProgress(buffer.sText,currentData, false);
                LogUtils.d(TAG, " here is audiotrack stat " + audioTrack.getPlayState());
                // Playback starts lazily on the first chunk and again after a pause or stop left
                // the track idle.
                if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING && !terminate) {
                    LogUtils.d(TAG, "audioTrack.play");
                    audioTrack.play();
                }

                if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING && currentData.mByteData != null
                        && !terminate) {
                    LogUtils.d(TAG, "AudioTrackPlayThread buffer.mByteData=" + currentData.mByteData
                            + " buffer.isEnd=" + currentData.isEnd);
                    int writeCount = audioTrack.write(currentData.mByteData, 0,
                            currentData.mByteData.length);

                    // Integer division gives dataLen only for a full write and 0 otherwise:
                    // writing 320 of 640 bytes gives 320/640 = 0, so dataLen stays unchanged.
                    int textlen = (writeCount / currentData.mByteData.length) * currentData.dataLen;
                    // A pause makes the blocking write return a short count, so the unwritten tail
                    // is copied and put back at the head of the queue, the interruption is
                    // reported once and continue parks the loop in waitForPause. For example, 320
                    // of 640 bytes written requeues the last 320.
                    if (!lock.isRunning && !isStop
                            && writeCount != currentData.mByteData.length && writeCount != 0
                            && audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                        byte[] temp = new byte[currentData.mByteData.length - writeCount];
                        System.arraycopy(currentData.mByteData, writeCount, temp, 0,
                                currentData.mByteData.length - writeCount);
                        currentData.mByteData = temp;
                        currentData.dataLen -= textlen;
                        TTSStreamPlayer.getInstance(mContext).mStreamTTSQueue.addFirst(currentData, false);
                        onPlayInterrupted();
                        continue;
                    }
                }

                // On the last chunk, the span still pending for the final piece of text is
                // reported.
                if (currentData.isEnd) {
                    makeProgress(buffer.sText,currentData, true);
                }
                // interruptReported ensures onPlayInterrupted fires at most once per stop.
                if (isStop && !interruptReported) {
                    if (mCallback != null)
                        mCallback.onPlayInterrupted();
                    interruptReported = true;
                }
                // Both a stop and normal completion end through stopPlay, so a stopped run reports
                // onPlayInterrupted and then onPlayCompleted.
                if (isStop || currentData.isEnd) {
                    stopPlay();
                    break;
                }
            } catch (Exception e) {
                LogUtils.d(TAG, " error");
                e.printStackTrace();
            }
        }

        audioTrack = null;
        currentData = null;
        TTSStreamPlayer.getInstance(mContext).onAudioTrackEnd(this);
        LogUtils.d(TAG, "end thread");
    }

    // 进行进度的播报
    private void makeProgress(String text,TTSData data, boolean end) {
        // Chunks with task id -1 carry no progress, and nothing is reported once the cursor
        // reaches the end of the text.
        if ((data != null && data.sTaskId == -1)|| mLastIndex >= text.length()) {
            return;
        }
        // The first chunk of a task, outside the end call, resets the cursor and records that task
        // as pending without reporting anything.
        if ((data != null && data.mFirst) && !end) {
            mLastIndex = 0;
            mLastTask = data.sTaskId;
            mLastTextstr = data.sText;
            return;
        }
        // A new task id or the end flag reports the pending span. With text "abcdef", pending
        // "abcd" at 0 reports (0,4) and moves the cursor to 4; a pending "efgh" is then clamped to
        // (4,2).
        if (end || (data != null&&  mLastTask != data.sTaskId)) {
		 	  int len = mLastTextstr.length();
        	  if(mLastIndex+len> text.length()){
				  len = text.length() - mLastIndex;
		 	  }
            mCallback.onProgressReturn(mLastIndex, len);
            mLastIndex = mLastIndex + len;
            mLastTask = data.sTaskId;
            mLastTextstr = data.sText;
        }
    }

    // 以下方法是计算“谷歌”这样的两个汉字等价于四个英文字符
    private int getWordCount(String s) {
        s = s.replaceAll("[`~!@#$^&*()=|{}':;',\\\\[\\\\].<>/?~！@#￥……&*（）——|{}【】‘；：”“'。，、？]",
                "**");
        s = s.replaceAll("[^\\x00-\\xff]", "**");
        return s.length();
    }

    /**
     * stopVoice releases the track and wakes any waiter before the listener hears onPlayCompleted.
     */
    private void stopPlay() {
        stopVoice();
        LogUtils.d(TAG, "AudioTrackPlayThread onTextToVoiceComplete");
        if (mCallback != null)
            mCallback.onPlayCompleted();
    }

    /**
     * isPause limits the callback to once per pause; setRunning, resumeVoice and stopVoice clear
     * it.
     */
    private synchronized void onPlayInterrupted() {
        if (!isPause) {
            if (mCallback != null) {
                mCallback.onPlayInterrupted();
            }
            isPause = true;
        }
    }

    /**
     * Blocks on lock while paused and not stopped. The while loop re-checks after spurious
     * wakeups, and caught exceptions do not end the wait. After waking, currentData is dropped so
     * the next poll picks up the requeued tail.
     */
    boolean waitForPause() {
        boolean wait = false;
        LogUtils.d(TAG, "waitForPause, lock.isRunning is " + lock.isRunning + ", isStop is " + isStop);
        if (!lock.isRunning) {
            synchronized (lock) {
                while (!lock.isRunning && !isStop) { // If this is true then we are paused.
                    try {
                        LogUtils.d(TAG, "start waitForPause, lock.isRunning is " + lock.isRunning + ", isStop is " + isStop);
                        lock.wait();
                        LogUtils.d(TAG, "end waitForPause, lock.isRunning is " + lock.isRunning + ", isStop is " + isStop);
                    } catch (Exception ex) {
                        // InterruptedException thrown.
                    }
                }
                LogUtils.d("MediaPlayer", "TTS Resume, data is " + currentData);
                if (currentData != null) {
                    currentData = null;
                }
            }
        }

        return wait;
    }

    void setTerminate(boolean terminate) {
        this.terminate = terminate;
    }

    /**
     * Releases the track and wakes a thread parked in waitForPause; isStop lets that wait end.
     */
    public void release() {
        LogUtils.d(TAG, " release Voice");
        isStop = true;
        terminate = true;
        if (audioTrack != null && audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
            audioTrack.stop();
            audioTrack.flush();
            audioTrack.release();
        }
        // Wakes a paused thread so it sees isStop and leaves the loop.
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    /**
     * Clearing isRunning under the lock makes the next waitForPause block. Pausing and flushing
     * the track makes an in-progress write return short, which triggers the requeue path in run.
     */
    public void pauseVoice() {
        LogUtils.d(TAG, " pause Voice");
        stopVoiceWhenDial = true;

        synchronized (lock) {
            lock.isRunning = false;
            if (audioTrack != null && audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                if (focusType == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK) {
                    abandonAudioFocus();
                }
                audioTrack.pause();
                audioTrack.flush();
            }
            LogUtils.d(TAG, " Set isRunning  to false");
        }
    }

    /**
     * Restarts the track, then sets isRunning and wakes the run thread with notifyAll.
     */
    public void resumeVoice() {
        LogUtils.d(TAG, " resumeVoice Voice");
        stopVoiceWhenDial = false;
        isPause = false;
        synchronized (lock) {
            if (audioTrack != null && audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                if (focusType == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK) {
                    requestAudioFocus();
                }
                audioTrack.play();
                audioTrack.flush();
            }
            lock.isRunning = true;
            lock.notifyAll();
        }
    }

    /**
     * Sets terminate and isStop before releasing the track. If the thread is paused, isRunning is
     * forced true and notified so waitForPause returns and the loop can exit.
     */
    public void stopVoice() {
        LogUtils.d(TAG, "AudioTrackPlayThread stopVoice");
        terminate = true;
        isStop = true;
        isPause = false;
        synchronized (lock) {
            if (audioTrack != null && audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                LogUtils.d(TAG, "AudioTrackPlayThread audioTrack stop");
                try {
                    audioTrack.pause();
                    abandonAudioFocus();
                    audioTrack.stop();
                    audioTrack.flush();
                    audioTrack.release();
                } catch (Exception e) {
                    LogUtils.d(TAG, "stop voice exception ");
                }
            }
            if (!lock.isRunning) {
                lock.isRunning = true;
                lock.notifyAll();
            }
        }
    }

    /**
     * 请求音频焦点
     */
    boolean requestAudioFocus() {
        // Focus is requested only when canHasAudioFocus is set; a focus already held counts as
        // success without asking the AudioManager.
        if (canHasAudioFocus) {
            if (stopByAudioFocus) {
                Log.d(TAG, "requestAudioFocus: abandonAudioFocus for stopByAudioFocus first...");
                stopByAudioFocus = false;
                abandonAudioFocus();
            }
            Log.d(TAG, "requestAudioFocus: get AudioFocus... " + "focusType=" + focusType + " streamType=" + streamType);
            if (hasAudioFocus
                    || audioManager.requestAudioFocus(this, streamType,
                    focusType) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                hasAudioFocus = true;
                Log.d(TAG, "get focus success");
                return true;
            } else {
                hasAudioFocus = false;
                Log.d(TAG, "get focus failed");
                return false;
            }

        } else {
            return false;
        }

    }

    /**
     * 放弃音频焦点
     */
    void abandonAudioFocus() {
        Log.d(TAG, "abandonAudioFocus: drop AudioFocus...");
        // Abandons focus only when it is both allowed and currently held, so repeated calls do
        // nothing.
        if (canHasAudioFocus && hasAudioFocus) {
            hasAudioFocus = false;
            Log.d(TAG, "abandom focus success");
            audioManager.abandonAudioFocus(this);
        }
    }

    /**
     * 音频焦点事件的监听
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        Log.d(TAG, "onAudioFocusChange: " + focusChange);
        // Focus events are ignored entirely unless canHasAudioFocus is set.
        if (!canHasAudioFocus) return;
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            // 长时间失去焦点：暂停播放并释放焦点
            hasAudioFocus = false;
            pauseVoice();
            audioManager.abandonAudioFocus(this);
            Log.d(TAG, "onAudioFocusChange: AUDIOFOCUS_LOSS ");
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            // 获取到焦点：恢复播放
            hasAudioFocus = true;
            // Playback resumes only if a transient loss paused it, not after a pause requested
            // through pauseVoice.
            if (stopByAudioFocus) {
                resumeVoice();
                stopByAudioFocus = false;
            }
            Log.d(TAG, "onAudioFocusChange: AUDIOFOCUS_GAIN ");
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            // 短时间失去焦点：暂停播放
            if (!stopVoiceWhenDial) {
                pauseVoice();
                stopByAudioFocus = true;
            }
            Log.d(TAG, "onAudioFocusChange: AUDIOFOCUS_LOSS_TRANSIENT ");
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            // 短时间失去焦点（可降低音量）：暂停播放
            if (!stopVoiceWhenDial) {
                pauseVoice();
                stopByAudioFocus = true;
            }
            Log.d(TAG, "onAudioFocusChange: AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK ");
        }
    }

    /**
     * Monitor for the wait/notify handshake; isRunning is false while playback is paused.
     */
    static class PauseLock {
        public boolean isRunning = false;
    }
}
