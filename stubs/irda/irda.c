/*
 * Stand-in for the Windows IrDA stack and the IrDA devices in range, so that irdacomm runs on
 * Linux. The devices in range are the Unix-domain sockets in the folder that the environment
 * variable IRDA_DEVICES names, each named "<device id in 8 hex digits>-<device name>", such as
 * "0000c0de-Phone". An AF_IRDA socket is a Unix-domain stream socket; other calls go to Linux.
 */
#define IRDA_STUB_IMPL
#include <winsock2.h>
#include <af_irda.h>

#include <dirent.h>
#include <errno.h>
#include <stddef.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/time.h>
#include <sys/un.h>

//-------------------------------------------------------------------------
/**
 * Linux sockets need no start-up.
 */
int WSAStartup(WORD version, WSADATA *data)
{
    data->wVersion = version;
    return 0;
}

//-------------------------------------------------------------------------
/**
 * Error of the last socket call. A receive timeout reads as WSAETIMEDOUT, as on Windows.
 */
int WSAGetLastError(void)
{
    return (errno == EAGAIN || errno == EWOULDBLOCK) ? WSAETIMEDOUT : errno;
}

//-------------------------------------------------------------------------
/**
 * Closes a socket.
 */
int closesocket(SOCKET s)
{
    return close(s);
}

//-------------------------------------------------------------------------
/**
 * Makes an AF_IRDA socket a Unix-domain socket.
 */
SOCKET irda_socket(int af, int type, int protocol)
{
    if (af == AF_IRDA)
    {
        return socket(AF_UNIX, type, 0);
    }
    return socket(af, type, protocol);
}

//-------------------------------------------------------------------------
/**
 * Tells whether a folder entry is named as a device: 8 hex digits, '-', a name.
 */
static int isDevice(const struct dirent *entry)
{
    return strspn(entry->d_name, "0123456789abcdefABCDEF") == 8 &&
           entry->d_name[8] == '-' && entry->d_name[9] != '\0';
}

//-------------------------------------------------------------------------
/**
 * Lists the devices in range in name order. The caller frees each entry and the list.
 *
 * @return   the number of devices; none without IRDA_DEVICES or its folder.
 */
static int scanDevices(struct dirent ***entries)
{
    const char *folder = getenv("IRDA_DEVICES");
    *entries = NULL;
    int count = folder == NULL ? -1 : scandir(folder, entries, isDevice, alphasort);
    return count < 0 ? 0 : count;
}

//-------------------------------------------------------------------------
/**
 * IRLMP_ENUMDEVICES fills a DEVICELIST with as many devices in range as it has room for.
 */
int irda_getsockopt(SOCKET s, int level, int optname, char *optval, int *optlen)
{
    if (level != SOL_IRLMP || optname != IRLMP_ENUMDEVICES)
    {
        socklen_t len = *optlen;
        int result = getsockopt(s, level, optname, optval, &len);
        *optlen = len;
        return result;
    }

    DEVICELIST *list = (DEVICELIST *) optval;
    int room = (*optlen - (int) offsetof(DEVICELIST, Device)) / (int) sizeof(IRDA_DEVICE_INFO);
    struct dirent **entries;
    int count = scanDevices(&entries);
    list->numDevice = 0;
    for (int i = 0; i < count; i++)
    {
        if ((int) list->numDevice < room)
        {
            IRDA_DEVICE_INFO *info = &list->Device[list->numDevice++];
            uint32_t id = strtoul(entries[i]->d_name, NULL, 16);
            memset(info, 0, sizeof *info);
            memcpy(info->irdaDeviceID, &id, sizeof info->irdaDeviceID);
            // As in the real structure, a name of 22 characters has no terminating NUL.
            memcpy(info->irdaDeviceName, entries[i]->d_name + 9,
                   strnlen(entries[i]->d_name + 9, sizeof info->irdaDeviceName));
        }
        free(entries[i]);
    }
    free(entries);
    return 0;
}

//-------------------------------------------------------------------------
/**
 * Connecting by device id connects to that device's socket. Each device socket is its IrCOMM
 * service, so the service name is not looked at.
 */
int irda_connect(SOCKET s, const struct sockaddr *name, int namelen)
{
    if (name->sa_family != AF_IRDA)
    {
        return connect(s, name, namelen);
    }

    uint32_t id;
    char prefix[10];
    memcpy(&id, ((const SOCKADDR_IRDA *) name)->irdaDeviceID, sizeof id);
    snprintf(prefix, sizeof prefix, "%08x-", id);

    struct sockaddr_un addr = { .sun_family = AF_UNIX };
    struct dirent **entries;
    int count = scanDevices(&entries);
    int found = 0;
    for (int i = 0; i < count; i++)
    {
        if (!found && strncasecmp(entries[i]->d_name, prefix, 9) == 0)
        {
            snprintf(addr.sun_path, sizeof addr.sun_path, "%s/%s",
                     getenv("IRDA_DEVICES"), entries[i]->d_name);
            found = 1;
        }
        free(entries[i]);
    }
    free(entries);
    if (!found)
    {
        errno = EHOSTUNREACH;
        return SOCKET_ERROR;
    }
    return connect(s, (struct sockaddr *) &addr, sizeof addr);
}

//-------------------------------------------------------------------------
/**
 * SO_RCVTIMEO takes milliseconds, as on Windows, where Linux takes a timeval.
 */
int irda_setsockopt(SOCKET s, int level, int optname, const char *optval, int optlen)
{
    if (level == SOL_SOCKET && optname == SO_RCVTIMEO)
    {
        DWORD ms = *(const DWORD *) optval;
        struct timeval tv = { ms / 1000, (ms % 1000) * 1000 };
        return setsockopt(s, level, optname, &tv, sizeof tv);
    }
    return setsockopt(s, level, optname, optval, optlen);
}
