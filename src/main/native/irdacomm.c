/*
 * irdacomm: the native half of the infrared driver. It speaks to the Windows IrDA socket
 * layer for InfraredSerialPort, InfraredInputStream and InfraredOutputStream.
 */
#include <winsock2.h>
#include <af_irda.h>
#include <jni.h>

#include <stdio.h>
#include <string.h>

/** Most devices listed by one getListOfDevices call */
#define MAX_DEVICES 16

/** Bytes that one recv or send moves at most */
#define BUFFER_SIZE 4096

/** The IrDA service that a port connects to */
#define IRCOMM_SERVICE "IrDA:IrCOMM"

//-------------------------------------------------------------------------
/**
 * Starts Winsock when the driver loads the library.
 */
JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    WSADATA data;
    if (WSAStartup(MAKEWORD(2, 2), &data) != 0)
    {
        return JNI_ERR;
    }
    return JNI_VERSION_1_4;
}

//-------------------------------------------------------------------------
/**
 * Throws an IOException naming the call that failed and its Winsock error.
 */
static void throwIOException(JNIEnv *env, const char *call, int error)
{
    char message[80];
    snprintf(message, sizeof message, "IrDA %s failed, error %d", call, error);
    (*env)->ThrowNew(env, (*env)->FindClass(env, "java/io/IOException"), message);
}

//-------------------------------------------------------------------------
/**
 * Reads the socketID field of a port or stream.
 */
static SOCKET getSocketID(JNIEnv *env, jobject obj)
{
    jclass cls = (*env)->GetObjectClass(env, obj);
    return (SOCKET) (*env)->GetIntField(env, obj, (*env)->GetFieldID(env, cls, "socketID", "I"));
}

//-------------------------------------------------------------------------
/**
 * Lists the IrDA devices in range, each as an IrDevice of its name and 4-byte id.
 */
JNIEXPORT jobjectArray JNICALL
Java_com_sonyericsson_ircomm_InfraredSerialPort_getListOfDevices(JNIEnv *env, jclass cls)
{
    char buffer[sizeof(DEVICELIST) + (MAX_DEVICES - 1) * sizeof(IRDA_DEVICE_INFO)];
    DEVICELIST *list = (DEVICELIST *) buffer;
    int size = sizeof buffer;

    SOCKET s = socket(AF_IRDA, SOCK_STREAM, 0);
    if (s == INVALID_SOCKET)
    {
        throwIOException(env, "socket", WSAGetLastError());
        return NULL;
    }
    list->numDevice = 0;
    if (getsockopt(s, SOL_IRLMP, IRLMP_ENUMDEVICES, buffer, &size) == SOCKET_ERROR)
    {
        int error = WSAGetLastError();
        closesocket(s);
        throwIOException(env, "device enumeration", error);
        return NULL;
    }
    closesocket(s);

    jclass deviceClass = (*env)->FindClass(env, "com/sonyericsson/ircomm/IrDevice");
    jmethodID init = (*env)->GetMethodID(env, deviceClass, "<init>", "(Ljava/lang/String;I)V");
    jobjectArray devices = (*env)->NewObjectArray(env, list->numDevice, deviceClass, NULL);
    for (ULONG i = 0; i < list->numDevice && devices != NULL; i++)
    {
        IRDA_DEVICE_INFO *info = &list->Device[i];
        // The name field is not terminated when it is full.
        char name[sizeof info->irdaDeviceName + 1];
        jint id;
        memcpy(name, info->irdaDeviceName, sizeof info->irdaDeviceName);
        name[sizeof info->irdaDeviceName] = '\0';
        memcpy(&id, info->irdaDeviceID, sizeof id);

        jobject device = (*env)->NewObject(env, deviceClass, init,
                                           (*env)->NewStringUTF(env, name), id);
        (*env)->SetObjectArrayElement(env, devices, i, device);
    }
    return devices;
}

//-------------------------------------------------------------------------
/**
 * Connects a new socket to the IrCOMM service of the device with that id.
 *
 * @return   the socket.
 */
JNIEXPORT jint JNICALL
Java_com_sonyericsson_ircomm_InfraredSerialPort_openIrDevice(JNIEnv *env, jclass cls, jint devid)
{
    SOCKADDR_IRDA address;
    SOCKET s = socket(AF_IRDA, SOCK_STREAM, 0);
    if (s == INVALID_SOCKET)
    {
        throwIOException(env, "socket", WSAGetLastError());
        return -1;
    }

    memset(&address, 0, sizeof address);
    address.irdaAddressFamily = AF_IRDA;
    memcpy(address.irdaDeviceID, &devid, sizeof address.irdaDeviceID);
    strcpy(address.irdaServiceName, IRCOMM_SERVICE);
    if (connect(s, (struct sockaddr *) &address, sizeof address) == SOCKET_ERROR)
    {
        int error = WSAGetLastError();
        closesocket(s);
        throwIOException(env, "connect", error);
        return -1;
    }
    return (jint) s;
}

