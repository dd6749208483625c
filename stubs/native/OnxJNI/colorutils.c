/*
 * Stand-in for the native library OnxJNI, which is not available here: the colour conversions of
 * onyx.core.source.colormanagement.NativeColorUtils that the code calls (Lab to sRGB and sRGB to
 * Lab). They are plain colour arithmetic and done for real: CIE L*a*b* relative to the D50 white
 * (as ICC colour uses it), Bradford-adapted to the D65 white of sRGB (IEC 61966-2-1), 8-bit sRGB.
 */
#include <math.h>

#include "stub.h"

static const double D50[3] = { 0.9642, 1.0, 0.8249 };

/* sRGB (D65) linear -> XYZ adapted to D50 (Bradford), the matrix ICC sRGB profiles use */
static const double RGB_TO_XYZ50[3][3] = {
    { 0.4360747, 0.3850649, 0.1430804 },
    { 0.2225045, 0.7168786, 0.0606169 },
    { 0.0139322, 0.0971045, 0.7141733 },
};

static const double XYZ50_TO_RGB[3][3] = {
    {  3.1338561, -1.6168667, -0.4906146 },
    { -0.9787684,  1.9161415,  0.0334540 },
    {  0.0719453, -0.2289914,  1.4052427 },
};

static double lab_f(double t)
{
    return t > 216.0 / 24389.0 ? cbrt(t) : (24389.0 / 27.0 * t + 16.0) / 116.0;
}

static double lab_f_inv(double f)
{
    double f3 = f * f * f;
    return f3 > 216.0 / 24389.0 ? f3 : (116.0 * f - 16.0) / (24389.0 / 27.0);
}

static double srgb_encode(double c)
{
    return c <= 0.0031308 ? 12.92 * c : 1.055 * pow(c, 1.0 / 2.4) - 0.055;
}

static double srgb_decode(double c)
{
    return c <= 0.04045 ? c / 12.92 : pow((c + 0.055) / 1.055, 2.4);
}

JNIEXPORT jintArray JNICALL Java_onyx_core_source_colormanagement_NativeColorUtils_LabTosRGB(JNIEnv *env, jclass cls,
    jdouble L, jdouble a, jdouble b)
{
    double fy = (L + 16.0) / 116.0;
    double xyz[3];
    jint rgb[3];
    jintArray result;
    int i;

    xyz[0] = D50[0] * lab_f_inv(fy + a / 500.0);
    xyz[1] = D50[1] * lab_f_inv(fy);
    xyz[2] = D50[2] * lab_f_inv(fy - b / 200.0);
    for (i = 0; i < 3; i++)
    {
        double c = XYZ50_TO_RGB[i][0] * xyz[0] + XYZ50_TO_RGB[i][1] * xyz[1] + XYZ50_TO_RGB[i][2] * xyz[2];
        c = c < 0.0 ? 0.0 : (c > 1.0 ? 1.0 : c);
        rgb[i] = (jint) lround(srgb_encode(c) * 255.0);
    }
    result = (*env)->NewIntArray(env, 3);
    if (result != NULL)
    {
        (*env)->SetIntArrayRegion(env, result, 0, 3, rgb);
    }
    return result;
}

JNIEXPORT jdoubleArray JNICALL Java_onyx_core_source_colormanagement_NativeColorUtils_RGBToLab(JNIEnv *env, jclass cls,
    jint R, jint G, jint B)
{
    double lin[3];
    double f[3];
    jdouble lab[3];
    jdoubleArray result;
    int i;

    lin[0] = srgb_decode(R / 255.0);
    lin[1] = srgb_decode(G / 255.0);
    lin[2] = srgb_decode(B / 255.0);
    for (i = 0; i < 3; i++)
    {
        double xyz = RGB_TO_XYZ50[i][0] * lin[0] + RGB_TO_XYZ50[i][1] * lin[1] + RGB_TO_XYZ50[i][2] * lin[2];
        f[i] = lab_f(xyz / D50[i]);
    }
    lab[0] = 116.0 * f[1] - 16.0;
    lab[1] = 500.0 * (f[0] - f[1]);
    lab[2] = 200.0 * (f[1] - f[2]);
    result = (*env)->NewDoubleArray(env, 3);
    if (result != NULL)
    {
        (*env)->SetDoubleArrayRegion(env, result, 0, 3, lab);
    }
    return result;
}

JNIEXPORT void JNICALL Java_onyx_core_source_colormanagement_NativeColorUtils_RegisterNatives(JNIEnv *env, jclass cls)
{
    static const JNINativeMethod methods[] = {
        { "LabTosRGB", "(DDD)[I", (void *) Java_onyx_core_source_colormanagement_NativeColorUtils_LabTosRGB },
        { "RGBToLab", "(III)[D", (void *) Java_onyx_core_source_colormanagement_NativeColorUtils_RGBToLab },
    };
    stub_register(env, cls, methods, STUB_COUNT(methods));
}
