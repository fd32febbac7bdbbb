/*
 * Receives the outcome of OneShot initialisation: a success flag and an error code.
 */
package com.tencent.ai.sdk.oneshot;

/**
 * OneShot callback interface
 */
public interface IOneShotListener {

    void onOneShotInited(boolean isSucceed, int errorId);

}
