/*
 * Body shared by the USB stand-ins (onyxusb, mimakiusb, USBSumma, GCCUSB): the USB cutter and
 * printer drivers are not available here, so no USB device is found: getDevices lists none
 * ("<usb></usb>", the empty list the Java handlers use), open and openprinter give the failed
 * handle 0, read gives no bytes, write writes none, close has nothing to release.
 * CLS is the JNI prefix of the Java class, e.g. Java_onyx_core_comm_USB.
 */
#include "stub.h"

#define USB_CAT(a, b) a##b
#define USB_FN(cls, name) USB_CAT(cls, name)

#define USB_NONE(CLS) \
JNIEXPORT jstring JNICALL USB_FN(CLS, _getDevices)(JNIEnv *env, jobject self) \
{ \
    return (*env)->NewStringUTF(env, "<usb></usb>"); \
} \
JNIEXPORT jint JNICALL USB_FN(CLS, _open)(JNIEnv *env, jobject self, jstring name, jboolean flag) \
{ \
    return 0; \
} \
JNIEXPORT jint JNICALL USB_FN(CLS, _openprinter)(JNIEnv *env, jobject self, jstring name, jboolean flag) \
{ \
    return 0; \
} \
JNIEXPORT jbyteArray JNICALL USB_FN(CLS, _read)(JNIEnv *env, jobject self, jint handle) \
{ \
    return (*env)->NewByteArray(env, 0); \
} \
JNIEXPORT jbyteArray JNICALL USB_FN(CLS, _readprinter)(JNIEnv *env, jobject self, jint handle) \
{ \
    return (*env)->NewByteArray(env, 0); \
} \
JNIEXPORT jint JNICALL USB_FN(CLS, _write)(JNIEnv *env, jobject self, jint handle, jbyteArray data, jint length) \
{ \
    return 0; \
} \
JNIEXPORT jint JNICALL USB_FN(CLS, _writeprinter)(JNIEnv *env, jobject self, jint handle, jbyteArray data, jint length) \
{ \
    return 0; \
} \
JNIEXPORT void JNICALL USB_FN(CLS, _close)(JNIEnv *env, jobject self, jint handle) \
{ \
} \
JNIEXPORT void JNICALL USB_FN(CLS, _closeprinter)(JNIEnv *env, jobject self, jint handle) \
{ \
}
