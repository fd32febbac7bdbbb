/*
 * Captures 16 kHz mono 16-bit PCM from the microphone on a background thread and hands each
 * buffer, the start and end states and any error codes to one VoiceRecordListener. start() runs a
 * single reusable RecordingRunnable on a new Thread. Its run() builds or reuses the AudioRecord,
 * starts it, loops on read() and finally stops and releases it. stop() may be called from another
 * thread: it sets mIsEnd and releases the recorder under syncObj, the lock that also guards every
 * read of mIsEnd. All listener callbacks run on the recording thread.
 */
package com.tencent.ai.sdk.record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.tencent.ai.sdk.utils.LogUtils;

/**
 * <p>录音机模块</p>
 * 
 * */
public class VoiceRecord {
    
    /** 日志打印的TAG  */
    private static final String TAG = "VoiceRecord";

    /** 录音数据回调接口  */
    private VoiceRecordListener mListener;

    /** 同步标识符  */
    protected Object syncObj = new Object();

    /** 采样率，默认16000  */
    protected int mFrequency = 16000;

    /** 原生系统底层自带录音类  */
    private AudioRecord mRecordInstance = null;

    /** 录音线程  */
    private RecordingRunnable mRecordThread;

    /** 设置录音数据回调监听  */
    public void setListener(VoiceRecordListener listener) {
        // The recording thread reads this field at each callback, so a listener set while
        // recording takes effect at the next buffer; while it is null, data, states and errors are
        // dropped.
        mListener = listener;
    }

    /**
     * 启动录音机
     */
    public int start() {
        // The same runnable is reused across restarts, so mIsEnd is cleared under syncObj first;
        // otherwise startup() would still see the earlier stop() and refuse to record.
        if (null != mRecordThread) {
            synchronized (syncObj) {
                mRecordThread.mIsEnd = false;
            }
            new Thread(mRecordThread).start();
        } else {
            try {
                mRecordThread = new RecordingRunnable();
                new Thread(mRecordThread).start();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                return -1;
            }
        }
        // Returns 0 once the thread is launched; device failures arrive later through onGetError,
        // not through this value.
        return 0;
    }

    /**
     * 停止录音机
     */
    public void stop() {
        if (null != mRecordThread) {
            // Returns without waiting for the recording thread, so the last buffer and state 1 may
            // arrive after this call.
            mRecordThread.stop();
        }
    }

    /**
     *
     * 录音线程*
     */
    private class RecordingRunnable implements Runnable {

        /** 是否已经停止录音  */
        private boolean mIsEnd = false;

        /** 录音循环是否退出  */
        private boolean mIsExit = false;

        /** 录音缓冲区字节大小 */
        int mRecordBufferSize = 0;

