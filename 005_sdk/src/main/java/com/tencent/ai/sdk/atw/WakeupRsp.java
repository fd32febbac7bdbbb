/*
 * Plain holder for one wakeup result; fields default to zero and empty text.
 */
package com.tencent.ai.sdk.atw;

public class WakeupRsp {

    /**
     * 处理开始时间
     */
    public int iBeginTimeMs = 0;

    /**
     * 处理结束时间
     */
    public int iEndTimeMs = 0;

    /**
     * 结果文本
     */
    public String sText = "";

}
