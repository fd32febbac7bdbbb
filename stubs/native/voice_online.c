/*
 * Stand-in for the cloud recogniser behind jni.VoiceOnlineInterface. Speech start, volume and
 * partial texts come from the energy of the PCM fed; the final text is made of syllables derived
 * from the audio (engine.c). Like a cloud VAD, it ends the utterance by itself once the speech is
 * followed by the silence time set under 6009, unless the start asked for manual mode (flag 2).
 * Every callback carries the contextId given to the start call.
 */
#include "engine.h"

#include <stdlib.h>
#include <string.h>

static reco_t R;
static char *key;
static int active, speech_sent, manual;

/* Speech end and the final text; the caller holds the engine lock. */
static void finish(void) {
    reco_flush(&R);
    post_s(CH_VOICE_ON, 6002, strf("{\"rc\":0}"), key);
    post_s(CH_VOICE_ON, 6003, reco_json(&R, R.text, -1), key);
    active = 0;
}

jint JNIF(VoiceOnlineInterface, aisdkInitOnlineVoice2Text)(JNIEnv *env, jobject self, jstring modelPath) { return 0; }

jint JNIF(VoiceOnlineInterface, aisdkStartOnlineVoice2Text)(JNIEnv *env, jobject self, jstring contextId, jint flags) {
    char *k = jstr(env, contextId), *sil = cfg_dup(6009);
    int gap = sil ? atoi(sil) / 20 : 0;
    free(sil);
    eng_lock();
    eng_cancel(CH_VOICE_ON);
    free(key);
    key = k;
    reco_reset(&R, RECO_THR, gap > 0 ? gap : 30, 10);
    manual = flags & 2;
    active = 1;
    speech_sent = 0;
    post_s(CH_VOICE_ON, 6000, strf("{\"rc\":0}"), key);
    eng_unlock();
    return 0;
}

jint JNIF(VoiceOnlineInterface, aisdkInputOnlineVoice2TextAudioData)(JNIEnv *env, jobject self, jbyteArray data, jint len) {
    int n;
    unsigned char *b = jbytes(env, data, len, &n);
    eng_lock();
    if (active) {
        int ev = reco_feed(&R, b, n);
        char *vol = cfg_dup(6004);
        if ((ev & EV_START) && !speech_sent) {
            speech_sent = 1;
            post_s(CH_VOICE_ON, 6001, strf("{\"rc\":0}"), key);
        }
        if (!vol || strcmp(vol, "0"))
            post_s(CH_VOICE_ON, 6005, strf("{\"rc\":0,\"result\":{\"code\":0,\"data\":\"%d\"}}", pcm_volume(b, n)), key);
        if (ev & EV_SYL) post_s(CH_VOICE_ON, 6004, reco_json(&R, R.text, -1), key);
        if ((ev & EV_END) && !manual) finish();
        free(vol);
    }
    eng_unlock();
    free(b);
    return active ? 0 : 6000;
}

jint JNIF(VoiceOnlineInterface, aisdkCancelOnlineVoice2Text)(JNIEnv *env, jobject self) {
    eng_lock();
    eng_cancel(CH_VOICE_ON);
    active = 0;
    eng_unlock();
    return 0;
}

jint JNIF(VoiceOnlineInterface, aisdkStopOnlineVoice2Text)(JNIEnv *env, jobject self) {
    eng_lock();
    if (active) finish();
    eng_unlock();
    return 0;
}
