/*
 * Reads a context value by key, giving null when the package or its context map is missing.
 */
package com.tencent.ai.dobby.x.taf;

public class UniPacketEx extends UniPacket {

    public String getContext(String key) {
        if (_package == null) {
            return null;
        }
        if (_package.context == null) {
            return null;
        }
        return _package.context.get(key);
    }

}
