/*
 * Stand-in for the native library OnxJNI, which is not available here: the image file queries of
 * onyx.core.source.ImageInfo (size and resolution of a raster image) and onyx.core.source.Source
 * (is the file a Lab image). They answer from the file itself, reading the headers of TIFF,
 * JPEG (JFIF/EXIF), PNG, BMP and Photoshop files. Files of other kinds (PDF, PostScript, vector
 * files) have no pixel size: getImageDataTree answers null for them and isLabFile false.
 * A raster file that records no resolution is taken at 72 pixels per inch.
 */
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <fcntl.h>
#include <sys/mman.h>
#include <sys/stat.h>
#include <unistd.h>

#include "stub.h"

#define DEFAULT_DPI 72.0

typedef struct
{
    long width;
    long height;
    double xdpi;   /* 0 when the file records none */
    double ydpi;
    int lab;       /* the pixels are CIE Lab */
} image_info;

typedef struct
{
    const unsigned char *p;
    size_t n;
    int big;       /* big-endian (TIFF "MM") */
} tiff_buf;

static unsigned rd16(const unsigned char *p, int big)
{
    return big ? (unsigned) (p[0] << 8 | p[1]) : (unsigned) (p[1] << 8 | p[0]);
}

static uint32_t rd32(const unsigned char *p, int big)
{
    return big ? (uint32_t) p[0] << 24 | (uint32_t) p[1] << 16 | (uint32_t) p[2] << 8 | p[3]
               : (uint32_t) p[3] << 24 | (uint32_t) p[2] << 16 | (uint32_t) p[1] << 8 | p[0];
}

/* Maps the whole file read-only; the caller unmaps it. */
static unsigned char *map_file(const char *path, size_t *size)
{
    int fd = open(path, O_RDONLY | O_CLOEXEC);
    struct stat st;
    void *data = MAP_FAILED;

    if (fd < 0)
    {
        return NULL;
    }
    if (fstat(fd, &st) == 0 && S_ISREG(st.st_mode) && st.st_size > 0)
    {
        data = mmap(NULL, (size_t) st.st_size, PROT_READ, MAP_PRIVATE, fd, 0);
        *size = (size_t) st.st_size;
    }
    close(fd);
    return data == MAP_FAILED ? NULL : data;
}

/* Value of a SHORT/LONG entry, or the RATIONAL it points to; -1 when it cannot be read. */
static double tiff_value(const tiff_buf *t, const unsigned char *entry)
{
    unsigned type = rd16(entry + 2, t->big);
    uint32_t off;

    if (type == 3)
    {
        return rd16(entry + 8, t->big);
    }
    if (type == 4)
    {
        return rd32(entry + 8, t->big);
    }
    if (type == 5)
    {
        off = rd32(entry + 8, t->big);
        if (off + 8 <= t->n && rd32(t->p + off + 4, t->big) != 0)
        {
            return (double) rd32(t->p + off, t->big) / rd32(t->p + off + 4, t->big);
        }
    }
    return -1;
}

/* Parses the first IFD of a TIFF stream (also the EXIF block of a JPEG). */
static int parse_tiff(const unsigned char *p, size_t n, image_info *info)
{
    tiff_buf t;
    uint32_t ifd;
    unsigned count;
    unsigned i;
    double xres = 0, yres = 0;
    int unit = 2;

    if (n < 8 || !((p[0] == 'I' && p[1] == 'I') || (p[0] == 'M' && p[1] == 'M')))
    {
        return 0;
    }
    t.p = p;
    t.n = n;
    t.big = p[0] == 'M';
    if (rd16(p + 2, t.big) != 42)
    {
        return 0;
    }
    ifd = rd32(p + 4, t.big);
    if (ifd + 2 > n)
    {
        return 0;
    }
    count = rd16(p + ifd, t.big);
    for (i = 0; i < count && ifd + 2 + 12 * (i + 1) <= n; i++)
    {
        const unsigned char *e = p + ifd + 2 + 12 * i;
        double v = tiff_value(&t, e);
        switch (rd16(e, t.big))
        {
        case 256: info->width = (long) v; break;
        case 257: info->height = (long) v; break;
        case 262: info->lab = v == 8 || v == 9 || v == 10; break;
        case 282: xres = v; break;
        case 283: yres = v; break;
        case 296: unit = (int) v; break;
        }
    }
    if (xres > 0 && yres > 0 && unit != 1)
    {
        info->xdpi = unit == 3 ? xres * 2.54 : xres;
        info->ydpi = unit == 3 ? yres * 2.54 : yres;
    }
    return 1;
}

