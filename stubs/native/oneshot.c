/*
 * Stand-in for the one-shot engine behind jni.OneShotInterface (wake-up, then recognition and
 * semantics in one stream). After start, the first 300 ms burst of speech is the wake-up (7001);
 * once it ends, recognition starts (6000) and the next speech gives 6001, 6005, 6004, and at its
 * end (600 ms of silence, or stop) 6002, 6003 and the 2000 semantic JSON of the text (2002 when
 * nothing was said), all keyed by the key given to start ("" for the two-argument start). In full
 * mode (bit 0 of the flags of the two-argument starts) the semantic result is followed by the
 * speech of the recognised text as 4000 chunks, as the cloud text-to-speech sends them. No
 * speech within the silence timeout (setting 6008, else 5 s) after the wake-up gives 6009.
 */
#include "engine.h"

#include <stdlib.h>
#include <string.h>

#define WAKE_FRAMES 15

enum { IDLE, WAKE, WAKE_END, LISTEN };
static reco_t R;
static char *key;
static int state, speech_sent, tsr_mode, full;
static long timeout;

static void begin_wake(void) {
    eng_cancel(CH_ONESHOT);
    reco_reset(&R, RECO_THR, 10, 5);
    state = WAKE;
}

static void begin_reco(void) {
    char *t = cfg_dup(6008);
    timeout = t && atol(t) > 0 ? atol(t) : 5000;
    free(t);
    reco_reset(&R, RECO_THR, 30, 10);
    state = LISTEN;
    speech_sent = 0;
    post_s(CH_ONESHOT, 6000, strf("{\"rc\":0}"), key);
}

static void finish(void) {
    reco_flush(&R);
    post_s(CH_ONESHOT, 6002, strf("{\"rc\":0}"), key);
    post_s(CH_ONESHOT, 6003, reco_json(&R, R.text, -1), key);
    if (R.text[0]) {
        post_s(CH_ONESHOT, 2000, nlu_json(R.text, NULL, NULL, NULL, NULL), key);
        if (full) tts_speak(CH_ONESHOT, R.text, 180, key);
    } else post_s(CH_ONESHOT, 2002, err_json(9, "empty text"), key);
    state = IDLE;
}

jint JNIF(OneShotInterface, aisdkInitOneShot)(JNIEnv *env, jobject self, jstring dir, jstring wakeupDir) { return 0; }

/* A new key replaces the old one (NULL keeps it); then either wait for the wake-up or listen at once. */
static jint start(char *k, int wake, int flags) {
    eng_lock();
    full = flags & 1;
    if (k || !key) {
        free(key);
        key = k ? k : strdup("");
    }
    if (wake) begin_wake(); else begin_reco();
    eng_unlock();
    return 0;
}

jint JNIF(OneShotInterface, aisdkStartOneShot__Ljava_lang_String_2)(JNIEnv *env, jobject self, jstring msgId) {
    return start(jstr(env, msgId), 1, 0);
}

jint JNIF(OneShotInterface, aisdkStartOneShot__Ljava_lang_String_2I)(JNIEnv *env, jobject self, jstring path, jint flags) {
    return start(strdup(""), 1, flags);
}

jint JNIF(OneShotInterface, aisdkStartOneShotVoice2Text)(JNIEnv *env, jobject self, jint flag) { return start(NULL, 0, 0); }

jint JNIF(OneShotInterface, aisdkStartOneShotOnlineVoice2Text)(JNIEnv *env, jobject self, jstring path, jint flags) {
    return start(strdup(""), 0, flags);
}

jint JNIF(OneShotInterface, aisdkInputOneShotAudioData)(JNIEnv *env, jobject self, jbyteArray data, jint len) {
    int n;
    unsigned char *b = jbytes(env, data, len, &n);
    eng_lock();
    if (state == LISTEN)
        post_s(CH_ONESHOT, 6005, strf("{\"rc\":0,\"result\":{\"code\":0,\"data\":\"%d\"}}", pcm_volume(b, n)), key);
    for (int off = 0; state != IDLE && off < n; off += 640) {
        int ev = reco_feed(&R, b + off, n - off < 640 ? n - off : 640);
        if (state == WAKE && R.in_speech && R.burst >= WAKE_FRAMES) {
            reco_flush(&R);
            char *w = jesc(R.text);
            post_s(CH_ONESHOT, 7001, strf("{\"rc\":0,\"result\":{\"code\":0,\"wakeup_time\":%ld,\"data\":%s}}",
                                          R.frames * 20, w), key);
            free(w);
            state = WAKE_END;
        } else if (state == WAKE && (ev & EV_END)) {
            R.text[0] = 0; /* too short for a wake word */
            R.n = 0;
        } else if (state == WAKE_END && (ev & EV_END)) {
            begin_reco();
        } else if (state == LISTEN) {
            if ((ev & EV_START) && !speech_sent) {
                speech_sent = 1;
                post_s(CH_ONESHOT, 6001, strf("{\"rc\":0}"), key);
            }
            if (ev & EV_SYL) post_s(CH_ONESHOT, 6004, reco_json(&R, R.text, -1), key);
            if ((ev & EV_END) && speech_sent) finish();
            else if (!speech_sent && R.frames * 20 >= timeout) {
                post_s(CH_ONESHOT, 6009, err_json(6009, "no speech before the silence timeout"), key);
                state = IDLE;
            }
        }
    }
    eng_unlock();
    free(b);
    return 0;
}

/* Stopping the recognition gives the result of what was heard so far; cancel, and stopping the
 * one-shot engine itself, drop everything. */
static jint end(int give_result) {
    eng_lock();
    if (!give_result) eng_cancel(CH_ONESHOT);
    else if (state == LISTEN) finish();
    state = IDLE;
    eng_unlock();
    return 0;
}

jint JNIF(OneShotInterface, aisdkCancelOneShotOnlineVoice2Text)(JNIEnv *env, jobject self) { return end(0); }

jint JNIF(OneShotInterface, aisdkCancelOneShot)(JNIEnv *env, jobject self) { return end(0); }

jint JNIF(OneShotInterface, aisdkStopOneShotOnlineVoice2Text)(JNIEnv *env, jobject self) { return end(1); }

jint JNIF(OneShotInterface, aisdkStopOneShot)(JNIEnv *env, jobject self) { return end(0); }

jint JNIF(OneShotInterface, aisdkSetTsrMode)(JNIEnv *env, jobject self, jint mode) {
    tsr_mode = mode;
    return 0;
}