//-------------------------------------------------------------------------
/**
 * Closes a socket that openIrDevice gave.
 */
JNIEXPORT void JNICALL
Java_com_sonyericsson_ircomm_InfraredSerialPort_closeIrConnection(JNIEnv *env, jclass cls,
                                                                  jint socket)
{
    if (closesocket((SOCKET) socket) == SOCKET_ERROR)
    {
        throwIOException(env, "close", WSAGetLastError());
    }
}

//-------------------------------------------------------------------------
/**
 * Sets the port's receive timeout in milliseconds; 0 waits forever.
 *
 * @return   true if the socket took it.
 */
JNIEXPORT jboolean JNICALL
Java_com_sonyericsson_ircomm_InfraredSerialPort_setReceiveTimeoutImpl(JNIEnv *env, jobject port,
                                                                      jint timeoutms)
{
    DWORD timeout = (DWORD) timeoutms;
    return setsockopt(getSocketID(env, port), SOL_SOCKET, SO_RCVTIMEO,
                      (const char *) &timeout, sizeof timeout) != SOCKET_ERROR;
}

//-------------------------------------------------------------------------
/**
 * Sets the port's socket receive buffer size. The Java method declares no exception, so a
 * failure is not reported.
 */
JNIEXPORT void JNICALL
Java_com_sonyericsson_ircomm_InfraredSerialPort_setInputBufferSizeImpl(JNIEnv *env, jobject port,
                                                                       jint size)
{
    setsockopt(getSocketID(env, port), SOL_SOCKET, SO_RCVBUF, (const char *) &size, sizeof size);
}

//-------------------------------------------------------------------------
/**
 * Sets the port's socket send buffer size, as setInputBufferSizeImpl.
 */
JNIEXPORT void JNICALL
Java_com_sonyericsson_ircomm_InfraredSerialPort_setOutputBufferSizeImpl(JNIEnv *env, jobject port,
                                                                        jint size)
{
    setsockopt(getSocketID(env, port), SOL_SOCKET, SO_SNDBUF, (const char *) &size, sizeof size);
}

//-------------------------------------------------------------------------
/**
 * Receives up to len bytes into b at off, at most a buffer full.
 *
 * @return   the count read, or -1 when the device closed the link or the receive timeout
 *           passed with nothing read.
 */
JNIEXPORT jint JNICALL
Java_com_sonyericsson_ircomm_InfraredInputStream_readImpl(JNIEnv *env, jobject stream,
                                                          jbyteArray b, jint off, jint len)
{
    char buffer[BUFFER_SIZE];

    // recv of nothing would read as a closed link.
    if (len <= 0)
    {
        return 0;
    }
    int count = recv(getSocketID(env, stream), buffer, len < BUFFER_SIZE ? len : BUFFER_SIZE, 0);
    if (count > 0)
    {
        (*env)->SetByteArrayRegion(env, b, off, count, (jbyte *) buffer);
    }
    else if (count == 0 || WSAGetLastError() == WSAETIMEDOUT)
    {
        count = -1;
    }
    else
    {
        throwIOException(env, "recv", WSAGetLastError());
    }
    return count;
}

//-------------------------------------------------------------------------
/**
 * Sends all len bytes of b from off, a buffer full at a time.
 *
 * @return   the count sent.
 */
JNIEXPORT jint JNICALL
Java_com_sonyericsson_ircomm_InfraredOutputStream_writeImpl(JNIEnv *env, jobject stream,
                                                            jbyteArray b, jint off, jint len)
{
    char buffer[BUFFER_SIZE];
    SOCKET s = getSocketID(env, stream);
    jint sent = 0;

    while (sent < len)
    {
        int size = len - sent < BUFFER_SIZE ? len - sent : BUFFER_SIZE;
        (*env)->GetByteArrayRegion(env, b, off + sent, size, (jbyte *) buffer);
        if ((*env)->ExceptionCheck(env))
        {
            break;
        }
        int count = send(s, buffer, size, 0);
        if (count == SOCKET_ERROR)
        {
            throwIOException(env, "send", WSAGetLastError());
            break;
        }
        sent += count;
    }
    return sent;
}

//-------------------------------------------------------------------------
/**
 * Nothing to flush: send() has already handed the bytes to the IrDA stack, which keeps no
 * buffer of ours to push.
 */
JNIEXPORT jint JNICALL
Java_com_sonyericsson_ircomm_InfraredOutputStream_flushImpl(JNIEnv *env, jobject stream)
{
    return 0;
}
