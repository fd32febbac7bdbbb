/*
 * Receives parsed wakeup results and errors from MvwSolution's handleResult.
 */
package com.tencent.ai.sdk.atw;

import java.io.Serializable;

public interface WakeupListener extends Serializable {

    void onWakeup(WakeupRsp rsp);

    void onError(WakeupError error);
}
