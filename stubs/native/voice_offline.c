/*
 * Stand-in for the local recogniser behind jni.VoiceOfflineInterface, for both recognition
 * ("general") and keyword wake-up ("keywords"). Speech start, volume and texts come from the
 * energy of the PCM fed; with the keyword grammar and keywords set, the text of a burst of speech
 * is one of those keywords, picked from the audio. The key is the uniqueId JSON given to start.
 */
#include "engine.h"

#include <stdlib.h>
#include <string.h>

static reco_t R;
static char *key, *kw_text, **kws;
static int nkw, active, partial, kw_mode, speech_sent, sil_time = 500, sil_timeout;

jint JNIF(VoiceOfflineInterface, aisdkStartOfflineInitVoice__Ljava_lang_String_2Ljava_lang_String_2)(
        JNIEnv *env, jobject self, jstring dataPath, jstring vadPath) {
    return 0;
}

jint JNIF(VoiceOfflineInterface, aisdkStartOfflineInitVoice__Ljava_lang_String_2Ljava_lang_String_2Lcom_tencent_ai_sdk_jni_TVSCallBack_2)(
        JNIEnv *env, jobject self, jstring dataPath, jstring vadPath, jobject cb) {
    eng_set_callback(env, cb);
    return 0;
}

void JNIF(VoiceOfflineInterface, aisdkStartOfflineSetVadSilTime)(JNIEnv *env, jobject self, jint ms) {
    sil_time = ms > 0 ? ms : 500;
}

void JNIF(VoiceOfflineInterface, aisdkStartOfflineSetVadSilTimeout)(JNIEnv *env, jobject self, jint ms) {
    sil_timeout = ms;
}

jint JNIF(VoiceOfflineInterface, aisdkStartOfflineStartVoice)(JNIEnv *env, jobject self, jstring grammar,
                                                             jboolean partialResults, jstring uniqueId) {
    char *g = jstr(env, grammar), *k = jstr(env, uniqueId);
    eng_lock();
    eng_cancel(CH_VOICE_OFF);
    free(key), free(kw_text);
    key = k, kw_text = NULL, active = 1, speech_sent = 0, partial = partialResults;
    kw_mode = !strcmp(g, "keywords") && nkw > 0;
    reco_reset(&R, RECO_THR, sil_time / 20 > 0 ? sil_time / 20 : 1, 10);
    post_s(CH_VOICE_OFF, 5000, strf("{\"rc\":0}"), key);
    eng_unlock();
    free(g);
    return 0;
}

jint JNIF(VoiceOfflineInterface, aisdkStartOfflineAppendAudioData)(JNIEnv *env, jobject self, jbyteArray data, jint len) {
    int n;
    unsigned char *b = jbytes(env, data, len, &n);
    eng_lock();
    if (active) {
        int ev = reco_feed(&R, b, n);
        if ((ev & EV_START) && !speech_sent) {
            speech_sent = 1;
            post_s(CH_VOICE_OFF, 5001, strf("{\"rc\":0}"), key);
        }
        post_s(CH_VOICE_OFF, 5005, strf("{\"rc\":0,\"result\":{\"code\":0,\"data\":\"%d\"}}", pcm_volume(b, n)), key);
        if (kw_mode && (ev & EV_SYL) && !kw_text) {
            /* the keyword heard is picked by the syllables this burst gave */
            kw_text = strdup(kws[hash64(R.text, 14695981039346656037ULL) % (unsigned)nkw]);
            post_s(CH_VOICE_OFF, 5004, reco_json(&R, kw_text, R.sil * 20), key);
        } else if (!kw_mode && partial && (ev & EV_SYL)) {
            post_s(CH_VOICE_OFF, 5004, reco_json(&R, R.text, R.sil * 20), key);
        }
        if (kw_mode && (ev & EV_END)) free(kw_text), kw_text = NULL, R.text[0] = 0; /* the next burst, the next word */
        if (sil_timeout > 0 && !R.heard && R.frames * 20 >= sil_timeout) {
            post_s(CH_VOICE_OFF, 5007, strf("{\"rc\":0}"), key);
            active = 0;
        }
    }
    eng_unlock();
    free(b);
    return 0;
}

