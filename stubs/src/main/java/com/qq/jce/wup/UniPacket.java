/*
 * Stand-in for the maker's WUP packet (com.qq.jce.wup.UniPacket), written for this build from its callers.
 * A named-argument packet on this build's Jce encoding (com.qq.taf.jce): a servant name, a function name
 * and named structs. Each struct travels with its type name, so get(name) rebuilds it without a prototype.
 * Layout: tag 0 servant, tag 1 function, tag 2 map name -> type name, tag 3 map name -> struct bytes.
 */
package com.qq.jce.wup;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class UniPacket {

    private static final Map<String, String> NAMES_PROTO = new HashMap<String, String>();
    private static final Map<String, byte[]> DATA_PROTO = new HashMap<String, byte[]>();

    static {
        NAMES_PROTO.put("", "");
        DATA_PROTO.put("", new byte[0]);
    }

    private String servantName = "";
    private String funcName = "";
    private Map<String, String> types = new LinkedHashMap<String, String>();
    private Map<String, byte[]> data = new LinkedHashMap<String, byte[]>();

    public UniPacket() {
    }

    public void setServantName(String servantName) {
        this.servantName = servantName;
    }

    public String getServantName() {
        return servantName;
    }

    public void setFuncName(String funcName) {
        this.funcName = funcName;
    }

    public String getFuncName() {
        return funcName;
    }

    /** Only UTF-8 is spoken: the Jce encoding writes its strings as UTF-8. */
    public void setEncodeName(String encodeName) {
        if (!"UTF-8".equalsIgnoreCase(encodeName)) {
            throw new IllegalArgumentException("UniPacket: unsupported encoding " + encodeName);
        }
    }

    public <T extends JceStruct> void put(String name, T struct) {
        JceOutputStream out = new JceOutputStream();
        struct.writeTo(out);
        types.put(name, struct.getClass().getName());
        data.put(name, out.toByteArray());
    }

    /** Rebuilds the named struct from the type name it came with; null when the packet lacks the name. */
    public Object get(String name) {
        String type = types.get(name);
        if (type == null) {
            return null;
        }
        try {
            JceStruct struct = Class.forName(type).asSubclass(JceStruct.class).getDeclaredConstructor().newInstance();
            struct.readFrom(new JceInputStream(data.get(name)));
            return struct;
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalStateException("UniPacket: cannot rebuild " + type, e);
        }
    }

    public byte[] encode() {
        JceOutputStream out = new JceOutputStream();
        out.write(servantName, 0);
        out.write(funcName, 1);
        out.write(types, 2);
        out.write(data, 3);
        return out.toByteArray();
    }

    @SuppressWarnings("unchecked")
    public void decode(byte[] buffer) {
        JceInputStream in = new JceInputStream(buffer);
        servantName = in.readString(0, true);
        funcName = in.readString(1, true);
        Map<String, String> t = (Map<String, String>) in.read(NAMES_PROTO, 2, false);
        Map<String, byte[]> d = (Map<String, byte[]>) in.read(DATA_PROTO, 3, false);
        types = t == null ? new LinkedHashMap<String, String>() : t;
        data = d == null ? new LinkedHashMap<String, byte[]>() : d;
        if (!data.keySet().containsAll(types.keySet())) {
            throw new IllegalStateException("UniPacket: a named struct has no data");
        }
    }
}
