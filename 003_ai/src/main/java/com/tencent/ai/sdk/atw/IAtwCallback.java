/*
 * Receives AtwSolution's parsed wakeup results and errors.
 */
package com.tencent.ai.sdk.atw;

import java.io.Serializable;

public interface IAtwCallback extends Serializable {

    void onATWWakeup(WakeupRsp rsp);
    void onATWError(WakeupError error);
}
