/*
 * Stand-in for the native library GCCUSB, which is not available here: the USB driver behind
 * onyx.core.comm.GCCUSB and onyx.core.comm.MutohUSB. No USB device is found (see
 * common/usb_none.h).
 */
#include "usb_none.h"

USB_NONE(Java_onyx_core_comm_GCCUSB)
USB_NONE(Java_onyx_core_comm_MutohUSB)
