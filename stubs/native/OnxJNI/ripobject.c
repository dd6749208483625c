/*
 * Stand-in for the native library OnxJNI, which is not available here: the RIP engine behind
 * onyx.core.process.RipObject. There is no RIP engine, so no rip can be created: getRIPHandle
 * answers 0, which the Java side turns into RIPException("START_RIP_FAILED"); the rip worker then
 * completes the request as a failed rip. The other rip functions are never reached with a 0
 * handle and are not stood in for.
 */
#include "stub.h"

JNIEXPORT jlong JNICALL Java_onyx_core_process_RipObject_getRIPHandle(JNIEnv *env, jobject self, jobject lock)
{
    return 0;
}

JNIEXPORT void JNICALL Java_onyx_core_process_RipObject_RegisterNatives(JNIEnv *env, jclass cls)
{
    static const JNINativeMethod methods[] = {
        { "getRIPHandle", "(Ljava/lang/Object;)J", (void *) Java_onyx_core_process_RipObject_getRIPHandle },
    };
    stub_register(env, cls, methods, STUB_COUNT(methods));
}
