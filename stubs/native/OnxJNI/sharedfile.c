/*
 * Stand-in for the native library OnxJNI, which is not available here: the shared-file streams
 * onyx.repository.strategies.SharedFileInputStream and SharedFileOutputStream. They do the work
 * for real on local files, opened in shared mode (no lock is taken, so other readers and writers
 * of the same file are not shut out); a write stream replaces the contents. The Java side passes
 * plain paths as well as file: URIs (File.toURI() gives file:/x with %-escapes, commons-vfs
 * gives file:///x), both are accepted.
 * The handle kept in the Java field "fd" is the descriptor plus one, so 0 means closed.
 */
#include <errno.h>
#include <fcntl.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

#include "stub.h"

static int hexval(char c)
{
    if (c >= '0' && c <= '9') return c - '0';
    if (c >= 'a' && c <= 'f') return c - 'a' + 10;
    if (c >= 'A' && c <= 'F') return c - 'A' + 10;
    return -1;
}

/* Turns a plain path or a file: URI into a local path; the caller frees it. */
static char *to_path(JNIEnv *env, jstring name)
{
    const char *utf;
    const char *p;
    char *out;
    char *q;
    int uri;

    if (name == NULL)
    {
        stub_throw(env, "java/lang/NullPointerException", "file name");
        return NULL;
    }
    utf = (*env)->GetStringUTFChars(env, name, NULL);
    if (utf == NULL)
    {
        return NULL;
    }
    p = utf;
    uri = strncmp(p, "file:", 5) == 0;
    if (uri)
    {
        p += 5;
        if (strncmp(p, "//", 2) == 0)
        {
            /* file:///x (empty authority) or file://host/x */
            p += 2;
            while (*p != '\0' && *p != '/')
            {
                p++;
            }
        }
    }
    out = malloc(strlen(p) + 1);
    if (out == NULL)
    {
        (*env)->ReleaseStringUTFChars(env, name, utf);
        stub_throw(env, "java/lang/OutOfMemoryError", "file name");
        return NULL;
    }
    for (q = out; *p != '\0'; p++)
    {
        if (uri && p[0] == '%' && hexval(p[1]) >= 0 && hexval(p[2]) >= 0)
        {
            *q++ = (char) (hexval(p[1]) * 16 + hexval(p[2]));
            p += 2;
        }
        else
        {
            *q++ = *p;
        }
    }
    *q = '\0';
    (*env)->ReleaseStringUTFChars(env, name, utf);
    return out;
}

static void throw_errno(JNIEnv *env, const char *cls, const char *what)
{
    char msg[4200];
    snprintf(msg, sizeof(msg), "%s (%s)", what, strerror(errno));
    stub_throw(env, cls, msg);
}

static jlong open_shared(JNIEnv *env, jstring fileName, int write)
{
    char *path = to_path(env, fileName);
    int fd;

    if (path == NULL)
    {
        return 0;
    }
    fd = write ? open(path, O_WRONLY | O_CREAT | O_TRUNC | O_CLOEXEC, 0666) : open(path, O_RDONLY | O_CLOEXEC);
    if (fd < 0)
    {
        throw_errno(env, "java/io/FileNotFoundException", path);
        free(path);
        return 0;
    }
    free(path);
    return (jlong) fd + 1;
}

/* The descriptor of an open stream; throws and gives -1 when the stream is closed. */
static int get_fd(JNIEnv *env, jobject self)
{
    jclass cls = (*env)->GetObjectClass(env, self);
    jfieldID id = (*env)->GetFieldID(env, cls, "fd", "J");
    jlong handle;

    if (id == NULL)
    {
        return -1;
    }
    handle = (*env)->GetLongField(env, self, id);
    if (handle <= 0)
    {
        stub_throw(env, "java/io/IOException", "Stream Closed");
        return -1;
    }
    return (int) (handle - 1);
}

