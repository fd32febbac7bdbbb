/*
 * Stand-in for the speech engine's native side of jni.CommonInterface: start-up, settings, QUA and
 * guid. Settings live in the shared table, so aisdkSetConfig works before aisdkInit. The guid is
 * derived from the app key, token, device info and QUA that were set.
 */
#include "engine.h"

#include <stdlib.h>
#include <string.h>

static char *appkey, *token, *qua, *channel, *devinfo;

static void keep(char **slot, char *v) {
    eng_lock();
    free(*slot);
    *slot = v;
    eng_unlock();
}

/* The strings of n Java arguments joined by the format, which takes n %s. */
static char *joined(JNIEnv *env, const char *fmt, int n, jstring *a) {
    char *s[7];
    for (int i = 0; i < n; i++) s[i] = jstr(env, a[i]);
    char *r = n == 7 ? strf(fmt, s[0], s[1], s[2], s[3], s[4], s[5], s[6]) : strf(fmt, s[0], s[1], s[2], s[3], s[4]);
    for (int i = 0; i < n; i++) free(s[i]);
    return r;
}

jint JNIF(CommonInterface, aisdkSetCallback)(JNIEnv *env, jobject self, jobject cb) {
    eng_set_callback(env, cb);
    return 0;
}

jint JNIF(CommonInterface, aisdkInit)(JNIEnv *env, jobject self, jstring lib, jstring tmp, jstring key, jstring tok) {
    keep(&appkey, jstr(env, key));
    keep(&token, jstr(env, tok));
    return 0;
}

void JNIF(CommonInterface, aisdkSetQUA)(JNIEnv *env, jobject self, jstring platform, jstring vendor, jstring product,
                                        jstring version, jstring package, jstring device, jstring appVersion) {
    jstring a[7] = {platform, vendor, product, version, package, device, appVersion};
    keep(&qua, joined(env, "QV=3&PL=%s&BD=%s&PR=%s&VE=%s&PP=%s&DE=%s&VN=%s", 7, a));
}

jint JNIF(CommonInterface, aisdkSetChannel)(JNIEnv *env, jobject self, jstring ch) {
    keep(&channel, jstr(env, ch));
    return 0;
}

jint JNIF(CommonInterface, aisdkSetRspVersion)(JNIEnv *env, jobject self, jint v) { return 0; }

jint JNIF(CommonInterface, aisdkSetConfig)(JNIEnv *env, jobject self, jint key, jstring value) {
    char *v = jstr(env, value);
    cfg_set(key, v);
    free(v);
    return 0;
}

/* 15: the guid; 16: the QUA; otherwise the value set, and "0" for an unset 23 (wake-up buffer off). */
jstring JNIF(CommonInterface, aisdkGetConfig)(JNIEnv *env, jobject self, jint key) {
    char *v = cfg_dup(key);
    eng_lock();
    char *q = channel && *channel ? strf("%s&CO=%s", qua ? qua : "", channel) : strdup(qua ? qua : "");
    if (key == 15) {
        char *all = strf("%s|%s|%s|%s", appkey ? appkey : "", token ? token : "", devinfo ? devinfo : "", q);
        unsigned long long h1 = hash64(all, 14695981039346656037ULL), h2 = hash64(all, h1 ^ 0x9E3779B97F4A7C15ULL);
        free(v);
        v = strf("%016llx%016llx", h1, h2);
        free(all);
    } else if (key == 16) {
        free(v);
        v = q;
        q = NULL;
    } else if (!v) {
        v = strdup(key == 23 ? "0" : "");
    }
    eng_unlock();
    jstring r = (*env)->NewStringUTF(env, v);
    free(v); free(q);
    return r;
}

jint JNIF(CommonInterface, aisdkRelease)(JNIEnv *env, jobject self) {
    for (int c = 0; c < CH_COUNT; c++) eng_cancel(c);
    return 0;
}

jstring JNIF(CommonInterface, aisdkGetVersion)(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "aisdk-standin-1.0");
}

jboolean JNIF(CommonInterface, aisdkPluginAvailable)(JNIEnv *env, jclass cls, jint type) {
    return type >= 1 && type <= 8;
}

jboolean JNIF(CommonInterface, aisdkCDefines)(JNIEnv *env, jclass cls, jint value) { return JNI_FALSE; }

jint JNIF(CommonInterface, aisdkRecvSendDeviceInfo)(JNIEnv *env, jobject self, jstring serial, jstring product,
                                                    jstring ap, jstring netcard, jstring guid) {
    jstring a[5] = {serial, product, ap, netcard, guid};
    keep(&devinfo, joined(env, "%s|%s|%s|%s|%s", 5, a));
    return 0;
}

/* No wake-up audio is buffered, so there is never anything to upload. */
void JNIF(CommonInterface, aisdkWakeupBufferStartUpload)(JNIEnv *env, jclass cls) {}

void JNIF(CommonInterface, aisdkWakeupBufferCancelUpload)(JNIEnv *env, jclass cls) {}

jint JNIF(CommonInterface, aisdkWakeupBufferCheckBuffer)(JNIEnv *env, jclass cls) { return 1; }

jboolean JNIF(CommonInterface, aisdkWakeupBufferIsUploading)(JNIEnv *env, jclass cls) { return JNI_FALSE; }
