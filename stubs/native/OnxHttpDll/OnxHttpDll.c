/*
 * Stand-in for the native library OnxHttpDll, which is not available here: the online
 * registration service behind onyx.security.registration (UserInfoDialog, RegOnlineDialog).
 * The service cannot be reached: both calls fail with a message of the form "<code> <text>" that
 * the dialogs parse; code 0 means no answer came from the service. Retrieving the user info
 * throws onyx.jnit.NativeException, so RegOnlineDialog turns to offline registration.
 */
#include "stub.h"

#define NOT_REACHED "0 the registration service is not available here"

static void throw_native(JNIEnv *env)
{
    jclass cls = (*env)->FindClass(env, "onyx/jnit/NativeException");
    jmethodID init;
    jstring msg;
    jobject ex;

    if (cls == NULL)
    {
        return;
    }
    init = (*env)->GetMethodID(env, cls, "<init>", "(ILjava/lang/String;)V");
    msg = (*env)->NewStringUTF(env, NOT_REACHED);
    if (init == NULL || msg == NULL)
    {
        return;
    }
    ex = (*env)->NewObject(env, cls, init, 0, msg);
    if (ex != NULL)
    {
        (*env)->Throw(env, (jthrowable) ex);
    }
}

JNIEXPORT void JNICALL Java_onyx_security_registration_UserInfoDialog_retrieveUserInfo(JNIEnv *env, jclass cls, jobject info)
{
    throw_native(env);
}

JNIEXPORT void JNICALL Java_onyx_security_registration_UserInfoDialog_sendRequestRegister(JNIEnv *env, jclass cls, jobject info,
    jboolean updateOnly)
{
    throw_native(env);
}

JNIEXPORT void JNICALL Java_onyx_security_registration_UserInfoDialog_RegisterNativesOnxHttp(JNIEnv *env, jclass cls)
{
    static const JNINativeMethod methods[] = {
        { "retrieveUserInfo", "(Lonyx/security/registration/UserInfoDialog$UserInfo;)V",
          (void *) Java_onyx_security_registration_UserInfoDialog_retrieveUserInfo },
        { "sendRequestRegister", "(Lonyx/security/registration/UserInfoDialog$UserInfo;Z)V",
          (void *) Java_onyx_security_registration_UserInfoDialog_sendRequestRegister },
    };
    stub_register(env, cls, methods, STUB_COUNT(methods));
}
