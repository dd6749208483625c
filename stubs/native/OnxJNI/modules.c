/*
 * Stand-in for the native library OnxJNI, which is not available here: the query of
 * onyx.core.utils.NativeUtils (which of the suite's programs are running, before a key update). It answers
 * from the processes running on this machine (/proc): each process that runs a main class of the
 * onyx packages gives one line, the class's simple name less a trailing "App" (KeyViewerApp gives
 * KeyViewer).
 */
#include <ctype.h>
#include <dirent.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#include "stub.h"

/* Appends the program name of the process whose command line is in path, if it runs onyx code. */
static void append_module(const char *path, char *out, size_t size)
{
    char cmd[8192];
    FILE *f = fopen(path, "rb");
    if (f == NULL)
        return;
    size_t n = fread(cmd, 1, sizeof(cmd) - 1, f);
    fclose(f);
    cmd[n] = '\0';
    /* The arguments are separated by NUL bytes: the first one naming an onyx class wins. */
    for (size_t i = 0; i < n; i += strlen(cmd + i) + 1)
    {
        const char *arg = cmd + i;
        if (strncmp(arg, "onyx.", 5) != 0 || strchr(arg, '/') != NULL)
            continue;
        const char *name = strrchr(arg, '.') + 1;
        size_t len = strlen(name);
        if (len > 3 && strcmp(name + len - 3, "App") == 0)
            len -= 3;
        if (len > 0 && strlen(out) + len + 2 < size)
        {
            strcat(out, "\n");
            strncat(out, name, len);
        }
        return;
    }
}

JNIEXPORT jstring JNICALL Java_onyx_core_utils_NativeUtils_areOnyxModulesRunning(JNIEnv *env, jclass cls)
{
    char out[4096] = "";
    DIR *proc = opendir("/proc");
    if (proc == NULL)
    {
        stub_throw(env, "java/lang/Exception", "the running processes cannot be read");
        return NULL;
    }
    struct dirent *entry;
    while ((entry = readdir(proc)) != NULL)
    {
        if (!isdigit((unsigned char) entry->d_name[0]))
            continue;
        char path[300];
        snprintf(path, sizeof(path), "/proc/%s/cmdline", entry->d_name);
        append_module(path, out, sizeof(out));
    }
    closedir(proc);
    /* One name a line; the leading newline gives the empty first line that the caller drops. */
    return (*env)->NewStringUTF(env, out);
}

JNIEXPORT void JNICALL Java_onyx_core_utils_NativeUtils_RegisterNatives(JNIEnv *env, jclass cls)
{
    static const JNINativeMethod methods[] = {
        { "areOnyxModulesRunning", "()Ljava/lang/String;", (void *) Java_onyx_core_utils_NativeUtils_areOnyxModulesRunning },
    };
    stub_register(env, cls, methods, STUB_COUNT(methods));
}
