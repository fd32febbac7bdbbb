/*
 * Stand-in for the speech engine's native libraries: callback plumbing and common state.
 * One worker thread, attached to the JVM, delivers every queued callback a little after the call
 * that caused it has returned, in order. The rest is shared by the jni class files: settings,
 * JSON helpers, the energy-based recogniser, the semantic builder and the tone synthesiser.
 */
#include "engine.h"

#include <ctype.h>
#include <math.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

#define LATENCY_MS 20
#ifndef M_PI
#define M_PI 3.14159265358979323846
#endif

typedef struct ev {
    struct ev *next;
    int chan, form, cmd, ikey, len;
    unsigned gen;
    long long due;
    char *res, *key;
    unsigned char *extra;
} ev;

static JavaVM *g_vm;
static pthread_mutex_t qm = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t qc = PTHREAD_COND_INITIALIZER;
static pthread_mutex_t em = PTHREAD_MUTEX_INITIALIZER;
static pthread_once_t once = PTHREAD_ONCE_INIT;
static ev *qhead, *qtail;
static unsigned gens[CH_COUNT];
static long long last_due;
static jobject g_cb;
static jmethodID m_s, m_sx, m_ix;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    (void)reserved;
    g_vm = vm;
    return JNI_VERSION_1_6;
}

void eng_lock(void) { pthread_mutex_lock(&em); }
void eng_unlock(void) { pthread_mutex_unlock(&em); }

static long long now_ms(void) {
    struct timespec t;
    clock_gettime(CLOCK_MONOTONIC, &t);
    return t.tv_sec * 1000LL + t.tv_nsec / 1000000;
}

void eng_set_callback(JNIEnv *env, jobject cb) {
    if (!cb) return;
    pthread_mutex_lock(&qm);
    if (g_cb && (*env)->IsSameObject(env, g_cb, cb)) {
        pthread_mutex_unlock(&qm);
        return;
    }
    jclass c = (*env)->GetObjectClass(env, cb);
    m_s = (*env)->GetMethodID(env, c, "onCallBack", "(ILjava/lang/String;Ljava/lang/String;)I");
    m_sx = (*env)->GetMethodID(env, c, "onCallBack", "(ILjava/lang/String;Ljava/lang/String;[BI)I");
    m_ix = (*env)->GetMethodID(env, c, "onCallBack", "(ILjava/lang/String;I[BI)I");
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    jobject old = g_cb;
    g_cb = (*env)->NewGlobalRef(env, cb);
    pthread_mutex_unlock(&qm);
    if (old) (*env)->DeleteGlobalRef(env, old);
}

static void deliver(JNIEnv *env, jobject cb, ev *e) {
    jstring r = (*env)->NewStringUTF(env, e->res);
    jstring k = e->form == CB_IX ? NULL : (*env)->NewStringUTF(env, e->key ? e->key : "");
    jbyteArray a = NULL;
    if (e->form != CB_S && e->extra) {
        a = (*env)->NewByteArray(env, e->len);
        (*env)->SetByteArrayRegion(env, a, 0, e->len, (const jbyte *)e->extra);
    }
    if (e->form == CB_S && m_s) (*env)->CallIntMethod(env, cb, m_s, e->cmd, r, k);
    else if (e->form == CB_SX && m_sx) (*env)->CallIntMethod(env, cb, m_sx, e->cmd, r, k, a, e->len);
    else if (e->form == CB_IX && m_ix) (*env)->CallIntMethod(env, cb, m_ix, e->cmd, r, e->ikey, a, e->len);
    if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionDescribe(env); (*env)->ExceptionClear(env); }
    if (a) (*env)->DeleteLocalRef(env, a);
    if (k) (*env)->DeleteLocalRef(env, k);
    (*env)->DeleteLocalRef(env, r);
}

