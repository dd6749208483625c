/*
 * Stand-in for the native library jcolorprocess, which is not available here: the colour engine
 * and its measuring devices (onyx.core.colorprocess).
 *  - ColorDeviceManager: no measuring device is installed (the device lists stay empty) and the
 *    device manager does not open (0); there is no native manager object (handle 0).
 *  - ProfileEntry: the colour engine is not available: registration throws, so the class marks
 *    the library as not loaded and every call answers NODLL; its constructor (which calls
 *    createProfileEntry without that check) gets no native object (0).
 *  - EditVarDotCurves: the curve editor is not available: it returns no edited configuration
 *    (null, "no change") and exports nothing (0).
 */
#include "not_available.h"

/* ---- onyx.core.colorprocess.ColorDeviceManager ---- */

JNIEXPORT jlong JNICALL Java_onyx_core_colorprocess_ColorDeviceManager_createDeviceManagerObj(JNIEnv *env, jclass cls)
{
    return 0;
}

JNIEXPORT void JNICALL Java_onyx_core_colorprocess_ColorDeviceManager_getInstalledDeviceListShort(JNIEnv *env, jclass cls,
    jlong mgr, jlong deviceType, jobject devices)
{
}

JNIEXPORT void JNICALL Java_onyx_core_colorprocess_ColorDeviceManager_getInstalledDeviceListLong(JNIEnv *env, jclass cls,
    jlong mgr, jlong deviceType, jobject devices)
{
}

JNIEXPORT jint JNICALL Java_onyx_core_colorprocess_ColorDeviceManager_startDeviceManager(JNIEnv *env, jclass cls,
    jlong mgr, jlong deviceTypeOpts)
{
    return 0;
}

JNIEXPORT void JNICALL Java_onyx_core_colorprocess_ColorDeviceManager_RegisterNatives(JNIEnv *env, jclass cls)
{
    static const JNINativeMethod methods[] = {
        { "createDeviceManagerObj", "()J", (void *) Java_onyx_core_colorprocess_ColorDeviceManager_createDeviceManagerObj },
        { "getInstalledDeviceListShort", "(JJLjava/util/ArrayList;)V", (void *) Java_onyx_core_colorprocess_ColorDeviceManager_getInstalledDeviceListShort },
        { "getInstalledDeviceListLong", "(JJLjava/util/ArrayList;)V", (void *) Java_onyx_core_colorprocess_ColorDeviceManager_getInstalledDeviceListLong },
        { "startDeviceManager", "(JJ)I", (void *) Java_onyx_core_colorprocess_ColorDeviceManager_startDeviceManager },
    };
    stub_register(env, cls, methods, STUB_COUNT(methods));
}

/* ---- onyx.core.colorprocess.ProfileEntry ---- */

STUB_NOT_AVAILABLE(Java_onyx_core_colorprocess_ProfileEntry_RegisterNatives, "jcolorprocess: the colour engine")

JNIEXPORT jlong JNICALL Java_onyx_core_colorprocess_ProfileEntry_createProfileEntry(JNIEnv *env, jclass cls, jobject statusListener)
{
    return 0;
}

/* ---- onyx.core.colorprocess.EditVarDotCurves ---- */

JNIEXPORT jstring JNICALL Java_onyx_core_colorprocess_EditVarDotCurves_editVarDotCurves(JNIEnv *env, jclass cls, jstring inkConfigXmlStr)
{
    return NULL;
}

JNIEXPORT jint JNICALL Java_onyx_core_colorprocess_EditVarDotCurves_exportVarDotCurves(JNIEnv *env, jclass cls,
    jstring inkConfigXmlStr, jstring filename)
{
    return 0;
}

JNIEXPORT void JNICALL Java_onyx_core_colorprocess_EditVarDotCurves_RegisterNatives(JNIEnv *env, jclass cls)
{
    static const JNINativeMethod methods[] = {
        { "editVarDotCurves", "(Ljava/lang/String;)Ljava/lang/String;", (void *) Java_onyx_core_colorprocess_EditVarDotCurves_editVarDotCurves },
        { "exportVarDotCurves", "(Ljava/lang/String;Ljava/lang/String;)I", (void *) Java_onyx_core_colorprocess_EditVarDotCurves_exportVarDotCurves },
    };
    stub_register(env, cls, methods, STUB_COUNT(methods));
}