jint JNIF(VoiceOfflineInterface, aisdkCancelOfflineVoice2Text)(JNIEnv *env, jobject self) {
    eng_lock();
    eng_cancel(CH_VOICE_OFF);
    active = 0;
    eng_unlock();
    return 0;
}

jint JNIF(VoiceOfflineInterface, aisdkStartOfflineStopVoice)(JNIEnv *env, jobject self) {
    eng_lock();
    if (active) {
        reco_flush(&R);
        if (kw_mode && !kw_text && R.text[0])
            kw_text = strdup(kws[hash64(R.text, 14695981039346656037ULL) % (unsigned)nkw]);
        post_s(CH_VOICE_OFF, 5002, strf("{\"rc\":0}"), key);
        post_s(CH_VOICE_OFF, 5003, reco_json(&R, kw_mode ? (kw_text ? kw_text : "") : R.text, -1), key);
        active = 0;
    }
    eng_unlock();
    return 0;
}

jint JNIF(VoiceOfflineInterface, aisdkStartOfflineCreateDict)(JNIEnv *env, jobject self) { return 0; }

/* Reads UserInfo.keywords (a List<String>) through its getter, or the field; a list that is empty
 * or holds an empty word is refused (0) and the keywords kept stay. */
static int load_keywords(JNIEnv *env, jobject ui) {
    if (!ui) return 0;
    jclass c = (*env)->GetObjectClass(env, ui);
    jmethodID g = (*env)->GetMethodID(env, c, "getKeywords", "()Ljava/util/List;");
    jobject list = g ? (*env)->CallObjectMethod(env, ui, g) : NULL;
    if (!g) {
        (*env)->ExceptionClear(env);
        jfieldID f = (*env)->GetFieldID(env, c, "keywords", "Ljava/util/List;");
        if (f) list = (*env)->GetObjectField(env, ui, f);
    }
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    if (!list) return 0;
    jclass lc = (*env)->FindClass(env, "java/util/List");
    jmethodID size = (*env)->GetMethodID(env, lc, "size", "()I"), get = (*env)->GetMethodID(env, lc, "get", "(I)Ljava/lang/Object;");
    int n = (*env)->CallIntMethod(env, list, size), got = 0, empty = 0;
    char **words = calloc(n > 0 ? (size_t)n : 1, sizeof *words);
    for (int i = 0; i < n; i++) {
        jobject s = (*env)->CallObjectMethod(env, list, get, i);
        char *w = s ? jstr(env, s) : NULL;
        if (w && *w) words[got++] = w; else free(w), empty = 1;
        if (s) (*env)->DeleteLocalRef(env, s);
    }
    if (!got || empty) {
        while (got) free(words[--got]);
        free(words);
        return 0;
    }
    eng_lock();
    for (int i = 0; i < nkw; i++) free(kws[i]);
    free(kws);
    kws = words, nkw = got;
    eng_unlock();
    return got;
}

jint JNIF(VoiceOfflineInterface, aisdkStartOfflineUpdateDict)(JNIEnv *env, jobject self, jstring grammar, jobject ui) {
    char *g = jstr(env, grammar);
    if (!strcmp(g, "keywords")) load_keywords(env, ui);
    free(g);
    return 0;
}

jint JNIF(VoiceOfflineInterface, aisdkStartOfflineSetTvwKeyWords)(JNIEnv *env, jobject self, jobject ui) {
    return load_keywords(env, ui) > 0 ? 0 : 9;
}

jint JNIF(VoiceOfflineInterface, aisdkStartOfflineReleaseDict)(JNIEnv *env, jobject self) { return 0; }
