/*
 * Forwards media start, stop and finish events for an audio ID to one shared ReportInterface
 * through a lazily created singleton. Each report method replaces a null or empty audio ID with
 * "-1" before the call.
 */
package com.tencent.ai.sdk.report;

import android.text.TextUtils;

import com.tencent.ai.sdk.jni.ReportInterface;

public class ReportManager {

    private static ReportManager sInstance;
    private ReportInterface mReportInterface = new ReportInterface();

    public static ReportManager getInstance() {
        if (sInstance == null) {
            synchronized (ReportManager.class) {
                // The second check runs under the class lock, so two threads that both passed the
                // first check still create only one instance.
                if (sInstance == null) {
                    sInstance = new ReportManager();
                }
            }
        }

        return sInstance;
    }

    private ReportManager() {
    }

    public void reportMediaStarted(String audioID) {
        if (TextUtils.isEmpty(audioID)) {
            audioID = "-1";
        }
        mReportInterface.aisdkReportMediaStarted(audioID);
    }

    public void reportMediaStopped(String audioID, long aliasTime) {
        if (TextUtils.isEmpty(audioID)) {
            audioID = "-1";
        }
        // aliasTime is passed through unchanged; no range is checked here.
        mReportInterface.aisdkReportMediaStopped(audioID, aliasTime);
    }

    public void reportMediaFinished(String audioID, long aliasTime) {
        if (TextUtils.isEmpty(audioID)) {
            audioID = "-1";
        }
        mReportInterface.aisdkReportMediaFinished(audioID, aliasTime);
    }

}
