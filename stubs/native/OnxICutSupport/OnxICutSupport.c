/*
 * Stand-in for the native library OnxICutSupport, which is not available here: the cut script
 * engine behind onyx.cutters.languages.zcc.ICutDLLSupport. The engine is not available:
 * registration throws, so ICutDLLSupport marks the library as not loaded and getInstance gives
 * null.
 */
#include "not_available.h"

STUB_NOT_AVAILABLE(Java_onyx_cutters_languages_zcc_ICutDLLSupport_RegisterNatives, "OnxICutSupport: the cut script engine")
