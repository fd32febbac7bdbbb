/*
 * Receives whether the jtaisdk library load in CommonInterface succeeded.
 */
package com.tencent.ai.sdk.jni;

public interface LoadingCallback {
    void onLoadFinished(boolean success);
}
