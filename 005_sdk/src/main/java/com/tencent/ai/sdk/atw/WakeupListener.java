/*
 * Callback interface that receives each parsed offline wakeup result.
 */
package com.tencent.ai.sdk.atw;

import java.io.Serializable;

public interface WakeupListener extends Serializable {
    public void onWakeup(WakeupRsp wakeup);
}
