/*
 * Stand-in for the fixed wake-word engine behind jni.WakeupInterface. Once started, a burst of
 * speech of 300 ms (an energy threshold that the sensitivity lowers) is a wake-up: 7001 with the
 * ms of audio fed so far and the syllables heard (engine.c) as the word. Audio fed while it is not
 * started (before start, after cancel or a wake-up) is refused with 7002, error 7001 (not started).
 */
#include "engine.h"

#include <stdlib.h>

#define WAKE_FRAMES 15
#define ERR_NOT_STARTED 7001

static reco_t R;
static int armed;
static float sensitivity = 0.5f, score;

static int threshold(void) { return (int)(RECO_THR * (1.5f - sensitivity)); }

jint JNIF(WakeupInterface, aisdkInitOfflineWakeup)(JNIEnv *env, jobject self, jstring resDir) { return 0; }

jint JNIF(WakeupInterface, aisdkStartOfflineWakeup)(JNIEnv *env, jobject self, jstring sessionId, jint flag) {
    eng_lock();
    reco_reset(&R, threshold(), 10, 5);
    armed = 1;
    post_s(CH_WAKEUP, 7000, strf("{\"rc\":0}"), "");
    eng_unlock();
    return 0;
}

jint JNIF(WakeupInterface, aisdkInputOfflineWakeupAudioData)(JNIEnv *env, jobject self, jbyteArray data, jint len) {
    int n;
    unsigned char *b = jbytes(env, data, len, &n);
    eng_lock();
    int ret = armed ? 0 : ERR_NOT_STARTED;
    if (ret)
        post_s(CH_WAKEUP, 7002, strf("{\"rc\":1,\"error\":{\"code\":%d,\"message\":\"wake-up not started\"}}", ret), "");
    for (int off = 0; armed && off < n; off += 640) {
        if (reco_feed(&R, b + off, n - off < 640 ? n - off : 640) & EV_END) {
            R.text[0] = 0; /* too short for a wake word */
            R.n = 0;
        }
        if (R.in_speech && R.burst >= WAKE_FRAMES) {
            reco_flush(&R);
            score = (float)(R.peak / (R.thr * 4.0));
            if (score > 1) score = 1;
            char *w = jesc(R.text);
            post_s(CH_WAKEUP, 7001, strf("{\"rc\":0,\"result\":{\"code\":0,\"wakeup_time\":%ld,\"data\":%s}}",
                                         R.frames * 20, w), "");
            free(w);
            armed = 0;
        }
    }
    eng_unlock();
    free(b);
    return ret;
}

jint JNIF(WakeupInterface, aisdkCancelOfflineWakeup)(JNIEnv *env, jobject self) {
    eng_lock();
    eng_cancel(CH_WAKEUP);
    armed = 0;
    eng_unlock();
    return 0;
}

jfloat JNIF(WakeupInterface, aisdkGetWakeupSensitive)(JNIEnv *env, jobject self) { return sensitivity; }

void JNIF(WakeupInterface, aisdkSetWakeupSensitive)(JNIEnv *env, jobject self, jfloat s) {
    sensitivity = s < 0 ? 0 : s > 1 ? 1 : s;
}

jfloat JNIF(WakeupInterface, aisdkGetWakeupScore)(JNIEnv *env, jobject self) { return score; }