static void *worker(void *arg) {
    JNIEnv *env;
    JavaVMAttachArgs args = { JNI_VERSION_1_6, "aisdk-engine", NULL };
    (void)arg;
    if ((*g_vm)->AttachCurrentThreadAsDaemon(g_vm, (void **)&env, &args) != JNI_OK) return NULL;
    for (;;) {
        pthread_mutex_lock(&qm);
        while (!qhead) pthread_cond_wait(&qc, &qm);
        ev *e = qhead;
        if (!(qhead = e->next)) qtail = NULL;
        pthread_mutex_unlock(&qm);
        long long d = e->due - now_ms();
        if (d > 0) usleep((useconds_t)(d * 1000));
        pthread_mutex_lock(&qm);
        jobject cb = e->gen == gens[e->chan] && g_cb ? (*env)->NewLocalRef(env, g_cb) : NULL;
        pthread_mutex_unlock(&qm);
        if (cb) { deliver(env, cb, e); (*env)->DeleteLocalRef(env, cb); }
        free(e->res); free(e->key); free(e->extra); free(e);
    }
    return NULL;
}

static void start_worker(void) {
    pthread_t t;
    pthread_create(&t, NULL, worker, NULL);
    pthread_detach(t);
}

void eng_post(int chan, int form, int cmd, char *result, const char *skey, int ikey,
              const void *extra, int len) {
    ev *e = calloc(1, sizeof *e);
    pthread_once(&once, start_worker);
    e->chan = chan, e->form = form, e->cmd = cmd, e->ikey = ikey, e->res = result;
    e->key = skey ? strdup(skey) : NULL;
    if (extra) {
        e->extra = malloc(len > 0 ? (size_t)len : 1);
        memcpy(e->extra, extra, (size_t)(e->len = len));
    }
    pthread_mutex_lock(&qm);
    e->gen = gens[chan];
    long long due = now_ms() + LATENCY_MS;
    e->due = last_due = due > last_due ? due : last_due;
    if (qtail) qtail->next = e; else qhead = e;
    qtail = e;
    pthread_cond_signal(&qc);
    pthread_mutex_unlock(&qm);
}

void eng_cancel(int chan) {
    pthread_mutex_lock(&qm);
    gens[chan]++;
    pthread_mutex_unlock(&qm);
}

/* ---- settings ---- */

static struct { int key; char *val; } cfg[64];
static int ncfg;
static pthread_mutex_t cm = PTHREAD_MUTEX_INITIALIZER;

void cfg_set(int key, const char *val) {
    int i;
    pthread_mutex_lock(&cm);
    for (i = 0; i < ncfg && cfg[i].key != key; i++) {}
    if (i < 64) {
        if (i == ncfg) ncfg++;
        free(cfg[i].val);
        cfg[i].key = key, cfg[i].val = strdup(val ? val : "");
    }
    pthread_mutex_unlock(&cm);
}

char *cfg_dup(int key) {
    char *v = NULL;
    pthread_mutex_lock(&cm);
    for (int i = 0; i < ncfg; i++) if (cfg[i].key == key) v = strdup(cfg[i].val);
    pthread_mutex_unlock(&cm);
    return v;
}

/* ---- strings and JSON ---- */

