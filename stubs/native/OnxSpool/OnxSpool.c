/*
 * Stand-in for the native library OnxSpool, which is not available here: the Windows print
 * spooler behind onyx.core.windows.VirtualPrinter. There is no spooler, so virtual printers are
 * not supported (noVPrinters answers true) and there is no printer to delete (false).
 */
#include "stub.h"

JNIEXPORT jboolean JNICALL Java_onyx_core_windows_VirtualPrinter_noVPrinters(JNIEnv *env, jclass cls)
{
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_onyx_core_windows_VirtualPrinter_deletePrinter(JNIEnv *env, jclass cls, jstring machineName,
    jstring printerName)
{
    return JNI_FALSE;
}