static int parse_jpeg(const unsigned char *p, size_t n, image_info *info)
{
    size_t i = 2;

    if (n < 4 || p[0] != 0xFF || p[1] != 0xD8)
    {
        return 0;
    }
    while (i + 4 <= n)
    {
        unsigned marker;
        size_t len;

        if (p[i] != 0xFF)
        {
            return info->width > 0;
        }
        marker = p[i + 1];
        if (marker == 0xFF)
        {
            i++;
            continue;
        }
        if (marker == 0xD8 || marker == 0x01 || (marker >= 0xD0 && marker <= 0xD7))
        {
            i += 2;
            continue;
        }
        len = (size_t) (p[i + 2] << 8 | p[i + 3]);
        if (len < 2 || i + 2 + len > n)
        {
            break;
        }
        if (marker == 0xE0 && len >= 16 && memcmp(p + i + 4, "JFIF\0", 5) == 0 && info->xdpi == 0)
        {
            unsigned units = p[i + 11];
            double x = p[i + 12] << 8 | p[i + 13];
            double y = p[i + 14] << 8 | p[i + 15];
            if (units != 0 && x > 0 && y > 0)
            {
                info->xdpi = units == 2 ? x * 2.54 : x;
                info->ydpi = units == 2 ? y * 2.54 : y;
            }
        }
        else if (marker == 0xE1 && len >= 16 && memcmp(p + i + 4, "Exif\0\0", 6) == 0)
        {
            image_info exif = { 0, 0, 0, 0, 0 };
            if (parse_tiff(p + i + 10, len - 8, &exif) && exif.xdpi > 0 && info->xdpi == 0)
            {
                info->xdpi = exif.xdpi;
                info->ydpi = exif.ydpi;
            }
        }
        else if (marker >= 0xC0 && marker <= 0xCF && marker != 0xC4 && marker != 0xC8 && marker != 0xCC && len >= 7)
        {
            info->height = p[i + 5] << 8 | p[i + 6];
            info->width = p[i + 7] << 8 | p[i + 8];
            return 1;
        }
        else if (marker == 0xDA)
        {
            break;
        }
        i += 2 + len;
    }
    return info->width > 0;
}

static int parse_png(const unsigned char *p, size_t n, image_info *info)
{
    size_t i = 8;

    if (n < 24 || memcmp(p, "\x89PNG\r\n\x1a\n", 8) != 0)
    {
        return 0;
    }
    while (i + 8 <= n)
    {
        uint32_t len = rd32(p + i, 1);
        const unsigned char *type = p + i + 4;
        if (i + 12 + len > n)
        {
            break;
        }
        if (memcmp(type, "IHDR", 4) == 0 && len >= 8)
        {
            info->width = rd32(p + i + 8, 1);
            info->height = rd32(p + i + 12, 1);
        }
        else if (memcmp(type, "pHYs", 4) == 0 && len >= 9 && p[i + 16] == 1)
        {
            info->xdpi = rd32(p + i + 8, 1) * 0.0254;
            info->ydpi = rd32(p + i + 12, 1) * 0.0254;
        }
        else if (memcmp(type, "IDAT", 4) == 0)
        {
            break;
        }
        i += 12 + len;
    }
    return info->width > 0;
}

static int parse_bmp(const unsigned char *p, size_t n, image_info *info)
{
    int32_t h;

    if (n < 46 || p[0] != 'B' || p[1] != 'M' || rd32(p + 14, 0) < 40)
    {
        return 0;
    }
    info->width = (int32_t) rd32(p + 18, 0);
    h = (int32_t) rd32(p + 22, 0);
    info->height = h < 0 ? -h : h;
    if (rd32(p + 38, 0) > 0 && rd32(p + 42, 0) > 0)
    {
        info->xdpi = rd32(p + 38, 0) * 0.0254;
        info->ydpi = rd32(p + 42, 0) * 0.0254;
    }
    return 1;
}

