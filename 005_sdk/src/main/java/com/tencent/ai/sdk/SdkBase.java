/*
 * Base class giving subclasses a process-wide serial counter, whose synchronized increment returns
 * 1, 2, 3 and so on, and a check that throws NullPointerException for a null object or an empty
 * string.
 */
package com.tencent.ai.sdk;

import android.text.TextUtils;

public abstract class SdkBase {

    private static int sVersionSerial = 0;

    /**
     * 版本号
     */
    public static synchronized int nextVersionNumber() {
        sVersionSerial += 1;
        return sVersionSerial;
    }

    public void assertNULL(Object obj) {
        if (obj == null) {
            throw new NullPointerException("Objcet is null");
        }
        if (obj instanceof String && TextUtils.isEmpty((String) obj)) {
            throw new NullPointerException("String is null");
        }
    }
}
