/*
 * Stand-in for the native library jspprinter, which is not available here: the printer driver
 * behind onyx.core.printer.SPPrinter. It answers as a driver with no limits of its own would:
 * every resolution the printer lists is valid for any ink configuration and dot pattern, every
 * media and mode set and ink configuration is valid and ink restrictions are allowed. It has no
 * abilities, options dialogs, media or print mode lists, default ink limits, information strings
 * or internal calibration, and it cannot import or export media archives (false, empty lists,
 * status -1). The natives bind by their JNI names, so RegisterNatives has nothing to add.
 */
#include "stub.h"

#define SP(name) Java_onyx_core_printer_SPPrinter_##name

JNIEXPORT void JNICALL SP(RegisterNatives)(JNIEnv *env, jclass cls)
{
}

JNIEXPORT jlong JNICALL SP(createSPPrinter)(JNIEnv *env, jclass cls)
{
    return 1;
}

JNIEXPORT void JNICALL SP(destroySPPrinter)(JNIEnv *env, jclass cls, jlong ptr)
{
}

/* ---- resolutions: each one handed in is valid ---- */

JNIEXPORT jobjectArray JNICALL SP(getValidResList)(JNIEnv *env, jclass cls, jlong ptr, jstring printer,
    jstring optionSet, jstring optionSelect, jobjectArray srclist, jint count)
{
    return srclist;
}

/* Each entry is a resolution name followed by its aliases; the valid list names the resolution. */
JNIEXPORT jobjectArray JNICALL SP(getValidResListAlias)(JNIEnv *env, jclass cls, jlong ptr, jstring printer,
    jstring optionSet, jstring optionSelect, jobjectArray srcslist, jint count)
{
    jclass stringClass = (*env)->FindClass(env, "java/lang/String");
    jobjectArray result = (*env)->NewObjectArray(env, count, stringClass, NULL);
    for (jint i = 0; result != NULL && i < count; i++)
    {
        jobjectArray names = (jobjectArray) (*env)->GetObjectArrayElement(env, srcslist, i);
        if (names != NULL && (*env)->GetArrayLength(env, names) > 0)
            (*env)->SetObjectArrayElement(env, result, i, (*env)->GetObjectArrayElement(env, names, 0));
    }
    return result;
}

JNIEXPORT jboolean JNICALL SP(useResAlias)(JNIEnv *env, jclass cls, jlong ptr, jstring printer)
{
    return JNI_FALSE;
}

/* ---- validation: no limits ---- */

