/*
 * Stand-in for the native library jspprinter, which is not available here: the printer driver
 * behind onyx.core.printer.SPPrinter (media and mode options, calibration, media import/export).
 * The driver is not available: registration throws, so SPPrinter marks the library as not
 * loaded, getInstance gives null and every static entry point answers its fallback.
 */
#include "not_available.h"

STUB_NOT_AVAILABLE(Java_onyx_core_printer_SPPrinter_RegisterNatives, "jspprinter: the printer driver")
