package com.tencent.ai.sdk.mediaplayer;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;

import com.tencent.ai.sdk.tts.ITtsListener;
import com.tencent.ai.sdk.tts.TTSRequestData;
import com.tencent.ai.sdk.tts.TtsSolution;
import com.tencent.ai.sdk.utils.ISSErrors;
import com.tencent.ai.sdk.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Singleton that plays TTS audio either as a stream through an AudioTrackPlayThread fed by a
 * TTSQueue, or as whole segments chained through MediaPlayer.
 */
public class TTSStreamPlayer {
    private static final String TAG = "TTSStreamPlayer";
    private static volatile TTSStreamPlayer mInstance = null;
    private Context mContext = null;    
    private int mPlayIndex = 0;
    private ITtsListener mCallback = null;
    private MediaPlayer mPreMediaPlayer = null;
    private Object mQueueLock = new Object();
    public TTSQueue mStreamTTSQueue = null;
    private AudioTrackPlayThread mTrackPlay = null;
    
    private boolean isFirstPackage = false;
    private int focusType = AudioManager.AUDIOFOCUS_GAIN;
    private int streamType = AudioManager.STREAM_MUSIC;

    /**
     * Double-checked locking on a volatile field; only the Context from the first call is kept,
     * later calls get the same instance whatever context they pass.
     */
    public static TTSStreamPlayer getInstance(Context c) {
        if (mInstance == null) {
            synchronized (TTSStreamPlayer.class) {
                if (mInstance == null) {
                    mInstance = new TTSStreamPlayer(c);
                }
            }
        }
        return mInstance;
    }

    public TTSStreamPlayer(Context c) {
        mContext = c;
    }

    public void setCallback(ITtsListener inCallback) {
        mCallback = inCallback;
        // Arms playTTSByAudioTrack to start a new AudioTrackPlayThread on the next packet, so the
        // thread picks up this callback.
        isFirstPackage = true;
    }

    public void setStreamType(int type){
        streamType = type;
    }

    /**
     * set audio focus type, default is AUDIOFOCUS_GAIN
     * @param type android.media.AudioManager#AUDIOFOCUS_GAIN or AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK
     */
    public void setAudioFocusType(int type){
        // Any other value is silently ignored and the previous focus type stays.
        if( type == AudioManager.AUDIOFOCUS_GAIN 
                || type == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK){
            this.focusType = type;
        }
    }

