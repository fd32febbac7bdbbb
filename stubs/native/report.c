/*
 * Stand-in for the playback report service behind jni.ReportInterface: each report is accepted and
 * written to the engine's log; no callback follows.
 */
#include "engine.h"

#include <stdlib.h>

static jint record(JNIEnv *env, int kind, jstring id, jlong ms) {
    static const char *what[] = {"started", "stopped", "finished"};
    char *s = jstr(env, id);
    eng_log(4, "report media %s %s %lld ms", what[kind], s, (long long)ms);
    free(s);
    return 0;
}

jint JNIF(ReportInterface, aisdkReportMediaStarted)(JNIEnv *env, jobject self, jstring id) {
    return record(env, 0, id, 0);
}

jint JNIF(ReportInterface, aisdkReportMediaStopped)(JNIEnv *env, jobject self, jstring id, jlong ms) {
    return record(env, 1, id, ms);
}

jint JNIF(ReportInterface, aisdkReportMediaFinished)(JNIEnv *env, jobject self, jstring id, jlong ms) {
    return record(env, 2, id, ms);
}
