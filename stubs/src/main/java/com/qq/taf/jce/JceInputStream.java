/*
 * Stand-in for the maker's Jce runtime (com.qq.taf.jce), written for this build from its callers.
 * Reads the encoding that JceOutputStream describes. Fields are found by tag, in any order; unknown
 * tags are skipped. A missing required tag throws IllegalStateException; a missing optional one gives
 * the default passed in, or null for a string, a struct, a list or a map (what a null writes).
 */
package com.qq.taf.jce;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JceInputStream {

    /** One field of the current level: its type and where its value lies. */
    private static final class Field {
        int type;
        long value;
        int start;
        int end;
    }

    private final byte[] buf;
    private int pos;
    private final int limit;
    private final Map<Integer, Field> fields = new HashMap<Integer, Field>();
    /** Fields in the order they were written, for list and map bodies. */
    private final List<Field> sequence = new ArrayList<Field>();
    private int count = -1;

    public JceInputStream(byte[] bytes) {
        this(bytes, 0, bytes.length, false);
    }

    private JceInputStream(byte[] bytes, int start, int end, boolean counted) {
        buf = bytes;
        pos = start;
        limit = end;
        if (counted) {
            count = (int) varint();
        }
        while (pos < limit) {
            long header = varint();
            Field f = new Field();
            // The real Jce runtime writes a one-byte head with the type in the low four bits and
            // the tag above it, and stores numbers at fixed widths; this stub uses varint headers
            // with a three-bit type and zig-zag varints, so it cannot read bytes produced by the
            // real runtime.
            f.type = (int) (header & 7);
            int tag = (int) (header >>> 3);
            switch (f.type) {
                case JceOutputStream.INT:
                    long raw = varint();
                    f.value = (raw >>> 1) ^ -(raw & 1);
                    break;
                case JceOutputStream.DOUBLE:
                    need(8);
                    for (int i = 0; i < 8; i++) {
                        f.value = (f.value << 8) | (buf[pos++] & 0xFF);
                    }
                    break;
                default:
                    int len = (int) varint();
                    need(len);
                    f.start = pos;
                    f.end = pos + len;
                    pos += len;
            }
            fields.put(tag, f);
            sequence.add(f);
        }
    }

    public boolean read(boolean def, int tag, boolean isRequire) {
        Field f = field(tag, isRequire, JceOutputStream.INT);
        return f == null ? def : f.value != 0;
    }

    public int read(int def, int tag, boolean isRequire) {
        Field f = field(tag, isRequire, JceOutputStream.INT);
        return f == null ? def : (int) f.value;
    }

    public long read(long def, int tag, boolean isRequire) {
        Field f = field(tag, isRequire, JceOutputStream.INT);
        return f == null ? def : f.value;
    }

    public double read(double def, int tag, boolean isRequire) {
        Field f = field(tag, isRequire, JceOutputStream.DOUBLE);
        return f == null ? def : Double.longBitsToDouble(f.value);
    }

    public String readString(int tag, boolean isRequire) {
        Field f = field(tag, isRequire, JceOutputStream.STRING);
        return f == null ? null : string(f);
    }

    public byte[] read(byte[] def, int tag, boolean isRequire) {
        Field f = field(tag, isRequire, JceOutputStream.BYTES);
        return f == null ? def : bytes(f);
    }

    public JceStruct read(JceStruct proto, int tag, boolean isRequire) {
        Field f = field(tag, isRequire, JceOutputStream.STRUCT);
        return f == null ? null : struct(proto, f);
    }

    /**
     * Reads a list or a map like the prototype: its first element (a list) or entry (a map) gives the
     * element types.
     */
    public <T> Object read(T proto, int tag, boolean isRequire) {
        Field f = field(tag, isRequire, typeOf(proto));
        return f == null ? null : value(proto, f);
    }

    /**
     * The real runtime reads forward through the stream, so tags must be requested in ascending
     * order; here every field was indexed up front, so tags can be read in any order. A tag that
     * appears twice keeps its last value.
     */
    private Field field(int tag, boolean isRequire, int type) {
        Field f = fields.get(tag);
        if (f == null) {
            if (isRequire) {
                throw new IllegalStateException("Jce: required tag " + tag + " is missing");
            }
            return null;
        }
        if (f.type != type) {
            throw new IllegalStateException("Jce: tag " + tag + " has type " + f.type + ", expected " + type);
        }
        return f;
    }

    private static int typeOf(Object proto) {
        if (proto instanceof Boolean || proto instanceof Byte || proto instanceof Short
                || proto instanceof Integer || proto instanceof Long) {
            return JceOutputStream.INT;
        } else if (proto instanceof Float || proto instanceof Double) {
            return JceOutputStream.DOUBLE;
        } else if (proto instanceof String) {
            return JceOutputStream.STRING;
        } else if (proto instanceof byte[]) {
            return JceOutputStream.BYTES;
        } else if (proto instanceof JceStruct) {
            return JceOutputStream.STRUCT;
        } else if (proto instanceof Collection) {
            return JceOutputStream.LIST;
        } else if (proto instanceof Map) {
            return JceOutputStream.MAP;
        }
        throw new IllegalArgumentException("Jce: cannot read " + (proto == null ? "null" : proto.getClass().getName()));
    }

    /** Decodes one value shaped like the prototype. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private Object value(Object proto, Field f) {
        if (f.type != typeOf(proto)) {
            throw new IllegalStateException("Jce: value has type " + f.type + ", expected " + typeOf(proto));
        }
        if (proto instanceof Boolean) {
            return f.value != 0;
        } else if (proto instanceof Byte) {
            return (byte) f.value;
        } else if (proto instanceof Short) {
            return (short) f.value;
        } else if (proto instanceof Integer) {
            return (int) f.value;
        } else if (proto instanceof Long) {
            return f.value;
        } else if (proto instanceof Float) {
            return (float) Double.longBitsToDouble(f.value);
        } else if (proto instanceof Double) {
            return Double.longBitsToDouble(f.value);
        } else if (proto instanceof String) {
            return string(f);
        } else if (proto instanceof byte[]) {
            return bytes(f);
        } else if (proto instanceof JceStruct) {
            return struct((JceStruct) proto, f);
        }
        JceInputStream body = new JceInputStream(buf, f.start, f.end, true);
        if (proto instanceof Collection) {
            Collection<Object> list = (Collection<Object>) newLike(proto);
            Iterator<?> sample = ((Collection<?>) proto).iterator();
            if (body.count > 0 && !sample.hasNext()) {
                throw new IllegalArgumentException("Jce: list prototype holds no sample element");
            }
            Object elementProto = body.count > 0 ? sample.next() : null;
            for (Field element : body.sequence) {
                list.add(body.value(elementProto, element));
            }
            return list;
        }
        Map<Object, Object> map = (Map<Object, Object>) newLike(proto);
        Iterator<? extends Map.Entry<?, ?>> sample = ((Map<?, ?>) proto).entrySet().iterator();
        if (body.count > 0 && !sample.hasNext()) {
            throw new IllegalArgumentException("Jce: map prototype holds no sample entry");
        }
        Map.Entry<?, ?> entryProto = body.count > 0 ? sample.next() : null;
        for (int i = 0; i + 1 < body.sequence.size(); i += 2) {
            map.put(body.value(entryProto.getKey(), body.sequence.get(i)),
                    body.value(entryProto.getValue(), body.sequence.get(i + 1)));
        }
        return map;
    }

    private JceStruct struct(JceStruct proto, Field f) {
        JceStruct s = (JceStruct) newLike(proto);
        s.readFrom(new JceInputStream(buf, f.start, f.end, false));
        return s;
    }

    private static Object newLike(Object proto) {
        try {
            return proto.getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Jce: cannot create " + proto.getClass().getName(), e);
        }
    }

    private String string(Field f) {
        return new String(buf, f.start, f.end - f.start, StandardCharsets.UTF_8);
    }

    private byte[] bytes(Field f) {
        byte[] b = new byte[f.end - f.start];
        System.arraycopy(buf, f.start, b, 0, b.length);
        return b;
    }

    private void need(int n) {
        if (n < 0 || pos + n > limit) {
            throw new IllegalStateException("Jce: truncated data");
        }
    }

    private long varint() {
        long v = 0;
        for (int shift = 0; shift < 64; shift += 7) {
            need(1);
            int b = buf[pos++];
            v |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return v;
            }
        }
        throw new IllegalStateException("Jce: bad varint");
    }
}
