/*
 * Stand-in for the native library joemdotpattern, which is not available here: the OEM dot
 * pattern plug-ins behind onyx.core.printer.OEMDotPattern. No OEM plug-in is available:
 * registration throws, so OEMDotPattern marks the library as not loaded and reports no dot
 * patterns and no options.
 */
#include "not_available.h"

STUB_NOT_AVAILABLE(Java_onyx_core_printer_OEMDotPattern_RegisterNatives, "joemdotpattern: the OEM dot pattern plug-in")
