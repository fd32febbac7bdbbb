/*
 * Stand-in for the speech engine's native libraries (dingdang_api, tvad, sword_asr): the shared part.
 * It is not the real engine. It keeps the TVSCallBack it is given and calls it from its own worker
 * thread, and it holds what several jni classes share: the settings table, a plain energy-based
 * recogniser, a text-to-semantic builder, a tone synthesiser and small JSON helpers.
 */
#ifndef ENGINE_H
#define ENGINE_H

#include <jni.h>
#include <stddef.h>

/* Written after the return type: jint JNIF(Class, method)(JNIEnv *env, ...). */
#define JNIF(cls, name) JNIEXPORT JNICALL Java_com_tencent_ai_sdk_jni_##cls##_##name

/* Callback channels; cancelling one drops what it has queued. */
enum { CH_COMMON, CH_VOICE_ON, CH_SEM_ON, CH_VOICE_OFF, CH_SEM_OFF, CH_TTS_ON, CH_TTS_OFF,
       CH_WAKEUP, CH_ACCOUNT, CH_ONESHOT, CH_COUNT };

/* Callback forms: onCallBack(int,String,String), (int,String,String,byte[],int), (int,String,int,byte[],int). */
enum { CB_S = 3, CB_SX = 5, CB_IX = 6 };

void eng_set_callback(JNIEnv *env, jobject cb);
/* Queues a callback; takes ownership of result. extra, if not NULL, is copied (len may be 0). */
void eng_post(int chan, int form, int cmd, char *result, const char *skey, int ikey,
              const void *extra, int len);
#define post_s(ch, cmd, res, key) eng_post(ch, CB_S, cmd, res, key, 0, NULL, 0)
void eng_cancel(int chan);
void eng_lock(void);
void eng_unlock(void);

/* Settings table (aisdkSetConfig / aisdkGetConfig). cfg_dup returns a malloc'd copy or NULL. */
void cfg_set(int key, const char *val);
char *cfg_dup(int key);

/* Strings and JSON. All returned strings are malloc'd. */
char *jstr(JNIEnv *env, jstring s);
char *strf(const char *fmt, ...);
char *jesc(const char *s);
char *err_json(int code, const char *msg);
int json_valid(const char *s);
const char *json_member(const char *obj, const char *name, int *len);
char *json_str(const char *obj, const char *name);
int json_count(const char *arr);
unsigned long long hash64(const char *s, unsigned long long h);
unsigned char *jbytes(JNIEnv *env, jbyteArray a, int len, int *got);

/* Energy-based recogniser over 16 kHz mono PCM16 in 20 ms frames. */
#define RECO_THR 600
enum { EV_START = 1, EV_SYL = 2, EV_END = 4 };
typedef struct {
    int thr, gap, syl;             /* RMS threshold, silent frames ending a burst, frames per syllable */
    int fill; double acc; unsigned h;
    long frames, speech; int in_speech, sil, burst, heard;
    int sf; unsigned sh; double se;
    double peak; int n; char text[768];
} reco_t;
void reco_reset(reco_t *r, int thr, int gap, int syl);
int reco_feed(reco_t *r, const unsigned char *pcm, int len);
void reco_flush(reco_t *r);
double reco_conf(const reco_t *r);
int pcm_volume(const unsigned char *pcm, int len);
char *reco_json(const reco_t *r, const char *text, int silence);

/* Semantic JSON built from a text; service/op/slots may be given (NULL = derived from the text). */
char *nlu_json(const char *text, const char *svc, const char *op, const char *slots, const char *more);

/* Text to speech: the next character's code point, and its tone as PCM16 (returns bytes written). */
#define TONE_BYTES (16000 * 120 / 1000 * 2)
unsigned utf8_next(const char **p);
int synth_tone(unsigned cp, int pitch, unsigned char *out);
/* The speech of a text as 4000 chunks on a channel, one tone per character, code 1 on the last. */
void tts_speak(int chan, const char *text, int pitch, const char *key);

/* The engine's log (engine_log.c): level 2 error .. 5 debug, written when <= the level set. */
void eng_log_set(const char *dir, int level, int format);
void eng_log(int level, const char *fmt, ...);

#endif
