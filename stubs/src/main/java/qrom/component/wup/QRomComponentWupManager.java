/*
 * Stand-in for the maker's WUP request transport (qrom.component.wup.QRomComponentWupManager), written for
 * this build from its one subclass, LoginWupManager. The real one sends each packet to the maker's WUP
 * gateway, whose address is in no file. This one encodes the packet, hands the bytes to the in-process
 * account server stand-in (stubs.server.AccountServer) and calls back on its own thread, as a network reply
 * would come: onReceiveAllData with the raw reply bytes, or onReceiveError when the server cannot handle the
 * packet.
 */
package qrom.component.wup;

import android.content.Context;

import com.qq.jce.wup.UniPacket;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.server.AccountServer;

public abstract class QRomComponentWupManager {

    /** errorType of onReceiveError: the server could not handle the request. */
    private static final int ERR_SERVER = 1;

    private static final AtomicInteger NEXT_REQUEST_ID = new AtomicInteger(1);

    private final ExecutorService sender = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "wup-sender");
        t.setDaemon(true);
        return t;
    });

    /** The real transport opens its channel here; the in-process server needs none. */
    public void startup(Context context) {
    }

    /**
     * Sends the packet once. Returns the request id that the callback carries. The in-process server
     * answers at once, so the timeout is never reached.
     */
    public int requestWupNoRetry(final int requestType, final int operId, UniPacket packet, int timeoutMs) {
        final int requestId = NEXT_REQUEST_ID.getAndIncrement();
        final byte[] request = packet.encode();
        sender.execute(() -> {
            byte[] reply;
            try {
                reply = AccountServer.handle(request);
            } catch (RuntimeException e) {
                onReceiveError(requestType, ERR_SERVER, operId, new QRomWupReqExtraData(), new QRomWupRspExtraData(),
                        null, -1, String.valueOf(e));
                return;
            }
            onReceiveAllData(requestType, requestId, operId, new QRomWupReqExtraData(), new QRomWupRspExtraData(),
                    null, reply);
        });
        return requestId;
    }

    public abstract void onReceiveAllData(int requestType, int requestId, int operId, QRomWupReqExtraData reqExtraData,
            QRomWupRspExtraData rspExtraData, String extra, byte[] fullData);

    public abstract void onReceiveError(int requestType, int errorType, int operId, QRomWupReqExtraData reqExtraData,
            QRomWupRspExtraData rspExtraData, String fuid, int errno, String errinfo);

    public abstract void onGuidChanged(byte[] guid);
}
