/*
 * Stand-in for the cloud text-to-speech behind jni.TtsOnlineInterface: 16 kHz mono PCM16, one
 * 120 ms tone per character (engine.c) whose pitch follows the role set under config 4003, sent as
 * 4000 chunks with code 0 and the last character's chunk with code 1 (tts_speak, which the one-shot
 * engine uses too). The key is the resId string given with the text. An empty text or a role that
 * is not a number is answered with 4001.
 */
#include "engine.h"

#include <stdlib.h>

void tts_speak(int chan, const char *text, int pitch, const char *key) {
    const char *p = text;
    unsigned char *pcm = malloc(TONE_BYTES);
    int n = 0;
    unsigned cp = utf8_next(&p), next;
    for (; cp; cp = next) {
        int len = synth_tone(cp, pitch, pcm);
        next = utf8_next(&p);
        eng_post(chan, CB_SX, 4000, strf("{\"rc\":0,\"result\":{\"code\":%d,\"data\":\"%d\"}}", next == 0, n++), key, 0, pcm, len);
    }
    free(pcm);
}

jint JNIF(TtsOnlineInterface, aisdkText2Speech)(JNIEnv *env, jobject self, jstring text, jstring resId) {
    char *t = jstr(env, text), *k = jstr(env, resId), *role = cfg_dup(4003), *bad = NULL;
    long speaker = role ? strtol(role, &bad, 10) : 0;
    if (!*t) post_s(CH_TTS_ON, 4001, err_json(9, "empty text"), k);
    else if (role && (bad == role || *bad || speaker < 0)) post_s(CH_TTS_ON, 4001, err_json(10, "unknown speaker"), k);
    else tts_speak(CH_TTS_ON, t, 180 + 20 * (int)(speaker % 16), k);
    free(t); free(k); free(role);
    return 0;
}

jint JNIF(TtsOnlineInterface, aisdkCancelText2Speech)(JNIEnv *env, jobject self) {
    eng_cancel(CH_TTS_ON);
    return 0;
}
