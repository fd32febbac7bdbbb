/*
 * Stand-in for the local semantic engine behind jni.SemanticOfflineInterface: Analyze answers
 * 1000 with a semantic JSON built from the text, keyed by the message id given.
 */
#include "engine.h"

#include <stdlib.h>

jint JNIF(SemanticOfflineInterface, aisdkStartOfflineInitSemantic__Ljava_lang_String_2)(JNIEnv *env, jobject self, jstring config) {
    return 0;
}

jint JNIF(SemanticOfflineInterface, aisdkStartOfflineInitSemantic__Ljava_lang_String_2Lcom_tencent_ai_sdk_jni_TVSCallBack_2)(
        JNIEnv *env, jobject self, jstring resource, jobject cb) {
    eng_set_callback(env, cb);
    return 0;
}

jint JNIF(SemanticOfflineInterface, aisdkStartOfflineAnalyze)(JNIEnv *env, jobject self, jstring text, jstring msgId) {
    char *t = jstr(env, text), *k = jstr(env, msgId);
    eng_log(*t ? 4 : 2, "semantic offline analyze \"%s\" key %s", t, k);
    if (*t) post_s(CH_SEM_OFF, 1000, nlu_json(t, NULL, NULL, NULL, ",\"engine\":\"offline\""), k);
    else post_s(CH_SEM_OFF, 1001, err_json(9, "empty text"), k);
    free(t); free(k);
    return 0;
}

jint JNIF(SemanticOfflineInterface, aisdkStartOfflineReleaseSemantic)(JNIEnv *env, jobject self) {
    eng_cancel(CH_SEM_OFF);
    return 0;
}

void JNIF(SemanticOfflineInterface, aisdkSetLogLevel)(JNIEnv *env, jobject self, jstring module, jint level, jint category) {
    char *dir = jstr(env, module);
    eng_log_set(dir, level, category);
    free(dir);
}

jint JNIF(SemanticOfflineInterface, aisdkUploadSemanticGrammar)(JNIEnv *env, jobject self, jstring grammar) {
    char *g = jstr(env, grammar);
    int ok = json_valid(g);
    free(g);
    return ok ? 0 : 9;
}
