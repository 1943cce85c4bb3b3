/*
 * Stand-in for the Windows Winsock header, so that irdacomm builds on Linux. With af_irda.h and
 * irda.c it stands in for the Windows IrDA stack and the IrDA devices in range (see irda.c).
 */
#ifndef IRDA_STUB_WINSOCK2_H
#define IRDA_STUB_WINSOCK2_H

#include <sys/socket.h>
#include <unistd.h>

typedef int            SOCKET;
typedef unsigned char  u_char;
typedef unsigned short u_short;
typedef unsigned short WORD;
typedef unsigned int   DWORD;
typedef unsigned int   ULONG;

typedef struct
{
    WORD wVersion;
} WSADATA;

#define INVALID_SOCKET  (-1)
#define SOCKET_ERROR    (-1)
#define WSAETIMEDOUT    10060
#define MAKEWORD(low, high) ((WORD) (((low) & 0xff) | (((high) & 0xff) << 8)))

int WSAStartup(WORD version, WSADATA *data);
int WSAGetLastError(void);
int closesocket(SOCKET s);

SOCKET irda_socket(int af, int type, int protocol);
int irda_connect(SOCKET s, const struct sockaddr *name, int namelen);
int irda_getsockopt(SOCKET s, int level, int optname, char *optval, int *optlen);
int irda_setsockopt(SOCKET s, int level, int optname, const char *optval, int optlen);

// The calls that take IrDA arguments go through the stand-in; irda.c itself calls Linux's.
#ifndef IRDA_STUB_IMPL
#define socket(af, type, protocol)            irda_socket(af, type, protocol)
#define connect(s, name, namelen)             irda_connect(s, name, namelen)
#define getsockopt(s, level, opt, val, len)   irda_getsockopt(s, level, opt, val, len)
#define setsockopt(s, level, opt, val, len)   irda_setsockopt(s, level, opt, val, len)
#endif

#endif