static int parse_psd(const unsigned char *p, size_t n, image_info *info)
{
    size_t i;
    size_t end;

    if (n < 30 || memcmp(p, "8BPS", 4) != 0)
    {
        return 0;
    }
    info->height = rd32(p + 14, 1);
    info->width = rd32(p + 18, 1);
    info->lab = rd16(p + 24, 1) == 9;
    /* colour mode data, then the image resources with ResolutionInfo (0x03ED) */
    i = 26 + 4 + rd32(p + 26, 1);
    if (i + 4 > n)
    {
        return 1;
    }
    end = i + 4 + rd32(p + i, 1);
    i += 4;
    while (i + 12 <= end && end <= n && memcmp(p + i, "8BIM", 4) == 0)
    {
        unsigned id = rd16(p + i + 4, 1);
        size_t name = p[i + 6] + 1;
        size_t at;
        uint32_t size;

        name += name & 1;
        at = i + 6 + name;
        if (at + 4 > end)
        {
            break;
        }
        size = rd32(p + at, 1);
        if (id == 0x03ED && size >= 16 && at + 4 + 16 <= end)
        {
            const unsigned char *r = p + at + 4;
            double x = rd32(r, 1) / 65536.0;
            double y = rd32(r + 8, 1) / 65536.0;
            info->xdpi = rd16(r + 4, 1) == 2 ? x * 2.54 : x;
            info->ydpi = rd16(r + 12, 1) == 2 ? y * 2.54 : y;
        }
        i = at + 4 + size + (size & 1);
    }
    return 1;
}

static int probe(JNIEnv *env, jstring src, image_info *info)
{
    const char *path;
    unsigned char *data;
    size_t n = 0;
    int ok = 0;

    memset(info, 0, sizeof(*info));
    if (src == NULL)
    {
        return 0;
    }
    path = (*env)->GetStringUTFChars(env, src, NULL);
    if (path == NULL)
    {
        return 0;
    }
    data = map_file(path, &n);
    (*env)->ReleaseStringUTFChars(env, src, path);
    if (data == NULL)
    {
        return 0;
    }
    ok = parse_tiff(data, n, info) || parse_jpeg(data, n, info) || parse_png(data, n, info)
        || parse_bmp(data, n, info) || parse_psd(data, n, info);
    munmap(data, n);
    return ok && info->width > 0 && info->height > 0;
}

JNIEXPORT jbyteArray JNICALL Java_onyx_core_source_ImageInfo_getImageDataTree(JNIEnv *env, jobject self, jstring src)
{
    image_info info;
    char xml[1024];
    int len;
    jbyteArray result;

    if (!probe(env, src, &info))
    {
        return NULL;
    }
    if (info.xdpi <= 0 || info.ydpi <= 0)
    {
        info.xdpi = DEFAULT_DPI;
        info.ydpi = DEFAULT_DPI;
    }
    len = snprintf(xml, sizeof(xml),
        "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n"
        "<tree-branch name=\"ImageInfo\">\n"
        "<node name=\"PixelWidth\" value=\"%ld\"/>\n"
        "<node name=\"PixelHeight\" value=\"%ld\"/>\n"
        "<node name=\"XResolution\" value=\"%.6f\"/>\n"
        "<node name=\"YResolution\" value=\"%.6f\"/>\n"
        "<node name=\"InchWidth\" value=\"%.6f\"/>\n"
        "<node name=\"InchHeight\" value=\"%.6f\"/>\n"
        "</tree-branch>\n",
        info.width, info.height, info.xdpi, info.ydpi, info.width / info.xdpi, info.height / info.ydpi);
    result = (*env)->NewByteArray(env, len);
    if (result != NULL)
    {
        (*env)->SetByteArrayRegion(env, result, 0, len, (const jbyte *) xml);
    }
    return result;
}

JNIEXPORT void JNICALL Java_onyx_core_source_ImageInfo_RegisterNatives(JNIEnv *env, jclass cls)
{
    static const JNINativeMethod methods[] = {
        { "getImageDataTree", "(Ljava/lang/String;)[B", (void *) Java_onyx_core_source_ImageInfo_getImageDataTree },
    };
    stub_register(env, cls, methods, STUB_COUNT(methods));
}

JNIEXPORT jboolean JNICALL Java_onyx_core_source_Source_isLabFile(JNIEnv *env, jclass cls, jstring filePath)
{
    image_info info;
    return probe(env, filePath, &info) && info.lab ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_onyx_core_source_Source_RegisterNatives(JNIEnv *env, jclass cls)
{
    static const JNINativeMethod methods[] = {
        { "isLabFile", "(Ljava/lang/String;)Z", (void *) Java_onyx_core_source_Source_isLabFile },
    };
    stub_register(env, cls, methods, STUB_COUNT(methods));
}
