/*
 * Records microphone audio as 16 kHz mono 16-bit PCM on a background thread and hands each buffer
 * to a VoiceRecordListener. start() creates a RecordingRunnable, or reuses the existing one, and
 * runs it on a new Thread. Its run() builds the AudioRecord in init(), begins capture in
 * startup(), then loops reading into one buffer and forwarding each read through onGetRecordData.
 * stop() sets mIsEnd under syncObj, and the loop checks that flag after each read. The listener
 * gets state 0 when capture begins, state 1 when it ends, and error codes through handleError.
 */
package com.tencent.ai.sdk.record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.tencent.ai.sdk.utils.AiLog;

public class VoiceRecord {
    private static final String TAG = "VoiceRecord";
    //  语音录制的数据回调对象
    private VoiceRecordListener mListener = null;
    //  线程同步锁
    protected Object syncObj = new Object(); // 同步锁
    //  录音采样率
    protected int mFrequency = 16000;
    //  录音对象
    private AudioRecord mRecordInstance = null;
    //  录音线程
    private RecordingRunnable mRecordThread = null;

    /**
     * A null listener is allowed, since every callback helper checks for null; recorded data is
     * then dropped. Callbacks arrive on the recording thread, not on the thread that calls
     * start().
     */
    public void setListener(VoiceRecordListener listener) {
        this.mListener = listener;
    }

    /**
     * 开启语音记录功能
     *
     * @return 0成功，-1失败
     */
    public int start() {
        // A runnable left from an earlier start() is reused: its end flag is cleared under the
        // lock and a new Thread runs it again. init() then builds a fresh AudioRecord if the old
        // one was set to null or is no longer initialized.
        if (mRecordThread != null) {
            synchronized (syncObj) {
                mRecordThread.mIsEnd = false;
            }
            new Thread(mRecordThread).start();
        } else {
            try {
                // Flags start cleared; start() clears mIsEnd again before a reused runnable runs,
                // so a stop() that comes before startup() still ends the recording.
                mRecordThread = new RecordingRunnable();
                new Thread(mRecordThread).start();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                return -1;
            }
        }
        // 0 only means a worker thread was launched; failures in init or startup are reported
        // later through onGetError.
        return 0;
    }

    /**
     * 停止语音输入功能
     */
    public void stop() {
        if (mRecordThread != null) {
            mRecordThread.stop();
        }
    }

    // 录音线程体
    private class RecordingRunnable implements Runnable {
        // 是否结束录音
        private boolean mIsEnd = false;
        // 是否退出录音线程
        private boolean mIsExit = false;
        // 录音buffer总大小
        int mRecordBufferSize = 0;

