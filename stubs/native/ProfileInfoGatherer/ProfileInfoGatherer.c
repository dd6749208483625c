/*
 * Stand-in for the native library ProfileInfoGatherer, which is not available here: the profile
 * grading engine behind onyx.mediamanager.utils.ProfileInfoGatherer. The engine is not
 * available: create throws, so the grading loop logs the failure for each profile and goes on.
 */
#include "stub.h"

JNIEXPORT jlong JNICALL Java_onyx_mediamanager_utils_ProfileInfoGatherer_create(JNIEnv *env, jclass cls, jobject caller,
    jstring quadPath, jstring media, jstring printMode, jstring resolution)
{
    stub_throw(env, "java/lang/UnsupportedOperationException",
        "ProfileInfoGatherer: the profile grading engine is not available here");
    return 0;
}

JNIEXPORT void JNICALL Java_onyx_mediamanager_utils_ProfileInfoGatherer_RegisterNatives(JNIEnv *env, jclass cls)
{
    static const JNINativeMethod methods[] = {
        { "create", "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)J",
          (void *) Java_onyx_mediamanager_utils_ProfileInfoGatherer_create },
    };
    stub_register(env, cls, methods, STUB_COUNT(methods));
}
