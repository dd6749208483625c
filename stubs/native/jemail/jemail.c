/*
 * Stand-in for the native library jemail, which is not available here: the system mail service
 * behind onyx.core.email.MapiMail. No mail service is available: sending throws, which MapiMail
 * logs and reports as false (not sent).
 */
#include "stub.h"

JNIEXPORT jboolean JNICALL Java_onyx_core_email_MapiMail_sendMapiMail(JNIEnv *env, jclass cls, jstring to, jstring subject,
    jstring body)
{
    stub_throw(env, "java/lang/UnsupportedOperationException", "jemail: no mail service is available here");
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_onyx_core_email_MapiMail_RegisterNatives(JNIEnv *env, jclass cls)
{
    static const JNINativeMethod methods[] = {
        { "sendMapiMail", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Z", (void *) Java_onyx_core_email_MapiMail_sendMapiMail },
    };
    stub_register(env, cls, methods, STUB_COUNT(methods));
}