    /**
     * input the voice data byte array and output play url path 
     * 
     * @param vecSpeechData Voice data byte array 
     * @param sFileName File name, preferably a name that is not duplicate
     * @return playing url
     */
    private String parseUrlFrom(byte[] vecSpeechData, String sFileName) {
        String filePath = null;
        FileOutputStream fos = null;

        try {
            // createTempFile adds a unique part between prefix and suffix, so repeated names do
            // not collide; the suffix has no dot, so names end in "mp3" rather than ".mp3".
            File file = File.createTempFile(sFileName, "mp3",
                    mContext.getCacheDir());
            // Remove the temp file when the VM exits
            file.deleteOnExit();

            fos = new FileOutputStream(file);
            fos.write(vecSpeechData);
            filePath = file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != fos) {
                try {
                    fos.close();
                    fos = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Null when the file cannot be created or written; the caller passes it straight to
        // setDataSource.
        return filePath;
    }

    public void playTTSByAudioTrack(TTSRequestData requestData, boolean first, byte[] byteArray, int datalen, boolean isEnd){
        
        LogUtils.d(TAG, "playTTSByAudioTrack byteArray=" + byteArray + " isEnd="+isEnd);
        
        TTSData mData = new TTSData();
        mData.mByteData = byteArray;
        mData.isEnd = isEnd;
        mData.sMsgId = requestData.sMsgId;
        mData.sTaskId = requestData.sTaskId;
        mData.sText = requestData.sTextstr;
        mData.dataLen = datalen;
        // A packet with no bytes (datalen 0 or less) is marked as not streamed.
        mData.mStream = (datalen > 0);
        mData.mFirst = first;
        TTSQueue queue;
        synchronized (mQueueLock)
        {
            // The queue is fetched again on every packet, so a queue dropped by
            // releaseTTSAudioTrack is picked up again here.
            mStreamTTSQueue = TtsSolution.getInstance().getTTSQueue();
            queue = mStreamTTSQueue;
        }
        
        
        LogUtils.d(TAG, mStreamTTSQueue+" "+isFirstPackage);
        // A play thread is started only on the first packet after setCallback; stop and release
        // clear the flag, so later packets reuse the existing thread.
        if(null != queue && isFirstPackage)
        {
            LogUtils.d(TAG, "AudioTrackPlayThread start");
            mTrackPlay = new AudioTrackPlayThread(mContext, mCallback, focusType, streamType);
            mTrackPlay.start();
            isFirstPackage = false;
        }
        AudioTrackPlayThread trackPlay = mTrackPlay;
        if(first && null != trackPlay)
        {
            // No thread runs when the queue was null on the first packet or after
            // stopTTSAudioTrack set mTrackPlay to null; then no playback is started.
            trackPlay.setRunning();
        }
        if(null != queue) {
            queue.offer(mData,false);
        }
    }

    /**
     * Returns 21000 on success, including when there is no thread, and 10000 if releasing the
     * thread throws. Unlike stop, mTrackPlay is kept.
     */
    public int releaseTTSAudioTrack(){
        isFirstPackage = false;

        synchronized(mQueueLock){
            if(null != mStreamTTSQueue) {
                mStreamTTSQueue.clearAll();
                // Resetting sMsgId to -1 makes the queue forget the message it was serving.
                mStreamTTSQueue.sMsgId = -1;
                mStreamTTSQueue = null;
            }
        }

        if ( null != mTrackPlay){
            try{
                mTrackPlay.release();
            }
            catch(Exception e){
                return 10000;
            }
        }

        return ISSErrors.TTS_PLAYER_SUCCESS;
    }

    public void onAudioTrackEnd(AudioTrackPlayThread thread){
        // Ignores callbacks from a thread that has already been replaced, so a finished old thread
        // cannot clear a newer session's data.
        if(thread == mTrackPlay){
            if(null != mStreamTTSQueue) {
                LogUtils.d(TAG, "on Audio track end, clear data");
                mStreamTTSQueue.clearAll();
            }
        }
    }

    /**
     * Clears queued data but keeps the queue; the thread is stopped and dropped, so only a new
     * setCallback starts playback again.
     */
    public int stopTTSAudioTrack(){
        isFirstPackage = false;
        synchronized (mQueueLock)
        {
            if(null != mStreamTTSQueue)
            {
                mStreamTTSQueue.clearAll();
                mStreamTTSQueue.sMsgId = -1;
                LogUtils.d(TAG, "stopTTSAudioTrack  StreamTTSQueue.clearAll");
            }
        }
        if ( null != mTrackPlay){
            try{
                mTrackPlay.stopVoice();
                mTrackPlay = null;
            }
            catch(Exception e){
                return 10000;
            }
        }
        return ISSErrors.TTS_PLAYER_SUCCESS;
    }

    /**
     * Same return codes as release: 21000 normally or with no thread, 10000 if the thread throws.
     */
    public int pauseTTSAudioTrack(){
        if ( null != mTrackPlay){
            try{
                mTrackPlay.pauseVoice();
            }
            catch(Exception e){
                return 10000;
            }
        }
        return ISSErrors.TTS_PLAYER_SUCCESS;
    }

    public int resumeTTSAudioTrack(){
        if ( null != mTrackPlay){
            try{
                mTrackPlay.resumeVoice();
            }
            catch(Exception e){
                return 10000;
            }
        }
        return ISSErrors.TTS_PLAYER_SUCCESS;
    }

    /**
     * @param byteArray Voice data byte array
     * @param isEnd Whether the last packet
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void playTTSByMediaPlayer(byte[] byteArray, boolean isEnd)
            throws Exception {
        // When multiple sound files are sent consecutively, MediaPlayer is used to continuous playback
        // Setting the next MediaPlayer to set the next playing voice after the end of the previous playback

        // Play TTS, input: byteData, output:sDataSource
        MediaPlayer mediaPlayer = null;
        try {
            LogUtils.d(TAG, "playTTSByMediaPlayer byteArray=" + byteArray + " isEnd="+isEnd);        	
        	LogUtils.d(TAG, "playTTSByMediaPlayer byteArray.len=" + byteArray.length);

            mediaPlayer = new MediaPlayer();
            // mPlayIndex makes the prefix distinct for each segment of one utterance; it goes back
            // to 0 only when the last segment completes.
            String sSourcePath = parseUrlFrom(byteArray, "sfile" + mPlayIndex);// sfile0, sfile1, ...
            // Set the local media file, setDataSource audio path before prepare()
            mediaPlayer.setDataSource(sSourcePath);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.prepare();
            // The first segment, or one that comes after the previous has finished, is started;
            // later ones are chained with setNextMediaPlayer so they play gaplessly after it.
            if (null == mPreMediaPlayer) {
                mediaPlayer.start();
            } else {
                // Let mPreMediaPlayer play the new mediaplayer object after playing the file
                mPreMediaPlayer.setNextMediaPlayer(mediaPlayer);
            }
            if(isEnd)
            {
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
                    public void onCompletion(MediaPlayer mp) {
                        LogUtils.d(TAG, "playTTSByMediaPlayer OnCompletionListener in");
                        // Resets the chain so the next call begins a new utterance and starts at
                        // once.
                        mPlayIndex = 0;
                        mPreMediaPlayer = null;
                        mp.release();

                        if (mCallback != null) {
                            mCallback.onPlayCompleted();
                        }
                    }});
            } else {
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
                    public void onCompletion(MediaPlayer mp) {
                        // A segment that ends before the next one comes is no longer chained to.
                        if (mp == mPreMediaPlayer) {
                            mPreMediaPlayer = null;
                        }
                        mp.release();
                    }});
            }
            // Must follow the chaining above so the next segment links to this player.
            mPreMediaPlayer = mediaPlayer;
            mPlayIndex++;
        } catch (Exception e) {
            if (null != mediaPlayer) {
                mediaPlayer.release();
            }
            // Any failure is reported as play completion, so the listener is not left waiting.
            if (mCallback != null) {
                mCallback.onPlayCompleted();
                LogUtils.d(TAG, "playTTSByAudioTrack Exception ="+e.getMessage());
            }
            e.printStackTrace();
        }
    }

    
}
