/*
 * Declares native methods, so each call runs in native code bound through JNI, reporting playback
 * events for one audio ID.
 */
package com.tencent.ai.sdk.jni;

/**
 * 媒体播放上报接口，由 ReportManager 调用，返回值不使用，没有回调
 */
public class ReportInterface {

    public native int aisdkReportMediaStarted(String audioID);

    public native int aisdkReportMediaStopped(String audioID, long aliasTime);

    public native int aisdkReportMediaFinished(String audioID, long aliasTime);
}
