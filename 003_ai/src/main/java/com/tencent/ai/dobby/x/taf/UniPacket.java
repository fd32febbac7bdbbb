package com.tencent.ai.dobby.x.taf;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;

import java.util.HashMap;
import java.util.Map;

/**
 * The named-argument packet of com.qq.jce.wup inside a request package whose context map (string
 * keys and values) travels with the arguments. Tag 0 holds the inner packet, tag 1 the context.
 */
public class UniPacket extends com.qq.jce.wup.UniPacket {

    /**
     * The single entry gives the stream the key and value types for decoding tag 1.
     */
    private static final Map<String, String> CONTEXT_PROTO = new HashMap<String, String>();

    static {
        CONTEXT_PROTO.put("", "");
    }

    /**
     * The request package; the context is null when the packet carried none.
     */
    public static class RequestPackage {
        public Map<String, String> context;
    }

    /**
     * Null until a packet is decoded or a subclass sets it.
     */
    protected RequestPackage _package;

    @Override
    public byte[] encode() {
        JceOutputStream out = new JceOutputStream();
        // The base packet's bytes go in as one byte array under tag 0.
        out.write(super.encode(), 0);
        if (_package != null) {
            out.write(_package.context, 1);
        }
        return out.toByteArray();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void decode(byte[] buffer) {
        try {
            JceInputStream in = new JceInputStream(buffer);
            // Tag 0 is required, so a buffer without it fails here, before any context is read.
            super.decode(in.read(new byte[0], 0, true));
            RequestPackage pack = new RequestPackage();
            pack.context = (Map<String, String>) in.read(CONTEXT_PROTO, 1, false);
            // _package is replaced only after both reads succeed, so a failed decode keeps the
            // previous one.
            _package = pack;
        } catch (IllegalStateException e) {
            // Only IllegalStateException is converted; other runtime exceptions pass through
            // unchanged.
            throw new JceDecodeException(e.getMessage());
        }
    }
}