static void close_fd(JNIEnv *env, jobject self)
{
    jclass cls = (*env)->GetObjectClass(env, self);
    jfieldID id = (*env)->GetFieldID(env, cls, "fd", "J");
    jlong handle;

    if (id == NULL)
    {
        return;
    }
    handle = (*env)->GetLongField(env, self, id);
    if (handle > 0)
    {
        (*env)->SetLongField(env, self, id, 0);
        if (close((int) (handle - 1)) != 0)
        {
            throw_errno(env, "java/io/IOException", "close");
        }
    }
}

/* ---- SharedFileInputStream ---- */

JNIEXPORT jlong JNICALL Java_onyx_repository_strategies_SharedFileInputStream_OpenSharedRead(JNIEnv *env, jclass cls, jstring fileName)
{
    return open_shared(env, fileName, 0);
}

JNIEXPORT jint JNICALL Java_onyx_repository_strategies_SharedFileInputStream_read__(JNIEnv *env, jobject self)
{
    int fd = get_fd(env, self);
    unsigned char c;
    ssize_t n;

    if (fd < 0)
    {
        return -1;
    }
    do
    {
        n = read(fd, &c, 1);
    } while (n < 0 && errno == EINTR);
    if (n < 0)
    {
        throw_errno(env, "java/io/IOException", "read");
        return -1;
    }
    return n == 0 ? -1 : (jint) c;
}

JNIEXPORT jint JNICALL Java_onyx_repository_strategies_SharedFileInputStream_read___3B(JNIEnv *env, jobject self, jbyteArray buffer)
{
    int fd = get_fd(env, self);
    jsize len;
    jbyte *bytes;
    ssize_t n;

    if (fd < 0)
    {
        return -1;
    }
    if (buffer == NULL)
    {
        stub_throw(env, "java/lang/NullPointerException", "buffer");
        return -1;
    }
    len = (*env)->GetArrayLength(env, buffer);
    if (len == 0)
    {
        return 0;
    }
    bytes = malloc((size_t) len);
    if (bytes == NULL)
    {
        stub_throw(env, "java/lang/OutOfMemoryError", "read buffer");
        return -1;
    }
    do
    {
        n = read(fd, bytes, (size_t) len);
    } while (n < 0 && errno == EINTR);
    if (n > 0)
    {
        (*env)->SetByteArrayRegion(env, buffer, 0, (jsize) n, bytes);
    }
    free(bytes);
    if (n < 0)
    {
        throw_errno(env, "java/io/IOException", "read");
        return -1;
    }
    return n == 0 ? -1 : (jint) n;
}

JNIEXPORT jlong JNICALL Java_onyx_repository_strategies_SharedFileInputStream_skip(JNIEnv *env, jobject self, jlong nbytes)
{
    int fd = get_fd(env, self);
    struct stat st;
    off_t pos;
    jlong left;

    if (fd < 0 || nbytes <= 0)
    {
        return 0;
    }
    pos = lseek(fd, 0, SEEK_CUR);
    if (pos < 0 || fstat(fd, &st) != 0)
    {
        throw_errno(env, "java/io/IOException", "skip");
        return 0;
    }
    left = st.st_size > pos ? (jlong) (st.st_size - pos) : 0;
    if (nbytes > left)
    {
        nbytes = left;
    }
    if (lseek(fd, (off_t) nbytes, SEEK_CUR) < 0)
    {
        throw_errno(env, "java/io/IOException", "skip");
        return 0;
    }
    return nbytes;
}

JNIEXPORT jint JNICALL Java_onyx_repository_strategies_SharedFileInputStream_available(JNIEnv *env, jobject self)
{
    int fd = get_fd(env, self);
    struct stat st;
    off_t pos;
    off_t left;

    if (fd < 0)
    {
        return 0;
    }
    pos = lseek(fd, 0, SEEK_CUR);
    if (pos < 0 || fstat(fd, &st) != 0)
    {
        throw_errno(env, "java/io/IOException", "available");
        return 0;
    }
    left = st.st_size > pos ? st.st_size - pos : 0;
    return left > 0x7fffffff ? 0x7fffffff : (jint) left;
}

JNIEXPORT void JNICALL Java_onyx_repository_strategies_SharedFileInputStream_close(JNIEnv *env, jobject self)
{
    close_fd(env, self);
}

