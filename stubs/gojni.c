/*
 * Stand-in for the Go library that gomobile builds into libgojni.so, written in plain C.
 * Telvavik's helpers work as the real ones do.
 */
#include <jni.h>
#include <netdb.h>
#include <arpa/inet.h>
#include <stdio.h>
#include <string.h>

#define FN(type, cls, name, ...) JNIEXPORT type JNICALL Java_telvavik_##cls##_##name(JNIEnv *env, jobject self, ##__VA_ARGS__)

static char *cp(JNIEnv *env, jstring s, char *buf, size_t size) {
    const char *c = (*env)->GetStringUTFChars(env, s, 0);
    snprintf(buf, size, "%s", c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return buf;
}

FN(void, Telvavik, _1init) {}

FN(jstring, Telvavik, getSubNetMask, jstring ip) {
    char b[256], m[16] = "", *p = strchr(cp(env, ip, b, sizeof b), '/');
    int n, end = 0;
    if (p && sscanf(p + 1, "%d%n", &n, &end) == 1 && !p[1 + end] && n >= 0 && n <= 32) {
        unsigned mask = n ? ~0u << (32 - n) : 0;
        sprintf(m, "%u.%u.%u.%u", mask >> 24, mask >> 16 & 255, mask >> 8 & 255, mask & 255);
    }
    return (*env)->NewStringUTF(env, m);
}

FN(jstring, Telvavik, getRouteIpsFromDomain, jstring gw) {
    char b[256], o[4096] = "";
    struct addrinfo hints = {.ai_family = AF_INET, .ai_socktype = SOCK_STREAM}, *r, *a;
    if (!getaddrinfo(cp(env, gw, b, sizeof b), 0, &hints, &r)) {
        for (a = r; a && strlen(o) < sizeof o - 32; a = a->ai_next)
            sprintf(o + strlen(o), "%s%s/32", *o ? "," : "", inet_ntoa(((struct sockaddr_in *)a->ai_addr)->sin_addr));
        freeaddrinfo(r);
    }
    return (*env)->NewStringUTF(env, o);
}
