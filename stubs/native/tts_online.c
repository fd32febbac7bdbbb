/*
 * Stand-in for the cloud text-to-speech behind jni.TtsOnlineInterface: 16 kHz mono PCM16, one
 * 120 ms tone per character (engine.c), sent as 4000 chunks with code 0, then a last 4000 with
 * code 1. The key is the resId string given with the text.
 */
#include "engine.h"

#include <stdlib.h>

jint JNIF(TtsOnlineInterface, aisdkText2Speech)(JNIEnv *env, jobject self, jstring text, jstring resId) {
    char *t = jstr(env, text), *k = jstr(env, resId);
    const char *p = t;
    unsigned char *pcm = malloc(TONE_BYTES);
    int n = 0;
    unsigned cp;
    if (!*t) post_s(CH_TTS_ON, 4001, err_json(9, "empty text"), k);
    while ((cp = utf8_next(&p)) != 0) {
        int len = synth_tone(cp, 180, pcm);
        eng_post(CH_TTS_ON, CB_SX, 4000, strf("{\"rc\":0,\"result\":{\"code\":0,\"data\":\"%d\"}}", n++), k, 0, pcm, len);
    }
    if (*t) eng_post(CH_TTS_ON, CB_SX, 4000, strf("{\"rc\":0,\"result\":{\"code\":1,\"data\":\"%d\"}}", n), k, 0, pcm, 0);
    free(pcm); free(t); free(k);
    return 0;
}

jint JNIF(TtsOnlineInterface, aisdkCancelText2Speech)(JNIEnv *env, jobject self) {
    eng_cancel(CH_TTS_ON);
    return 0;
}
