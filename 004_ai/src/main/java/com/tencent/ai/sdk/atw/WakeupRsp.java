/*
 * Wakeup result filled by MvwSolution's parser: text, end time and likely flag.
 */
package com.tencent.ai.sdk.atw;

public class WakeupRsp {

    public int iBeginTimeMs = 0;

    public int iEndTimeMs = 0;
    public String sText = "";
    public boolean isLikelyAWakeup = false;

}