        /**
         * 录音器的参数设置*
         */
        private boolean init() {
            /** 单声道，16位PCM编码  */
            int channelConfiguration = AudioFormat.CHANNEL_IN_MONO;
            int audioEncodingBits = AudioFormat.ENCODING_PCM_16BIT;

            LogUtils.d(TAG, "init()...");
            try {
                /** 获取录音设备最小buffer字节大小  */
                mRecordBufferSize = AudioRecord.getMinBufferSize(
                        mFrequency,
                        channelConfiguration,
                        audioEncodingBits
                        );
                // getMinBufferSize returns a negative error code when the rate, channel or
                // encoding is unsupported, so 10110 is reported and no recorder is built.
                if (mRecordBufferSize < 0) {
                    handleError(10110);
                    return false;
                }

                /** 获取一个录音机  */
                if (mRecordInstance == null
                        || mRecordInstance.getState() == AudioRecord.STATE_UNINITIALIZED) {
                    // A recorder released by stop() reports STATE_UNINITIALIZED, so a restart
                    // builds a fresh AudioRecord here, while one that is still initialized from an
                    // earlier run is reused.
                    mRecordInstance = new AudioRecord(
                            MediaRecorder.AudioSource.MIC,
                            mFrequency,
                            channelConfiguration,
                            audioEncodingBits,
                            mRecordBufferSize
                            );
                }

                /** 获取录音机当前状态  */
                int state = mRecordInstance.getState();
                LogUtils.d(TAG, "init()... state = " + state);
                // The constructor does not throw when the microphone cannot be opened; it leaves
                // the state uninitialized, and this check turns that into -303.
                if (AudioRecord.STATE_INITIALIZED != state) {
                    /** 录音机初始化失败  */
                    handleError(-303);
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                handleError(10112);
                return false;
            }

            return true;
        }

        /**
         * 启动录音*
         */
        public boolean startup() {
            synchronized (syncObj) {
                // If stop() ran between start() and this point, nothing is recorded, no state
                // callback is sent and run() skips the loop.
                if (mIsEnd) {
                    return false;
                }
            }
            mIsExit = false;

            long bfs = System.currentTimeMillis();
            if (mRecordInstance.getState() == AudioRecord.STATE_INITIALIZED) {
                try {
                    LogUtils.d(TAG, "start Recording");
                    mRecordInstance.startRecording();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    LogUtils.d(TAG, "start Recording failed");
                    handleError(10112);
                    return false;
                }
            } else {
                handleError(10112);
                return false;
            }

            long afs = System.currentTimeMillis();
            long deltaTime = afs - bfs;
            LogUtils.d(TAG, "start recording deltaTime = " + deltaTime);

            return true;
        }

        /**
         * 停止录音*
         */
        public void stop() {
            // Releasing under syncObj while the loop may be inside read() can make that read
            // return an error code, which the loop turns into an exception and exits; the catch
            // there still reports the end.
            synchronized (syncObj) {
                mIsEnd = true;
                /** 释放录音资源 */
                if (null != mRecordInstance) {
                    mRecordInstance.release();
                }
            }
        }

        /**
         * 处理录音线程*
         */
        public void run() {
            long bt = System.currentTimeMillis();
            /** 设置为音频线程优先级 */
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
            /** 录音设备初始化 */
            if (!init()) {
                /** 已经将失败的消息告诉上层应用 */
                return;
            }
            long it = System.currentTimeMillis();
            long deltaTime = it - bt;
            LogUtils.d(TAG, "record init deltaTime = " + deltaTime);

            try {
                // Each read fills this one array of mRecordBufferSize bytes, and it is overwritten
                // every time, so a listener must copy any bytes it keeps before returning; e.g.
                // 1280 bytes hold 640 16-bit samples, 40 ms at 16000 Hz.
                byte[] pcmBuffer = new byte[mRecordBufferSize];
                LogUtils.d(TAG, "mRecordBufferSize: " + mRecordBufferSize);
                int pcmBufferSize = 0;

                long mt = System.currentTimeMillis();
                /** 启动录音 */
                if (startup()) {
                    long et = System.currentTimeMillis();
                    deltaTime = et - mt;
                    LogUtils.d(TAG, "record start deltaTime = " + deltaTime);

                    // State 0 is sent only after startRecording succeeded; state 1 is sent when
                    // the loop sees mIsEnd, or when a read fails after stop().
                    changeStateAndNotify(0);
                    /** 循环读取录音数据，直到停止录音 */
                    while (!mIsExit) {
                        // read() blocks until data is available and returns a byte count or a
                        // negative code; only the two codes below become exceptions, and any other
                        // value is passed on as data_len.
                        pcmBufferSize = mRecordInstance.read(pcmBuffer, 0, mRecordBufferSize);
                        if (pcmBufferSize == AudioRecord.ERROR_INVALID_OPERATION) {
                            throw new IllegalStateException(
                                    "read() returned AudioRecord.ERROR_INVALID_OPERATION");
                        } else if (pcmBufferSize == AudioRecord.ERROR_BAD_VALUE) {
                            throw new IllegalStateException(
                                    "read() returned AudioRecord.ERROR_BAD_VALUE");
                        }
                        /** 向上层传递当前录音码流 */
                        onGetRecordData(pcmBuffer, pcmBufferSize);
                        /** 停止录音 */
                        boolean isEnd;
                        synchronized (syncObj) {
                            isEnd = mIsEnd;
                        }
                        // The buffer read when stop() is first seen is still delivered before
                        // state 1, and mIsExit ends the loop after that single notification.
                        if (isEnd) {
                            mIsExit = true;
                            changeStateAndNotify(1);
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                // A read() that fails because stop() released the recorder still ends the
                // recording, so the listener is told.
                boolean isEnd;
                synchronized (syncObj) {
                    isEnd = mIsEnd;
                }
                // Checking !mIsExit keeps state 1 from being sent twice if the normal end path
                // already sent it; a failure without a prior stop() sends no state.
                if (isEnd && !mIsExit) {
                    changeStateAndNotify(1);
                }
            }

            /**停止录音音机，并释放资源 */
            if (null != mRecordInstance) {
                // After stop() the recorder is already released and reports STATE_UNINITIALIZED,
                // so this branch is skipped and the field keeps the released object until init()
                // replaces it.
                if (AudioRecord.STATE_INITIALIZED == mRecordInstance.getState()) {
                    try {
                        mRecordInstance.stop();
                        mRecordInstance.release();
                        mRecordInstance = null;
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            }

            LogUtils.d(TAG, "RecordingRuannable is exit");

        }
    };

    /** 将录音数据向上层回调 */
    private void onGetRecordData(byte[] data, int data_len) {
        if (null != mListener) {
            mListener.onGetRecordData(data, data_len);
        }
    }

    /** 向上层通知录音状态 */
    private void changeStateAndNotify(int currState) {
        // The values sent are 0 after recording has started and 1 when it ended after stop().
        if (null != mListener) {
            mListener.onGetRecordState(currState);
        }
    }

    /** 将录音过程中出现的错误回调给上层 */
    private void handleError(int error) {
        // The codes sent are 10110 for a failed buffer size query, -303 for a recorder that did
        // not initialize, and 10112 for an exception in init() or a failed or impossible start.
        if (null != mListener) {
            mListener.onGetError(error);
        }
    }
}
