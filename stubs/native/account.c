/*
 * Stand-in for the account service behind jni.AccountInterface. It keeps the account set, gives it
 * back as JSON, and answers a relation report with 8000 when an account (type, app id, open id,
 * access token) is set and the guid is not empty, else with 8001.
 */
#include "engine.h"

#include <stdlib.h>

static int type, need_refresh, set;
static long long expire;
static char *app_id, *open_id, *refresh_token, *access_token, *qb_id, *client_id;

static void keep(char **slot, char *v) {
    free(*slot);
    *slot = v;
}

/* The argument order is the one AccountManager passes: type, appId, openId, refreshToken,
 * accessToken, qbId, expireTime, needRefresh. */
jint JNIF(AccountInterface, aisdkSetAccount)(JNIEnv *env, jobject self, jint t, jstring appId, jstring openId,
                                            jstring refreshToken, jstring accessToken, jstring qbId, jlong expireTime,
                                            jint needRefresh) {
    eng_lock();
    type = t;
    keep(&app_id, jstr(env, appId));
    keep(&open_id, jstr(env, openId));
    keep(&refresh_token, jstr(env, refreshToken));
    keep(&access_token, jstr(env, accessToken));
    keep(&qb_id, jstr(env, qbId));
    expire = expireTime;
    need_refresh = needRefresh;
    set = 1;
    eng_unlock();
    return 0;
}

jint JNIF(AccountInterface, aisdkSetAccountByClientId)(JNIEnv *env, jobject self, jstring clientId, jint needRefresh) {
    eng_lock();
    keep(&client_id, jstr(env, clientId));
    need_refresh = needRefresh;
    eng_unlock();
    return 0;
}

void JNIF(AccountInterface, aisdkClearAccount)(JNIEnv *env, jobject self) {
    eng_lock();
    char **all[] = {&app_id, &open_id, &refresh_token, &access_token, &qb_id, &client_id};
    for (int i = 0; i < 6; i++) keep(all[i], NULL);
    type = need_refresh = set = 0;
    expire = 0;
    eng_unlock();
}

jstring JNIF(AccountInterface, aisdkGetAccount)(JNIEnv *env, jobject self) {
    char *r;
    eng_lock();
    if (set || client_id) {
        const char *v[] = {app_id, open_id, refresh_token, access_token, qb_id, client_id};
        char *e[6];
        for (int i = 0; i < 6; i++) e[i] = jesc(v[i] ? v[i] : "");
        r = strf("{\"accountType\":%d,\"appId\":%s,\"openId\":%s,\"refreshToken\":%s,\"accessToken\":%s,"
                 "\"qbId\":%s,\"clientId\":%s,\"expireTime\":%lld,\"isNeedRefresh\":%s}", type, e[0], e[1], e[2],
                 e[3], e[4], e[5], expire, need_refresh ? "true" : "false");
        for (int i = 0; i < 6; i++) free(e[i]);
    } else {
        r = strf("");
    }
    eng_unlock();
    jstring s = (*env)->NewStringUTF(env, r);
    free(r);
    return s;
}

jint JNIF(AccountInterface, aisdkReportRelation)(JNIEnv *env, jobject self, jstring guid, jstring openId) {
    char *g = jstr(env, guid);
    eng_lock();
    int ok = *g && set && app_id && *app_id && open_id && *open_id && access_token && *access_token;
    eng_unlock();
    post_s(CH_ACCOUNT, ok ? 8000 : 8001, ok ? strf("{\"rc\":0}") : err_json(5, "no account or guid to report"), "");
    free(g);
    return 0;
}