char *jstr(JNIEnv *env, jstring s) {
    if (!s) return strdup("");
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *r = strdup(c ? c : "");
    if (c) (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

char *strf(const char *fmt, ...) {
    va_list a, b;
    va_start(a, fmt);
    va_copy(b, a);
    int n = vsnprintf(NULL, 0, fmt, a);
    char *r = malloc((size_t)n + 1);
    vsnprintf(r, (size_t)n + 1, fmt, b);
    va_end(b), va_end(a);
    return r;
}

char *jesc(const char *s) {
    char *r = malloc(strlen(s) * 6 + 3), *o = r;
    *o++ = '"';
    for (; *s; s++) {
        unsigned char c = (unsigned char)*s;
        if (c == '"' || c == '\\') { *o++ = '\\'; *o++ = (char)c; }
        else if (c < 0x20) o += sprintf(o, "\\u%04x", c);
        else *o++ = (char)c;
    }
    *o++ = '"', *o = 0;
    return r;
}

char *err_json(int code, const char *msg) {
    char *m = jesc(msg), *r = strf("{\"rc\":%d,\"error\":{\"code\":%d,\"message\":%s}}", code, code, m);
    free(m);
    return r;
}

static const char *ws(const char *p) {
    while (*p == ' ' || *p == '\t' || *p == '\n' || *p == '\r') p++;
    return p;
}

static const char *skip_str(const char *p) {
    if (*p != '"') return NULL;
    for (p++; *p && *p != '"'; p++)
        if (*p == '\\' && (!*++p || (*p == 'u' && !(isxdigit((unsigned char)p[1]) && isxdigit((unsigned char)p[2])
                                                   && isxdigit((unsigned char)p[3]) && isxdigit((unsigned char)p[4])))))
            return NULL;
    return *p ? p + 1 : NULL;
}

static const char *skip_val(const char *p, int depth) {
    p = ws(p);
    if (depth > 64) return NULL;
    if (*p == '"') return skip_str(p);
    if (*p == '{' || *p == '[') {
        char close = *p == '{' ? '}' : ']';
        p = ws(p + 1);
        if (*p == close) return p + 1;
        for (;;) {
            if (close == '}') {
                if (!(p = skip_str(ws(p)))) return NULL;
                p = ws(p);
                if (*p++ != ':') return NULL;
            }
            if (!(p = skip_val(p, depth + 1))) return NULL;
            p = ws(p);
            if (*p == ',') { p++; continue; }
            return *p == close ? p + 1 : NULL;
        }
    }
    if (!strncmp(p, "true", 4) || !strncmp(p, "null", 4)) return p + 4;
    if (!strncmp(p, "false", 5)) return p + 5;
    const char *q = p + (*p == '-');
    if (!isdigit((unsigned char)*q)) return NULL;
    while (isdigit((unsigned char)*q)) q++;
    if (*q == '.' && isdigit((unsigned char)q[1]))
        for (q++; isdigit((unsigned char)*q); q++) {}
    if ((*q == 'e' || *q == 'E') && (isdigit((unsigned char)q[1]) || ((q[1] == '+' || q[1] == '-') && isdigit((unsigned char)q[2]))))
        for (q += 2; isdigit((unsigned char)*q); q++) {}
    return q;
}

int json_valid(const char *s) {
    const char *e = skip_val(s, 0);
    return e && !*ws(e);
}

/* The raw value of a top-level member of a valid JSON object, or NULL. */
const char *json_member(const char *obj, const char *name, int *len) {
    const char *p = ws(obj);
    size_t n = strlen(name);
    if (*p++ != '{') return NULL;
    while (*(p = ws(p)) == '"') {
        const char *k = p + 1, *e = skip_str(p), *v = ws(ws(e) + 1);
        p = skip_val(v, 0);
        if ((size_t)(e - 1 - k) == n && !strncmp(k, name, n)) {
            *len = (int)(p - v);
            return v;
        }
        p = ws(p);
        if (*p == ',') p++;
    }
    return NULL;
}

/* A top-level string member, unescaped (\u escapes become modified UTF-8), or NULL. */
char *json_str(const char *obj, const char *name) {
    int len;
    const char *v = json_member(obj, name, &len);
    if (!v || *v != '"') return NULL;
    char *r = malloc((size_t)len * 3 + 1), *o = r;
    for (const char *p = v + 1; p < v + len - 1; p++) {
        if (*p != '\\') { *o++ = *p; continue; }
        if (*++p != 'u') {
            const char *m = strchr("n\nt\tr\rb\bf\f", *p);
            *o++ = m ? m[1] : *p;
            continue;
        }
        unsigned c = (unsigned)strtoul((char[5]){p[1], p[2], p[3], p[4], 0}, NULL, 16);
        p += 4;
        if (c < 0x80 && c) *o++ = (char)c;
        else if (c < 0x800) *o++ = (char)(0xC0 | c >> 6), *o++ = (char)(0x80 | (c & 0x3F));
        else *o++ = (char)(0xE0 | c >> 12), *o++ = (char)(0x80 | (c >> 6 & 0x3F)), *o++ = (char)(0x80 | (c & 0x3F));
    }
    *o = 0;
    return r;
}

/* The number of elements of a raw JSON array, or 0. */
int json_count(const char *arr) {
    const char *p = arr ? ws(arr) : "";
    int n = 0;
    if (*p++ != '[' || *ws(p) == ']') return 0;
    while ((p = skip_val(p, 0)) != NULL && (n++, *(p = ws(p))) == ',') p++;
    return n;
}

unsigned long long hash64(const char *s, unsigned long long h) {
    for (; *s; s++) h = (h ^ (unsigned char)*s) * 1099511628211ULL;
    return h;
}

/* Copies min(len, array length) bytes of a Java byte array into a malloc'd buffer. */
unsigned char *jbytes(JNIEnv *env, jbyteArray a, int len, int *got) {
    int n = a ? (*env)->GetArrayLength(env, a) : 0;
    if (len < n) n = len < 0 ? 0 : len;
    unsigned char *b = malloc(n > 0 ? (size_t)n : 1);
    if ((*got = n) > 0) (*env)->GetByteArrayRegion(env, a, 0, n, (jbyte *)b);
    return b;
}

/* ---- recogniser ---- */

#define FRAME 320
static const char *SYL[] = {
    "天", "地", "人", "你", "我", "他", "来", "去", "好", "大", "小", "上", "下", "中", "文", "字",
    "音", "乐", "开", "关", "明", "日", "月", "星", "风", "云", "山", "水", "花", "春", "秋", "光",
    "听", "说", "看", "想", "走", "路", "家", "门", "车", "书", "歌", "话", "电", "灯", "早", "晚",
    "东", "西", "南", "北", "红", "白", "新", "长", "高", "多", "少", "手", "心", "田", "年", "时"};

void reco_reset(reco_t *r, int thr, int gap, int syl) {
    memset(r, 0, sizeof *r);
    r->thr = thr, r->gap = gap, r->syl = syl, r->h = r->sh = 2166136261u;
}

static void add_syl(reco_t *r) {
    unsigned level = (unsigned)(r->se / r->sf / 256);
    size_t l = strlen(r->text);
    if (l + 4 < sizeof r->text) strcpy(r->text + l, SYL[(r->sh ^ level * 2654435761u) % 64]);
    r->n++, r->sf = 0, r->se = 0, r->sh = 2166136261u;
}

/* Feeds PCM16 little-endian; returns EV_* flags for speech start, new syllables and burst end. */
int reco_feed(reco_t *r, const unsigned char *b, int len) {
    int ev = 0;
    for (int i = 0; i + 1 < len; i += 2) {
        double s = (short)(b[i] | b[i + 1] << 8);
        r->acc += s * s;
        r->h = (r->h ^ (unsigned)(b[i] | b[i + 1] << 8)) * 16777619u;
        if (++r->fill < FRAME) continue;
        double rms = sqrt(r->acc / FRAME);
        r->fill = 0, r->acc = 0, r->frames++;
        if (rms > r->peak) r->peak = rms;
        if (rms >= r->thr) {
            if (!r->in_speech) { r->in_speech = 1; r->burst = 0; r->heard = 1; ev |= EV_START; }
            r->sil = 0, r->burst++, r->speech++, r->sf++, r->se += rms;
            r->sh = (r->sh ^ r->h) * 16777619u;
            if (r->sf >= r->syl) { add_syl(r); ev |= EV_SYL; }
        } else if (r->in_speech && ++r->sil >= r->gap) {
            if (r->sf * 3 >= r->syl) { add_syl(r); ev |= EV_SYL; }
            r->sf = 0, r->in_speech = 0, ev |= EV_END;
        }
        r->h = 2166136261u;
    }
    return ev;
}

/* Ends the pending syllable; speech that was heard always gives at least one. */
void reco_flush(reco_t *r) {
    if (r->sf || (r->heard && !r->n)) {
        if (!r->sf) { r->sf = 1; r->se = r->peak; }
        add_syl(r);
    }
}

double reco_conf(const reco_t *r) { return r->frames ? 0.5 + 0.49 * (double)r->speech / (double)r->frames : 0; }

int pcm_volume(const unsigned char *b, int len) {
    double acc = 0;
    int n = len / 2;
    for (int i = 0; i < n; i++) {
        double s = (short)(b[2 * i] | b[2 * i + 1] << 8);
        acc += s * s;
    }
    int v = n ? (int)(20 * log10(sqrt(acc / n) + 1) * 100 / 90.4) : 0;
    return v > 100 ? 100 : v;
}

/* A fraction in [0,1] as "0.xx", whatever the C locale. */
static char *frac(double x, char *buf) {
    int c = (int)(x * 100 + 0.5);
    sprintf(buf, "%d.%02d", c / 100, c % 100);
    return buf;
}

/* {"rc":0,"result":{"code":0,"data":text,"silTime":ms,"dConfidence":c}} */
char *reco_json(const reco_t *r, const char *text, int silence) {
    char c[16], *t = jesc(text), *res = silence >= 0
        ? strf("{\"rc\":0,\"result\":{\"code\":0,\"data\":%s,\"silTime\":%d,\"dConfidence\":%s}}", t, silence, frac(reco_conf(r), c))
        : strf("{\"rc\":0,\"result\":{\"code\":0,\"data\":%s,\"dConfidence\":%s}}", t, frac(reco_conf(r), c));
    free(t);
    return res;
}

/* ---- semantics ---- */

static const struct { const char *kw, *svc, *op; } DOMAINS[] = {
    {"天气", "weather", "general_search"}, {"weather", "weather", "general_search"},
    {"电台", "fm", "play"}, {"广播", "fm", "play"}, {"radio", "fm", "play"},
    {"音乐", "music", "play"}, {"歌", "music", "play"}, {"music", "music", "play"}, {"song", "music", "play"},
    {"闹钟", "alarm", "new"}, {"提醒", "alarm", "new"}, {"alarm", "alarm", "new"},
    {"新闻", "news", "search"}, {"news", "news", "search"},
    {"笑话", "joke", "play"}, {"joke", "joke", "play"},
    {"翻译", "translate", "translate"}, {"translate", "translate", "translate"}};

char *nlu_json(const char *text, const char *svc, const char *op, const char *slots, const char *more) {
    char *lower = strdup(text), *own = NULL;
    const char *content = text;
    double conf = 1.0;
    for (char *c = lower; *c; c++) *c = (char)tolower((unsigned char)*c);
    if (!svc) {
        svc = op = "chat", conf = 0.6;
        for (size_t i = 0; i < sizeof DOMAINS / sizeof *DOMAINS; i++) {
            const char *hit = strstr(lower, DOMAINS[i].kw);
            if (!hit) continue;
            svc = DOMAINS[i].svc, op = DOMAINS[i].op, conf = 0.9;
            content = text + (hit - lower) + strlen(DOMAINS[i].kw);
            while (*content == ' ') content++;
            if (!*content) content = text;
            break;
        }
        char *cv = jesc(content);
        slots = own = strf("[{\"name\":\"content\",\"type\":\"sys.string\",\"value\":%s}]", cv);
        free(cv);
    }
    char cb[16], *t = jesc(text), *s = jesc(svc), *o = jesc(op ? op : "");
    char *r = strf("{\"rc\":0,\"text\":%s,\"query\":%s,\"domain\":%s,\"intent\":%s,\"service\":%s,\"operation\":%s,"
                   "\"session_complete\":true,\"semantic\":{\"service\":%s,\"operation\":%s,\"confidence\":%s,"
                   "\"slots\":%s}%s}", t, t, s, o, s, o, s, o, frac(conf, cb), slots ? slots : "[]", more ? more : "");
    free(t); free(s); free(o); free(own); free(lower);
    return r;
}

/* ---- tone synthesiser ---- */

unsigned utf8_next(const char **p) {
    const unsigned char *s = (const unsigned char *)*p;
    unsigned c = *s;
    int n = c < 0x80 ? 1 : c < 0xE0 ? 2 : c < 0xF0 ? 3 : 4;
    if (!c) return 0;
    if (n > 1) c &= 0x3F >> (n - 1);
    for (int i = 1; i < n && s[i]; i++) c = c << 6 | (s[i] & 0x3F);
    for (int i = 0; i < n && **p; i++) (*p)++;
    return c;
}

/* 120 ms per character: a tone whose pitch follows the code point, silence for spaces and punctuation. */
int synth_tone(unsigned cp, int pitch, unsigned char *out) {
    int n = TONE_BYTES / 2, quiet = cp < 0x30 || (cp >= 0x3000 && cp <= 0x303F) || (cp >= 0xFF00 && cp <= 0xFF0F);
    double f = pitch + (double)(cp * 37 % 220);
    for (int i = 0; i < n; i++) {
        double env = i < 160 ? i / 160.0 : i > n - 160 ? (n - i) / 160.0 : 1.0;
        short s = quiet ? 0 : (short)(8000 * env * sin(2 * M_PI * f * i / 16000));
        out[2 * i] = (unsigned char)(s & 0xFF), out[2 * i + 1] = (unsigned char)((s >> 8) & 0xFF);
    }
    return TONE_BYTES;
}
