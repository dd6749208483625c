/*
 * Stand-in for the native library joemnamedcolortable, which is not available here: the OEM
 * named colour engines behind onyx.core.printer.OEMNamedColorManager. No OEM engine is
 * available: registration throws, so the manager marks the library as not loaded and reports no
 * named colour engines.
 */
#include "not_available.h"

STUB_NOT_AVAILABLE(Java_onyx_core_printer_OEMNamedColorManager_RegisterNatives, "joemnamedcolortable: the OEM named colour engine")
