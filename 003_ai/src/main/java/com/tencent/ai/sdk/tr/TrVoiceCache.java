/*
 * Queues audio chunks under a lock on the list. readCacheBuffer returns everything written so far
 * as a new list and empties the queue, and cancel discards all queued chunks.
 */
package com.tencent.ai.sdk.tr;

import java.util.ArrayList;

public class TrVoiceCache {
    private final ArrayList<VoiceCacheData> datas = new ArrayList<VoiceCacheData>();

    /**
     * Stores the caller's array reference without copying it, so the array must not be reused
     * until it has been read out.
     */
    public synchronized void writeBuffer(byte[] buffer, int len) {
        synchronized (datas) {
            datas.add(new VoiceCacheData(buffer, len));
        }
    }

    public ArrayList<VoiceCacheData> readCacheBuffer() {
        ArrayList<VoiceCacheData> tmp = null;
        synchronized (datas) {
            tmp = new ArrayList<VoiceCacheData>(datas);
            datas.clear();
        }
        return tmp;
    }


    public void cancel() {
        synchronized (datas) {
            datas.clear();
        }
    }

    public boolean isHasData() {
        boolean result = false;
        synchronized (datas) {
            int size = datas.size();
            if (size > 0) {
                result = true;
            }
        }
        return result;
    }

    class VoiceCacheData {
        public final byte[] data;
        public final int len;

        public VoiceCacheData(byte[] data, int len) {
            this.data = data;
            this.len = len;
        }
    }
}
