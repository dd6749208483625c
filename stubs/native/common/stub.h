/*
 * Shared helpers of the native stand-ins under stubs/native (the real native libraries are not
 * available here). Included by every library; holds only small JNI conveniences.
 */
#ifndef ONYX_STUB_H
#define ONYX_STUB_H

#include <jni.h>
#include <stddef.h>

/* Throws a new exception of the named class (e.g. "java/io/IOException") with a message. */
static inline void stub_throw(JNIEnv *env, const char *cls, const char *msg)
{
    jclass c = (*env)->FindClass(env, cls);
    if (c != NULL)
    {
        (*env)->ThrowNew(env, c, msg);
    }
}

/* Binds the listed natives to the class, as the RegisterNatives methods of the Java side ask. */
static inline void stub_register(JNIEnv *env, jclass cls, const JNINativeMethod *methods, int count)
{
    (*env)->RegisterNatives(env, cls, methods, count);
}

#define STUB_COUNT(a) ((int) (sizeof(a) / sizeof((a)[0])))

#endif