        /**
         * 初始化录音对象
         */
        private boolean init() {
            // Runs first on the worker thread; on any failure it reports an error and returns
            // false, and run() then exits with no state callback and no cleanup.
            AiLog.debug(TAG, "init()...");
            // 所选择的频道类型
            final int channelConfig = AudioFormat.CHANNEL_IN_MONO;
            // 指定采样位数(量化)
            final int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
            int state = AudioRecord.ERROR;
            try {
                // 获取录音buffer最小值(返回字节数)
                mRecordBufferSize = AudioRecord.getMinBufferSize(mFrequency, channelConfig, audioFormat);
                // getMinBufferSize returns a negative error code when the rate, channel or
                // encoding is unsupported, so a negative size stops init before any recorder is
                // constructed.
                if (mRecordBufferSize < 0) {
                    handleError(10110);
                    return false;
                }
                /**
                 * 创建AudioRecord对象
                 * 1. 采用麦克风作为录音资源 MediaRecorder.AudioSource.MIC
                 * 2. 采样频率 mFrequency
                 * 3. AudioFormat.CHANNEL_IN_MONO 采样通道(单通道)CHANNEL_IN_STEREO(双通道) CHANNEL_CONFIGURATION_MONO(单通道)
                 * 4. 设置音频的数据格式 采样编码(不压缩)
                 * 5. 录音buffer大小
                 */
                if (mRecordInstance == null || mRecordInstance.getState() == AudioRecord.STATE_UNINITIALIZED) {
                    mRecordInstance = new AudioRecord(MediaRecorder.AudioSource.MIC, mFrequency, channelConfig, audioFormat, mRecordBufferSize);
                }

                /**
                 * 判断AudioRecord对象的初使状态
                 * STATE_UNINITIALIZED = 0;
                 * State for a failed AudioRecord.
                 * STATE_INITIALIZED = 1;
                 * State for an AudioRecord ready to record.
                 */
                state = mRecordInstance.getState();
                AiLog.debug(TAG, "init()... state = " + state);
                if (state != AudioRecord.STATE_INITIALIZED) {
                    handleError(-303);
                    return false;
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                handleError(10112);
                return false;
            }
        }

        /**
         * Returns false with no callback when stop() set mIsEnd before capture began; run() then
         * skips the loop and goes straight to cleanup.
         */
        public boolean startup() {
            synchronized (syncObj) {
                if (mIsEnd) {
                    return false;
                }
            }
            // A reused runnable still has mIsExit true from its previous loop, so it must be
            // cleared here or the read loop would not run.
            mIsExit = false;

            long startTS = System.currentTimeMillis();
            if (AudioRecord.STATE_INITIALIZED == mRecordInstance.getState()) {
                try {
                    AiLog.debug(TAG, "start Recording");
                    // 开始录音
                    mRecordInstance.startRecording();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    AiLog.debug(TAG, "start Recording failed");
                    handleError(10112);
                    return false;
                }
            } else {
                handleError(10112);
                return false;
            }

            long endTS = System.currentTimeMillis();
            AiLog.debug(TAG, "start recording deltaTime = " + (endTS - startTS));

            return true;
        }

        /**
         * Runs on the caller's thread; setting mIsEnd under syncObj pairs with the locked reads in
         * startup() and run().
         */
        public void stop() {
            synchronized (syncObj) {
                mIsEnd = true; // 停止当前录音
                // Release happens at once, not after the loop exits, so a read() in progress may
                // fail; the catch below still reports the end. Before the worker has built the
                // recorder there is nothing to release.
                if (mRecordInstance != null) {
                    mRecordInstance.release();
                }
            }
        }

        @Override
        public void run() {
            long startTS = System.currentTimeMillis();
            // 设置当前线程的优先级
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

            if (!init()) {
                return;
            }
            long endTS = System.currentTimeMillis();
            AiLog.debug(TAG, "record init deltaTime = " + (endTS - startTS));

            try {

                //开辟缓冲区
                byte[] recordBuffer = new byte[mRecordBufferSize];
                AiLog.debug(TAG, "mRecordBufferSize: " + mRecordBufferSize);
                //nRead 用来保存录音的数据量
                int nRead = 0;
                startTS = System.currentTimeMillis();
                if (startup()) {
                    endTS = System.currentTimeMillis();
                    AiLog.debug(TAG, "record start deltaTime = " + (endTS - startTS));
                    //改变语音录制机状态，并通知监听器
                    changeStateAndNotify(0);
                    // 循环读取录音数据并回调给监听器
                    while (!mIsExit) {
                        // 从录音设备读取录音数据到buffer中
                        nRead = mRecordInstance.read(recordBuffer, 0, mRecordBufferSize);
                        //nRead是录音机读取的数据量
                        if (AudioRecord.ERROR_INVALID_OPERATION == nRead) {
                            throw new IllegalStateException("read() returned AudioRecord.ERROR_INVALID_OPERATION");
                        } else if (AudioRecord.ERROR_BAD_VALUE == nRead) {
                            throw new IllegalStateException("read() returned AudioRecord.ERROR_BAD_VALUE");
                        }
                        // The same array is passed on every iteration, so a listener that keeps
                        // data must copy it, and only the first nRead bytes are valid.
                        onGetRecordData(recordBuffer, nRead);

                        boolean isEnd;
                        // The end flag is read after the data is delivered, so the buffer read
                        // when stop() arrives still reaches the listener before state 1.
                        synchronized (syncObj) {
                            isEnd = mIsEnd;
                        }
                        //exit thread
                        if (isEnd) {
                            mIsExit = true;
                            //改变语音录制机状态，并通知监听器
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
                // mIsExit is already true if state 1 was reported inside the loop before the
                // exception, so this check keeps the listener from hearing the end twice.
                if (isEnd && !mIsExit) {
                    changeStateAndNotify(1);
                }
            }

            // Reached after a normal exit, after an exception, or after a refused startup().
            // Setting the field to null makes the next start() build a new recorder.
            if (mRecordInstance != null && AudioRecord.STATE_INITIALIZED == mRecordInstance.getState()) {
                try {
                    mRecordInstance.stop();
                    mRecordInstance.release();  //释放资源
                    mRecordInstance = null;
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
            AiLog.debug(TAG, "RecordingRuannable is exit");
        }
    }




    /**
     * 当获取到录音数据的回调
     *
     * @param data 返回录音数据
     * @param size 数据大小
     */
    private void onGetRecordData(byte[] data, int size) {
        if (mListener != null) {
            mListener.onGetRecordData(data, size);
        }
    }

    /**
     * State 0 is sent when capture begins and 1 when it ends.
     */
    private void changeStateAndNotify(int state) {
        if (mListener != null) {
            mListener.onGetRecordState(state);
        }
    }

    private void handleError(int errorCode) {
        if (mListener != null) {
            mListener.onGetError(errorCode);
        }
    }
}
