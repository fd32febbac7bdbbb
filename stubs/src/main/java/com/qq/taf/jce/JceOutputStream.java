/*
 * Stand-in for the maker's Jce runtime (com.qq.taf.jce), written for this build from its callers.
 *
 * The encoding is this build's own. Every field is a header followed by a value:
 *   header = varint((tag << 3) | type)
 *   INT    : zig-zag varint (int, long, short, byte, boolean)
 *   DOUBLE : 8 bytes, big-endian IEEE 754 (float, double)
 *   STRING : varint length, UTF-8 bytes
 *   BYTES  : varint length, raw bytes
 *   STRUCT : varint length, the struct's own fields
 *   LIST   : varint length, varint count, each element as a field with tag 0
 *   MAP    : varint length, varint count, each key as a field with tag 0 and its value with tag 1
 * A null value writes nothing, so a reader that requires that tag fails.
 */
package com.qq.taf.jce;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Map;

public class JceOutputStream {

    static final int INT = 0;
    static final int DOUBLE = 1;
    static final int STRING = 2;
    static final int BYTES = 3;
    static final int STRUCT = 4;
    static final int LIST = 5;
    static final int MAP = 6;

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public JceOutputStream() {
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }

    public void write(boolean b, int tag) {
        write(b ? 1L : 0L, tag);
    }

    public void write(int n, int tag) {
        write((long) n, tag);
    }

    public void write(long n, int tag) {
        header(tag, INT);
        varint((n << 1) ^ (n >> 63));
    }

    public void write(double d, int tag) {
        header(tag, DOUBLE);
        long bits = Double.doubleToLongBits(d);
        for (int shift = 56; shift >= 0; shift -= 8) {
            out.write((int) (bits >>> shift));
        }
    }

    public void write(String s, int tag) {
        if (s != null) {
            lengthDelimited(tag, STRING, s.getBytes(StandardCharsets.UTF_8));
        }
    }

    public void write(byte[] bytes, int tag) {
        if (bytes != null) {
            lengthDelimited(tag, BYTES, bytes);
        }
    }

    public void write(JceStruct struct, int tag) {
        if (struct != null) {
            JceOutputStream body = new JceOutputStream();
            struct.writeTo(body);
            lengthDelimited(tag, STRUCT, body.toByteArray());
        }
    }

    public <T> void write(Collection<T> list, int tag) {
        if (list != null) {
            JceOutputStream body = new JceOutputStream();
            body.varint(list.size());
            for (T element : list) {
                body.writeObject(element, 0);
            }
            lengthDelimited(tag, LIST, body.toByteArray());
        }
    }

    public <K, V> void write(Map<K, V> map, int tag) {
        if (map != null) {
            JceOutputStream body = new JceOutputStream();
            body.varint(map.size());
            for (Map.Entry<K, V> entry : map.entrySet()) {
                body.writeObject(entry.getKey(), 0);
                body.writeObject(entry.getValue(), 1);
            }
            lengthDelimited(tag, MAP, body.toByteArray());
        }
    }

    /** Writes a list element or a map entry by its runtime type. */
    @SuppressWarnings("unchecked")
    void writeObject(Object o, int tag) {
        if (o instanceof Boolean) {
            write(((Boolean) o).booleanValue(), tag);
        } else if (o instanceof Float || o instanceof Double) {
            write(((Number) o).doubleValue(), tag);
        } else if (o instanceof Number) {
            write(((Number) o).longValue(), tag);
        } else if (o instanceof String) {
            write((String) o, tag);
        } else if (o instanceof byte[]) {
            write((byte[]) o, tag);
        } else if (o instanceof JceStruct) {
            write((JceStruct) o, tag);
        } else if (o instanceof Collection) {
            write((Collection<Object>) o, tag);
        } else if (o instanceof Map) {
            write((Map<Object, Object>) o, tag);
        } else {
            throw new IllegalArgumentException("Jce: cannot write " + (o == null ? "null" : o.getClass().getName()));
        }
    }

    private void lengthDelimited(int tag, int type, byte[] bytes) {
        header(tag, type);
        varint(bytes.length);
        out.write(bytes, 0, bytes.length);
    }

    private void header(int tag, int type) {
        if (tag < 0) {
            throw new IllegalArgumentException("Jce: negative tag " + tag);
        }
        varint(((long) tag << 3) | type);
    }

    private void varint(long v) {
        while ((v & ~0x7FL) != 0) {
            out.write((int) ((v & 0x7F) | 0x80));
            v >>>= 7;
        }
        out.write((int) v);
    }
}
