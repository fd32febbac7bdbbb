/*
 * Stand-in for the local text-to-speech engine behind jni.TTSOfflineInterface: for each text,
 * 3000 code 0 (begin, with 20 ms of lead-in silence), one 3000 code 1 per character with its
 * 120 ms tone as 16 kHz mono PCM16 (the pitch follows the speaker), then 3000 code 2 (end, with
 * 20 ms of trailing silence), all keyed by the int id given. A text with nothing but blanks is
 * answered with 3001.
 */
#include "engine.h"

#include <stdlib.h>
#include <string.h>

#define PAUSE_BYTES (16000 * 20 / 1000 * 2)

static int speaker;

jint JNIF(TTSOfflineInterface, aisdkTTSCreate)(JNIEnv *env, jobject self, jstring dataPath, jobject cb) {
    eng_set_callback(env, cb);
    return 0;
}

jint JNIF(TTSOfflineInterface, aisdkTTSSynthesize)(JNIEnv *env, jobject self, jstring text, jint id) {
    char *t = jstr(env, text);
    const char *p = t + strspn(t, " \t\r\n");
    unsigned char *pcm = calloc(1, TONE_BYTES);
    unsigned cp;
    if (!*p) {
        eng_post(CH_TTS_OFF, CB_IX, 3001, err_json(9, "empty text"), NULL, id, NULL, 0);
    } else {
        eng_post(CH_TTS_OFF, CB_IX, 3000, strf("{\"rc\":0,\"result\":{\"code\":0,\"data\":\"\"}}"), NULL, id, pcm, PAUSE_BYTES);
        while ((cp = utf8_next(&p)) != 0) {
            int len = synth_tone(cp, 120 + 60 * speaker, pcm);
            eng_post(CH_TTS_OFF, CB_IX, 3000, strf("{\"rc\":0,\"result\":{\"code\":1,\"data\":\"\"}}"), NULL, id, pcm, len);
        }
        memset(pcm, 0, PAUSE_BYTES);
        eng_post(CH_TTS_OFF, CB_IX, 3000, strf("{\"rc\":0,\"result\":{\"code\":2,\"data\":\"\"}}"), NULL, id, pcm, PAUSE_BYTES);
    }
    free(pcm); free(t);
    return 0;
}

jint JNIF(TTSOfflineInterface, aisdkTTSSetSpeaker)(JNIEnv *env, jobject self, jint s) {
    speaker = s;
    return 0;
}

jint JNIF(TTSOfflineInterface, aisdkTTSCancel)(JNIEnv *env, jobject self) {
    eng_cancel(CH_TTS_OFF);
    return 0;
}

jint JNIF(TTSOfflineInterface, aisdkTTSDestroy)(JNIEnv *env, jobject self) {
    eng_cancel(CH_TTS_OFF);
    return 0;
}
