/*
 * Holds one TTS stream's metadata and two FIFO queues of audio buffers, urgent and pending. Each
 * queue is guarded by its own monitor, so producers and the playback thread can use them
 * concurrently. Every queue method picks a queue by its isUrgent flag. The playback thread in this
 * package dequeues from the pending queue and uses enqueueFirst to push back the unplayed tail of
 * a buffer that a pause cut off.
 */
package com.tencent.ai.sdk.mediaplayer;

import com.tencent.ai.sdk.tts.ITtsListener;

import java.util.LinkedList;
import java.util.Queue;

public class TtsStream {
    public int streamId;
    public String sessionText;
    public String requestId;
    public boolean isActive = true;
    public ITtsListener listener;

    /**
     * Every access locks this queue object itself.
     */
    private Queue<TtsAudioBuffer> pendingBuffers = new LinkedList<TtsAudioBuffer>();
    private Queue<TtsAudioBuffer> urgentBuffers = new LinkedList<TtsAudioBuffer>();

    // 将音频数据放入当前流中
    public void enqueue(TtsAudioBuffer buffer, boolean isUrgent) {
        if (isUrgent) {
            synchronized (urgentBuffers) {
                urgentBuffers.offer(buffer);
            }
        } else {
            synchronized (pendingBuffers) {
                pendingBuffers.offer(buffer);
            }
        }
    }

    // 将音频数据放回队首
    public void enqueueFirst(TtsAudioBuffer buffer, boolean isUrgent) {
        // Rebuilds the queue so that the given buffer ends up at the head, with the previous
        // contents after it in their old order; for example, pushing A onto [B, C] gives [A, B,
        // C]. This takes time linear in the queue length.
        if (isUrgent) {
            synchronized (urgentBuffers) {
                Queue<TtsAudioBuffer> tmp = new LinkedList<TtsAudioBuffer>();

                tmp.addAll(urgentBuffers);

                urgentBuffers.clear();
                urgentBuffers.offer(buffer);
                urgentBuffers.addAll(tmp);
                tmp.clear();
            }
        } else {
            synchronized (pendingBuffers) {
                Queue<TtsAudioBuffer> tmp = new LinkedList<TtsAudioBuffer>();

                tmp.addAll(pendingBuffers);

                pendingBuffers.clear();
                pendingBuffers.offer(buffer);
                pendingBuffers.addAll(tmp);
                tmp.clear();
            }
        }
    }

    // 从当前流中取出音频数据
    public TtsAudioBuffer dequeue(boolean isUrgent) {
        // poll returns null when the queue is empty, and the playback thread treats that as no
        // data yet.
        if (isUrgent) {
            synchronized (urgentBuffers) {
                return urgentBuffers.poll();
            }
        } else {
            synchronized (pendingBuffers) {
                return pendingBuffers.poll();
            }
        }
    }

    // 当前流是否已无音频数据
    public boolean isQueueEmpty(boolean isUrgent) {
        if (isUrgent) {
            synchronized (urgentBuffers) {
                return this.urgentBuffers.isEmpty();
            }
        } else {
            synchronized (pendingBuffers) {
                return this.pendingBuffers.isEmpty();
            }
        }
    }

    // 清空当前播放流未播放内容
    public void clearQueues() {
        // Each queue is cleared under its own lock, so the two clears do not happen as one atomic
        // step.
        synchronized (urgentBuffers) {
            this.urgentBuffers.clear();
        }
        synchronized (pendingBuffers) {
            this.pendingBuffers.clear();
        }
    }
}
