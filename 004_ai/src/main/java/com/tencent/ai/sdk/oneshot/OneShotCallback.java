/*
 * One callback type covering wakeup, Tr and TTS events, so a single object can receive all three.
 */
package com.tencent.ai.sdk.oneshot;

import com.tencent.ai.sdk.atw.WakeupListener;
import com.tencent.ai.sdk.tsr.TrAidlListener;
import com.tencent.ai.sdk.tts.ITtsListener;

public interface OneShotCallback extends WakeupListener, TrAidlListener, ITtsListener {

}
