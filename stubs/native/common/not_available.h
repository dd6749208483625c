/*
 * Helper of the native stand-ins for engines that are not available here (colour engine, printer
 * driver, OEM plug-ins, cut script engine). Their Java classes register the natives in a static
 * block and, when that registration throws an Exception, mark the library as not loaded; every
 * wrapper then gives its "not available" answer (NODLL status, empty list, false, null).
 * STUB_NOT_AVAILABLE defines such a RegisterNatives that throws UnsupportedOperationException.
 */
#include "stub.h"

#define STUB_NOT_AVAILABLE(FN, WHAT) \
JNIEXPORT void JNICALL FN(JNIEnv *env, jclass cls) \
{ \
    stub_throw(env, "java/lang/UnsupportedOperationException", WHAT " is not available here"); \
}
