/*
 * Base for sessions, giving a process-wide increasing serial number and a check that throws
 * NullPointerException on null objects or empty strings.
 */
package com.tencent.ai.sdk;

import android.text.TextUtils;

public abstract class BaseSession {
    private static int sVersionSerial = 0;

    public synchronized static int nextVersionNumber() {
        // Pre-increments under the class lock, so the first call returns 1.
        return ++sVersionSerial;
    }

    public void assertNULL(Object obj) {
        if (obj == null) {
            throw new NullPointerException("Objcet is null");
        } else if ((obj instanceof String) && TextUtils.isEmpty((String) obj)) {
            throw new NullPointerException("String is null");
        }
    }
}
