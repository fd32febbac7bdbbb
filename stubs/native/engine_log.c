/*
 * Stand-in for the engine's own log: after aisdkSetLogLevel(dir, level, timeFormat) the engine
 * appends its lines to <dir>/aisdk_engine.log, making the folders it needs. Levels: 1 none, 2 error, 3 warn, 4 info, 5 debug;
 * time format 1 gives seconds, 2 adds milliseconds.
 */
#include "engine.h"

#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <sys/stat.h>
#include <sys/time.h>
#include <time.h>

static char *log_dir;
static int log_level = 1, log_format = 1;

void eng_log_set(const char *dir, int level, int format) {
    eng_lock();
    free(log_dir);
    log_dir = strf("%s", dir);
    log_level = level;
    log_format = format;
    for (char *p = log_dir + 1; *p; p++) {
        if (*p == '/') {
            *p = 0;
            mkdir(log_dir, 0755);
            *p = '/';
        }
    }
    mkdir(log_dir, 0755);
    eng_unlock();
}

void eng_log(int level, const char *fmt, ...) {
    static const char tag[] = "?NEWID";
    eng_lock();
    if (log_dir && level >= 2 && level <= log_level) {
        char *path = strf("%s/aisdk_engine.log", log_dir);
        FILE *f = fopen(path, "a");
        if (f) {
            struct timeval tv;
            struct tm tm;
            char when[32];
            gettimeofday(&tv, NULL);
            localtime_r(&tv.tv_sec, &tm);
            strftime(when, sizeof when, "%Y-%m-%d %H:%M:%S", &tm);
            if (log_format == 2) fprintf(f, "%s.%03ld %c ", when, (long)(tv.tv_usec / 1000), tag[level]);
            else fprintf(f, "%s %c ", when, tag[level]);
            va_list a;
            va_start(a, fmt);
            vfprintf(f, fmt, a);
            va_end(a);
            fputc('\n', f);
            fclose(f);
        }
        free(path);
    }
    eng_unlock();
}
