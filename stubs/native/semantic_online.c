/*
 * Stand-in for the cloud semantic service behind jni.SemanticOnlineInterface. Each answer is built
 * from the request (the text, the semantic JSON, the media or show id) and carries the key given
 * with it; an empty or unparsable request takes the error code.
 */
#include "engine.h"

#include <stdlib.h>
#include <string.h>

static void answer(JNIEnv *env, jstring text, jstring msgId, int ok, int err, const char *more) {
    char *t = jstr(env, text), *k = jstr(env, msgId);
    if (*t) post_s(CH_SEM_ON, ok, nlu_json(t, NULL, NULL, NULL, more), k);
    else post_s(CH_SEM_ON, err, err_json(9, "empty text"), k);
    free(t); free(k);
}

jint JNIF(SemanticOnlineInterface, aisdkOnlineText2Semantic)(JNIEnv *env, jobject self, jstring text, jstring msgId, jint flag) {
    answer(env, text, msgId, 2000, 2002, NULL);
    return 0;
}

jint JNIF(SemanticOnlineInterface, aisdkOnlineText2SemanticEx)(JNIEnv *env, jobject self, jstring text, jstring msgId,
                                                              jint flag, jstring sceneJson, jobjectArray ext) {
    char *scene = jstr(env, sceneJson);
    char *more = strf(",\"scene\":%s,\"ext_count\":%d", json_valid(scene) ? scene : "null",
                      ext ? (*env)->GetArrayLength(env, ext) : 0);
    answer(env, text, msgId, 2010, 2011, more);
    free(more); free(scene);
    return 0;
}

/* The semantic JSON in ({"service","operation","query","slots",...}) is resolved into a full answer. */
jint JNIF(SemanticOnlineInterface, aisdkComplexSemantic2Semantic)(JNIEnv *env, jobject self, jstring semantic,
                                                                 jstring msgId, jint flag) {
    char *s = jstr(env, semantic), *k = jstr(env, msgId);
    char *svc = json_valid(s) ? json_str(s, "service") : NULL;
    if (svc && *svc) {
        int n = 0;
        char *q = json_str(s, "query"), *op = json_str(s, "operation");
        const char *raw = json_member(s, "slots", &n);
        char *slots = raw && *raw == '[' ? strndup(raw, (size_t)n) : NULL;
        post_s(CH_SEM_ON, 2004, nlu_json(q ? q : "", svc, op, slots, NULL), k);
        free(q); free(op); free(slots);
    } else {
        post_s(CH_SEM_ON, 2005, err_json(9, "semantic has no service"), k);
    }
    free(svc); free(s); free(k);
    return 0;
}

static void media(JNIEnv *env, jstring id, jstring msgId, const char *svc, const char *idName, int showType) {
    char *i = jstr(env, id), *k = jstr(env, msgId);
    if (*i) {
        char *e = jesc(i), *type = showType >= 0 ? strf(",\"showType\":%d", showType) : strdup("");
        post_s(CH_SEM_ON, 2001, strf("{\"rc\":0,\"service\":\"%s\",\"operation\":\"play\",\"text\":\"\",\"data\":"
                                     "{\"%s\":%s%s,\"playId\":\"%016llx\"}}", svc, idName, e, type,
                                     hash64(i, hash64(svc, 14695981039346656037ULL))), k);
        free(e); free(type);
    } else {
        post_s(CH_SEM_ON, 2003, err_json(9, "empty id"), k);
    }
    free(i); free(k);
}

jint JNIF(SemanticOnlineInterface, aisdkReqMusic)(JNIEnv *env, jobject self, jstring mediaId, jstring msgId) {
    media(env, mediaId, msgId, "music", "mediaId", -1);
    return 0;
}

jint JNIF(SemanticOnlineInterface, aisdkReqFM)(JNIEnv *env, jobject self, jstring showId, jstring msgId, jint showType) {
    media(env, showId, msgId, "fm", "showId", showType);
    return 0;
}

jint JNIF(SemanticOnlineInterface, aisdkCancelText2Semantic)(JNIEnv *env, jobject self) {
    eng_cancel(CH_SEM_ON);
    return 0;
}

jint JNIF(SemanticOnlineInterface, aisdkCancelSemanticByUserData)(JNIEnv *env, jobject self, jstring userData) {
    return 0;
}

jint JNIF(SemanticOnlineInterface, aisdkCancelSemanticByType)(JNIEnv *env, jobject self, jint type) { return 0; }

/* {"contacts_list":[...],"music_list":[...]}: answers with how many entries of each were taken. */
jint JNIF(SemanticOnlineInterface, aisdkUploadSemanticGrammar)(JNIEnv *env, jobject self, jstring grammar, jstring msgId) {
    char *g = jstr(env, grammar), *k = jstr(env, msgId);
    int n = 0;
    if (json_valid(g) && *g == '{') {
        const char *c = json_member(g, "contacts_list", &n), *m = json_member(g, "music_list", &n);
        post_s(CH_SEM_ON, 2008, strf("{\"rc\":0,\"result\":{\"code\":0,\"data\":{\"contacts\":%d,\"music\":%d}}}",
                                     json_count(c), json_count(m)), k);
    } else {
        post_s(CH_SEM_ON, 2009, err_json(9, "grammar is not a JSON object"), k);
    }
    free(g); free(k);
    return 0;
}
