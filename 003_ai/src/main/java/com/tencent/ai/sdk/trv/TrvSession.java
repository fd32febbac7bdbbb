/*
 * Static facade that forwards each call to the TrvImpl singleton, so the setListener, init, start,
 * appendData and stop order of that class applies here. The private constructor prevents
 * instances.
 */
package com.tencent.ai.sdk.trv;

import android.content.Context;

public class TrvSession {

    private TrvSession() {

    }

    public static void setListener(ITrvListener listener) {
        TrvImpl.getInstance().setListener(listener);
    }

    public static int init(Context context, String trRoot, String tvwDataPath) {
        return TrvImpl.getInstance().init(context, trRoot, tvwDataPath);
    }

    /**
     * mode is passed through unchanged.
     */
    public static int start(int mode) {
        return TrvImpl.getInstance().start(mode);
    }

    public static int appendData(final byte[] asrData, int asrInputSize, final byte[] kwsData, int kwsInputSize) {
        return TrvImpl.getInstance().appendData(asrData, asrInputSize, kwsData, kwsInputSize);
    }

    public static int setTvwCovertKeyWords(int nTvwScene, String szWords) {
        return TrvImpl.getInstance().setTvwCovertKeyWords(nTvwScene, szWords);
    }

    public static int stop() {
        return TrvImpl.getInstance().stop();
    }
}
