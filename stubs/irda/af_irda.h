/*
 * Stand-in for the Windows IrDA socket header, so that irdacomm builds on Linux. With
 * winsock2.h and irda.c it stands in for the Windows IrDA stack and the devices in range.
 */
#ifndef IRDA_STUB_AF_IRDA_H
#define IRDA_STUB_AF_IRDA_H

#include <winsock2.h>

#ifndef AF_IRDA
#define AF_IRDA 26
#endif
#define SOL_IRLMP          0x00FF
#define IRLMP_ENUMDEVICES  0x00000010

typedef struct
{
    u_char irdaDeviceID[4];
    char   irdaDeviceName[22];
    u_char irdaDeviceHints1;
    u_char irdaDeviceHints2;
    u_char irdaCharSet;
} IRDA_DEVICE_INFO;

typedef struct
{
    ULONG            numDevice;
    IRDA_DEVICE_INFO Device[1];
} DEVICELIST;

typedef struct
{
    u_short irdaAddressFamily;
    u_char  irdaDeviceID[4];
    char    irdaServiceName[25];
} SOCKADDR_IRDA;

#endif