JNIEXPORT void JNICALL Java_onyx_repository_strategies_SharedFileInputStream_RegisterNatives(JNIEnv *env, jclass cls)
{
    static const JNINativeMethod methods[] = {
        { "OpenSharedRead", "(Ljava/lang/String;)J", (void *) Java_onyx_repository_strategies_SharedFileInputStream_OpenSharedRead },
        { "read", "()I", (void *) Java_onyx_repository_strategies_SharedFileInputStream_read__ },
        { "read", "([B)I", (void *) Java_onyx_repository_strategies_SharedFileInputStream_read___3B },
        { "skip", "(J)J", (void *) Java_onyx_repository_strategies_SharedFileInputStream_skip },
        { "available", "()I", (void *) Java_onyx_repository_strategies_SharedFileInputStream_available },
        { "close", "()V", (void *) Java_onyx_repository_strategies_SharedFileInputStream_close },
    };
    stub_register(env, cls, methods, STUB_COUNT(methods));
}

/* ---- SharedFileOutputStream ---- */

JNIEXPORT jlong JNICALL Java_onyx_repository_strategies_SharedFileOutputStream_OpenSharedWrite(JNIEnv *env, jclass cls, jstring fileName)
{
    return open_shared(env, fileName, 1);
}

static void write_all(JNIEnv *env, int fd, const jbyte *bytes, size_t len)
{
    while (len > 0)
    {
        ssize_t n = write(fd, bytes, len);
        if (n < 0)
        {
            if (errno == EINTR)
            {
                continue;
            }
            throw_errno(env, "java/io/IOException", "write");
            return;
        }
        bytes += n;
        len -= (size_t) n;
    }
}

JNIEXPORT void JNICALL Java_onyx_repository_strategies_SharedFileOutputStream_write___3B(JNIEnv *env, jobject self, jbyteArray buffer)
{
    int fd = get_fd(env, self);
    jsize len;
    jbyte *bytes;

    if (fd < 0)
    {
        return;
    }
    if (buffer == NULL)
    {
        stub_throw(env, "java/lang/NullPointerException", "buffer");
        return;
    }
    len = (*env)->GetArrayLength(env, buffer);
    bytes = (*env)->GetByteArrayElements(env, buffer, NULL);
    if (bytes == NULL)
    {
        return;
    }
    write_all(env, fd, bytes, (size_t) len);
    (*env)->ReleaseByteArrayElements(env, buffer, bytes, JNI_ABORT);
}

JNIEXPORT void JNICALL Java_onyx_repository_strategies_SharedFileOutputStream_write__I(JNIEnv *env, jobject self, jint b)
{
    int fd = get_fd(env, self);
    jbyte c = (jbyte) b;

    if (fd >= 0)
    {
        write_all(env, fd, &c, 1);
    }
}

JNIEXPORT void JNICALL Java_onyx_repository_strategies_SharedFileOutputStream_close(JNIEnv *env, jobject self)
{
    close_fd(env, self);
}

JNIEXPORT void JNICALL Java_onyx_repository_strategies_SharedFileOutputStream_flush(JNIEnv *env, jobject self)
{
    /* Writes go straight to the file; there is no buffer to flush. */
}

JNIEXPORT void JNICALL Java_onyx_repository_strategies_SharedFileOutputStream_RegisterNatives(JNIEnv *env, jclass cls)
{
    static const JNINativeMethod methods[] = {
        { "OpenSharedWrite", "(Ljava/lang/String;)J", (void *) Java_onyx_repository_strategies_SharedFileOutputStream_OpenSharedWrite },
        { "write", "([B)V", (void *) Java_onyx_repository_strategies_SharedFileOutputStream_write___3B },
        { "write", "(I)V", (void *) Java_onyx_repository_strategies_SharedFileOutputStream_write__I },
        { "close", "()V", (void *) Java_onyx_repository_strategies_SharedFileOutputStream_close },
        { "flush", "()V", (void *) Java_onyx_repository_strategies_SharedFileOutputStream_flush },
    };
    stub_register(env, cls, methods, STUB_COUNT(methods));
}
