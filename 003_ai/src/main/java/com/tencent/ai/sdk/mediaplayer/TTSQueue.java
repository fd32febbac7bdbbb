/*
 * Holds two separate FIFO queues of TTSData in one object, and each method's send flag picks
 * between them: true selects sendStorage and false selects storage. Each operation synchronizes on
 * the selected queue alone, so the two sides never block each other. The public fields
 * iEngineType, sText, sMsgId, mCallback and first are shared, unsynchronized data of the whole
 * queue; the play thread reads the storage side through poll(false) and addFirst(…, false), and
 * reads sText as the full text that progress offsets refer to.
 */
package com.tencent.ai.sdk.mediaplayer;

import android.text.TextUtils;

import com.tencent.ai.sdk.tts.ITtsListener;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

public class TTSQueue{
    public String iEngineType;
    public String sText;
    public int sMsgId;
    public ITtsListener mCallback;
    public boolean first = true;
    /**
     * Each LinkedList also serves as its own lock object.
     */
    private Queue<TTSData> storage;
    private Queue<TTSData> sendStorage;

    public TTSQueue()
    {
        storage = new LinkedList<TTSData>();
        sendStorage = new LinkedList<TTSData>();
    }

    /**
     * Size is read under the selected queue's lock.
     */
    public int getsize(boolean send)
    {
        int size = 0;
        if(send)
        {
            synchronized(sendStorage)
            {
                size = sendStorage.size();
            }
            return size;
        }
        else
        {
            synchronized(storage)
            {
                size = storage.size();
            }
            return size;
        }
    }

    public void offer(TTSData v,boolean send)
    {
        if(send)
        {
            synchronized(sendStorage)
            {
                sendStorage.offer(v);
            }
        }
        else
        {
            synchronized(storage)
            {
                storage.offer(v);
            }
        }
    }
    /**
     * Rebuilds the queue as v followed by the old contents, all under the lock, so no other thread
     * sees the cleared state. For example, [b, c] becomes [a, b, c]. Cost grows with queue length.
     */
    public void addFirst(TTSData v,boolean send){
        if(send)
        {
            synchronized(sendStorage)
            {
                Queue<TTSData> oSendStorage = new LinkedList<>();
                oSendStorage.addAll(sendStorage);
                sendStorage.clear();
                sendStorage.offer(v);
                sendStorage.addAll(oSendStorage);
                oSendStorage.clear();
            }
        }
        else
        {
            synchronized(storage)
            {
                Queue<TTSData> ostorage = new LinkedList<>();
                ostorage.addAll(storage);
                storage.clear();
                storage.offer(v);
                storage.addAll(ostorage);
                ostorage.clear();
            }
        }
    }

    /**
     * Returns null on an empty queue, unlike element.
     */
    public TTSData peek(boolean send)
    {
        if(send)
        {
            synchronized(sendStorage)
            {
                return sendStorage.peek();
            }
        }
        else
        {
            synchronized(storage)
            {
                return storage.peek();
            }
        }
    }

    /**
     * Throws NoSuchElementException on an empty queue.
     */
    public TTSData element(boolean send)
    {
        if(send)
        {
            synchronized(sendStorage)
            {
                return sendStorage.element();
            }
        }
        else
        {
            synchronized(storage)
            {
                return storage.element();
            }
        }
    }

    /**
     * Null or empty text returns null before any lock is taken; otherwise the first entry whose
     * sText equals the argument is returned, or null if none matches.
     */
    public TTSData elementByText(String sText,boolean send)
    {
        if(send)
        {
            if(TextUtils.isEmpty(sText))
                return null;
            synchronized(sendStorage)
            {
                TTSData mData = null;
                TTSData mReturn = null;
                Iterator iter = sendStorage.iterator();
                while(iter.hasNext())
                {
                    mData = (TTSData)iter.next();
                    if(null!=mData&&mData.sText.equals(sText))
                    {
                        mReturn =  mData;
                        break;
                    }
                }

                return mReturn;
            }
        }
        else
        {
            if(TextUtils.isEmpty(sText))
                return null;
            synchronized(storage)
            {
                TTSData mData = null;
                TTSData mReturn = null;
                Iterator iter = storage.iterator();
                while(iter.hasNext())
                {
                    mData = (TTSData)iter.next();
                    if(null!=mData&&mData.sText.equals(sText))
                    {
                        mReturn =  mData;
                        break;
                    }
                }
                return mReturn;
            }
        }
    }

    /**
     * Removes and returns the head, or null when the queue is empty; the play thread uses the
     * storage side.
     */
    public TTSData poll(boolean send)
    {
        if(send)
        {
            synchronized(sendStorage)
            {
                return sendStorage.poll();
            }
        }
        else
        {
            synchronized(storage)
            {
                return storage.poll();
            }
        }
    }

    /**
     * Like poll, but throws NoSuchElementException on an empty queue.
     */
    public TTSData remove(boolean send)
    {
        if(send)
        {
            synchronized(sendStorage)
            {
                return sendStorage.remove();
            }
        }
        else
        {
            synchronized(storage)
            {
                return storage.remove();
            }
        }
    }

    public boolean empty(boolean send)
    {
        if(send)
        {
            synchronized(sendStorage)
            {
                return sendStorage.isEmpty();
            }
        }
        else
        {
            synchronized(storage)
            {
                return storage.isEmpty();
            }
        }
    }

    /**
     * An overload taking the send flag, not an override of Object.toString.
     */
    public String toString(boolean send)
    {
        if(send)
        {
            synchronized(sendStorage)
            {
                return sendStorage.toString();
            }
        }
        else
        {
            synchronized(storage)
            {
                return storage.toString();
            }
        }
    }

    /**
     * Locks sendStorage and then storage in turn, never both at once, so another thread can see
     * one queue cleared while the other still has entries.
     */
    public void clearAll(){
        synchronized(sendStorage)
        {
            sendStorage.clear();
        }
        synchronized(storage)
        {
            storage.clear();
        }
    }
}
