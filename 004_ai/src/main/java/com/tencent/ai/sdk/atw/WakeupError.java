/*
 * Error code and message parsed from native JSON; defaults are 0 and empty.
 */
package com.tencent.ai.sdk.atw;

public class WakeupError {

    public int errorCode = 0;
    public String errMsg = "";
}