JNIEXPORT jboolean JNICALL SP(validateModeSet)(JNIEnv *env, jclass cls, jlong ptr, jstring printer,
    jstring optionSet, jstring prefix)
{
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL SP(validateMediaSet)(JNIEnv *env, jclass cls, jlong ptr, jstring printer, jstring optionSet)
{
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL SP(validateInkConfig)(JNIEnv *env, jclass cls, jlong ptr, jstring printer, jstring inkConfig)
{
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL SP(enableInkRestrictions)(JNIEnv *env, jclass cls, jlong ptr, jstring printer,
    jstring media, jstring mode)
{
    return JNI_TRUE;
}

/* ---- what the driver does not have ---- */

JNIEXPORT jlong JNICALL SP(getAbilities)(JNIEnv *env, jclass cls, jlong ptr, jstring printer)
{
    return 0;
}

JNIEXPORT jint JNICALL SP(hasModeOptions)(JNIEnv *env, jclass cls, jlong ptr, jstring printer)
{
    return 0;
}

JNIEXPORT jboolean JNICALL SP(hasMediaOptions)(JNIEnv *env, jclass cls, jlong ptr, jstring prefs)
{
    return JNI_FALSE;
}

JNIEXPORT jint JNICALL SP(mediaOptions)(JNIEnv *env, jclass cls, jlong ptr, jstring path, jstring profile)
{
    return -1;
}

JNIEXPORT jint JNICALL SP(modeOptions)(JNIEnv *env, jclass cls, jlong ptr, jstring printer, jstring extraInk,
    jstring cmyk)
{
    return -1;
}

JNIEXPORT jint JNICALL SP(dotPatternManager)(JNIEnv *env, jclass cls, jlong ptr, jstring printer)
{
    return -1;
}

JNIEXPORT jint JNICALL SP(resolutionOptions)(JNIEnv *env, jclass cls, jlong ptr, jstring printer)
{
    return -1;
}

JNIEXPORT jint JNICALL SP(autoMediaOptions)(JNIEnv *env, jclass cls, jlong ptr, jstring printer, jstring profile,
    jstring media)
{
    return -1;
}

JNIEXPORT jint JNICALL SP(autoModeOptions)(JNIEnv *env, jclass cls, jlong ptr, jstring printer, jstring extraInk,
    jstring cmyk, jstring patch)
{
    return -1;
}

JNIEXPORT jboolean JNICALL SP(useScaleAdjust)(JNIEnv *env, jclass cls, jlong ptr, jstring profile, jstring media)
{
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL SP(scaleAdjustAfterProfile)(JNIEnv *env, jclass cls, jlong ptr, jstring profile,
    jstring media)
{
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL SP(buildVirtualPixelLut)(JNIEnv *env, jclass cls, jlong ptr, jstring profile,
    jstring inkTarget, jstring files)
{
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL SP(hasCustomInkSeparations)(JNIEnv *env, jclass cls, jlong ptr, jstring profile,
    jstring inkTarget, jstring search)
{
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL SP(adjustOEMDotPattern)(JNIEnv *env, jclass cls, jlong ptr, jstring optionSet)
{
    return JNI_FALSE;
}

JNIEXPORT void JNICALL SP(doStatusUpdate)(JNIEnv *env, jclass cls, jlong ptr, jstring printer, jstring media)
{
}

JNIEXPORT jstring JNICALL SP(getInputFolder)(JNIEnv *env, jclass cls, jlong ptr, jstring printer)
{
    return NULL;
}

/* No information: the default var-dot file (11) is named by an empty string, the rest by null. */
JNIEXPORT jstring JNICALL SP(getInfoString)(JNIEnv *env, jclass cls, jlong ptr, jstring printer,
    jstring optionSet, jstring option, jint infoType)
{
    return infoType == 11 ? (*env)->NewStringUTF(env, "") : NULL;
}

JNIEXPORT jstring JNICALL SP(getMediaTypeList)(JNIEnv *env, jclass cls, jlong ptr, jstring printer, jstring mediaType)
{
    return NULL;
}

JNIEXPORT jstring JNICALL SP(getPrintModeList)(JNIEnv *env, jclass cls, jlong ptr, jstring printer, jstring mode,
    jstring typeName)
{
    return NULL;
}

JNIEXPORT jintArray JNICALL SP(getDefaultInkLimits)(JNIEnv *env, jclass cls, jlong ptr, jstring profile,
    jstring media, jstring mode)
{
    return NULL;
}

JNIEXPORT jint JNICALL SP(canPrinterRecalibrate)(JNIEnv *env, jclass cls, jlong ptr, jstring profile,
    jstring media, jstring mode)
{
    return 0;
}

JNIEXPORT jboolean JNICALL SP(doInternalCalibration)(JNIEnv *env, jclass cls, jlong ptr, jstring profile,
    jstring media, jstring mode)
{
    return JNI_FALSE;
}

/* ---- media archives ---- */

JNIEXPORT jboolean JNICALL SP(isMediaArchiveCompatible)(JNIEnv *env, jclass cls, jlong ptr, jstring printer,
    jstring archive, jstring importPrinter)
{
    return JNI_FALSE;
}

JNIEXPORT jobjectArray JNICALL SP(getImportMediaList)(JNIEnv *env, jclass cls, jlong ptr, jstring printer,
    jstring archive, jstring importPrinter)
{
    return NULL;
}

JNIEXPORT jobjectArray JNICALL SP(getExportMediaList)(JNIEnv *env, jclass cls, jlong ptr, jstring archive)
{
    return NULL;
}

JNIEXPORT jboolean JNICALL SP(importMedia)(JNIEnv *env, jclass cls, jlong ptr, jstring printer,
    jobjectArray medias, jint count)
{
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL SP(exportMedia)(JNIEnv *env, jclass cls, jlong ptr, jstring printer, jstring archive,
    jobjectArray medias, jint count)
{
    return JNI_FALSE;
}

JNIEXPORT jint JNICALL SP(getImportStatus)(JNIEnv *env, jclass cls, jlong ptr)
{
    return -1;
}

JNIEXPORT jint JNICALL SP(getExportStatus)(JNIEnv *env, jclass cls, jlong ptr)
{
    return -1;
}
