/*
 * Stand-in for the native library OnxJNI, which is not available here: the parts that front the
 * printer driver, the print bridge, the RIP queue server and the colour engine's spot library.
 * None of them is here, so each answers "not available" the way its Java caller expects:
 *  - PrintBridge: no native print object is created (handle 0); starting a job throws
 *    JobInitializationException, so the print job fails with its localized message;
 *  - FlexInkConfigUtils: the ink channel swatch is not printed (false);
 *  - RipQueueUtils: empty strings (the dashboard then shows its "not available" texts);
 *  - ColorReplacement: the spot colour library holds no spots (empty array).
 */
#include "stub.h"

/* ---- onyx.core.printer.PrintBridge ---- */

JNIEXPORT void JNICALL Java_onyx_core_printer_PrintBridge_InitIDs(JNIEnv *env, jclass cls)
{
    /* No native print object calls back into Java, so there are no IDs to keep. */
}

JNIEXPORT jlong JNICALL Java_onyx_core_printer_PrintBridge_create(JNIEnv *env, jclass cls, jstring printer)
{
    return 0;
}

JNIEXPORT void JNICALL Java_onyx_core_printer_PrintBridge_start(JNIEnv *env, jobject self, jlong printBridge,
    jbyteArray packet, jobject printer, jint arraySize)
{
    stub_throw(env, "onyx/core/printer/exception/JobInitializationException", "printer driver not available");
}

JNIEXPORT void JNICALL Java_onyx_core_printer_PrintBridge_finish(JNIEnv *env, jobject self, jlong printPtr)
{
}

JNIEXPORT void JNICALL Java_onyx_core_printer_PrintBridge_cancel(JNIEnv *env, jobject self, jlong printPtr)
{
}

JNIEXPORT void JNICALL Java_onyx_core_printer_PrintBridge_destroy(JNIEnv *env, jobject self, jlong printPtr)
{
}

JNIEXPORT void JNICALL Java_onyx_core_printer_PrintBridge_RegisterNatives(JNIEnv *env, jclass cls)
{
    static const JNINativeMethod methods[] = {
        { "InitIDs", "()V", (void *) Java_onyx_core_printer_PrintBridge_InitIDs },
        { "create", "(Ljava/lang/String;)J", (void *) Java_onyx_core_printer_PrintBridge_create },
        { "start", "(J[BLjava/nio/ByteBuffer;I)V", (void *) Java_onyx_core_printer_PrintBridge_start },
        { "finish", "(J)V", (void *) Java_onyx_core_printer_PrintBridge_finish },
        { "cancel", "(J)V", (void *) Java_onyx_core_printer_PrintBridge_cancel },
        { "destroy", "(J)V", (void *) Java_onyx_core_printer_PrintBridge_destroy },
    };
    stub_register(env, cls, methods, STUB_COUNT(methods));
}

/* ---- onyx.mediamanager.flexinkconfig.FlexInkConfigUtils ---- */

JNIEXPORT jboolean JNICALL Java_onyx_mediamanager_flexinkconfig_FlexInkConfigUtils_PrintInkChannelSwatch(JNIEnv *env,
    jclass cls, jstring printerName, jstring paperHandling, jstring paperSize, jstring mediaSize, jstring imagePath,
    jdouble width, jdouble height, jint channel, jboolean useCurrentPrinterState, jboolean printPhotometric,
    jboolean printFullSwatch, jint channelIndex, jboolean printInkFlowSwatch, jstring inkConfigName)
{
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_onyx_mediamanager_flexinkconfig_FlexInkConfigUtils_RegisterNatives(JNIEnv *env, jclass cls)
{
    static const JNINativeMethod methods[] = {
        { "PrintInkChannelSwatch",
          "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;DDIZZZIZLjava/lang/String;)Z",
          (void *) Java_onyx_mediamanager_flexinkconfig_FlexInkConfigUtils_PrintInkChannelSwatch },
    };
    stub_register(env, cls, methods, STUB_COUNT(methods));
}

/* ---- onyx.dashboard.utils.RipQueueUtils ---- */

JNIEXPORT jstring JNICALL Java_onyx_dashboard_utils_RipQueueUtils_getInstallVersion(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_onyx_dashboard_utils_RipQueueUtils_getCutPathPrefix(JNIEnv *env, jclass cls, jstring filePath)
{
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_onyx_dashboard_utils_RipQueueUtils_getPrinterDeviceStatus(JNIEnv *env, jclass cls, jstring name)
{
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_onyx_dashboard_utils_RipQueueUtils_getPrinterInkLevels(JNIEnv *env, jclass cls, jstring name)
{
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT void JNICALL Java_onyx_dashboard_utils_RipQueueUtils_RegisterNatives(JNIEnv *env, jclass cls)
{
    static const JNINativeMethod methods[] = {
        { "getInstallVersion", "()Ljava/lang/String;", (void *) Java_onyx_dashboard_utils_RipQueueUtils_getInstallVersion },
        { "getCutPathPrefix", "(Ljava/lang/String;)Ljava/lang/String;", (void *) Java_onyx_dashboard_utils_RipQueueUtils_getCutPathPrefix },
        { "getPrinterDeviceStatus", "(Ljava/lang/String;)Ljava/lang/String;", (void *) Java_onyx_dashboard_utils_RipQueueUtils_getPrinterDeviceStatus },
        { "getPrinterInkLevels", "(Ljava/lang/String;)Ljava/lang/String;", (void *) Java_onyx_dashboard_utils_RipQueueUtils_getPrinterInkLevels },
    };
    stub_register(env, cls, methods, STUB_COUNT(methods));
}

/* ---- onyx.core.source.colormanagement.ColorReplacement ---- */

JNIEXPORT jobjectArray JNICALL Java_onyx_core_source_colormanagement_ColorReplacement_getSpotColorArray(JNIEnv *env, jclass cls)
{
    jclass spot = (*env)->FindClass(env, "onyx/framework/color/spotcolor/SpotColor");
    if (spot == NULL)
    {
        return NULL;
    }
    return (*env)->NewObjectArray(env, 0, spot, NULL);
}

JNIEXPORT void JNICALL Java_onyx_core_source_colormanagement_ColorReplacement_RegisterNatives(JNIEnv *env, jclass cls)
{
    static const JNINativeMethod methods[] = {
        { "getSpotColorArray", "()[Lonyx/framework/color/spotcolor/SpotColor;", (void *) Java_onyx_core_source_colormanagement_ColorReplacement_getSpotColorArray },
    };
    stub_register(env, cls, methods, STUB_COUNT(methods));
}
