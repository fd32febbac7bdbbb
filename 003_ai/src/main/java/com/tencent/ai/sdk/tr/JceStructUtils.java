/*
 * Converts slot values both ways: jce2Bytes serializes a struct through its own writeTo, and
 * parseRawData rebuilds one from bytes through the class's no-argument constructor and readFrom.
 */
package com.tencent.ai.sdk.tr;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Jce 结构体与字节数组互转，用于语义槽位的值
 */
public class JceStructUtils {

    public static byte[] jce2Bytes(JceStruct struct) {
        JceOutputStream out = new JceOutputStream();
        struct.writeTo(out);
        return out.toByteArray();
    }

    /**
     * 解码失败（数据为空、格式错误、缺少必需字段）时返回 null
     */
    public static <T extends JceStruct> T parseRawData(Class<T> clazz, byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            // The class needs an accessible no-argument constructor; if it has none, the catch
            // returns null.
            T struct = clazz.getDeclaredConstructor().newInstance();
            struct.readFrom(new JceInputStream(data));
            return struct;
        } catch (Exception e) {
            return null;
        }
    }
}
