/*
 * Stand-in for the Go library that gomobile builds into libgojni.so, written in plain C.
 * A VPN session speaks plain TCP to any listener in place of the real server's WebSocket
 * protocol and login, so username, password, allowSendLog, authOption and host are not used.
 */
#include <jni.h>
#include <netdb.h>
#include <arpa/inet.h>
#include <errno.h>
#include <poll.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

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
	int n;
	if (p && sscanf(p + 1, "%d", &n) == 1 && n >= 0 && n <= 32) {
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

typedef struct {
	jobject handler;
	long state;
	int conn, dev;
	long up, down;
	pthread_t pump;
	char host[256], port[8], local[64], remote[64], routes[4096];
} Session;

static Session *sessions[4096];
static int count;

#define SESSION Session *s = sessions[(*env)->GetIntField(env, self, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "refnum", "I"))]

static void event(JNIEnv *env, Session *s, char *name, int n, ...) {
	char sig[64] = "(";
	jvalue v[3];
	va_list a;
	va_start(a, n);
	for (int i = 0; i < n; i++, strcat(sig, "Ljava/lang/String;"))
		v[i].l = (*env)->NewStringUTF(env, va_arg(a, char *));
	va_end(a);
	strcat(sig, ")V");
	if (s->handler)
		(*env)->CallVoidMethodA(env, s->handler, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, s->handler), name, sig), v);
}

static int dial(JNIEnv *env, Session *s) {
	struct addrinfo hints = {.ai_socktype = SOCK_STREAM}, *r;
	struct sockaddr_storage a;
	socklen_t l = sizeof a;
	int e = getaddrinfo(s->host, s->port, &hints, &r), c = e ? -1 : socket(r->ai_family, SOCK_STREAM, 0);
	if (e || connect(c, r->ai_addr, r->ai_addrlen)) {
		s->state = 2;
		event(env, s, "onErrorEvent", 2, "connect", e ? gai_strerror(e) : strerror(errno));
		close(c);
		c = -1;
	} else {
		getsockname(c, (struct sockaddr *)&a, &l);
		getnameinfo((struct sockaddr *)&a, l, s->local, 64, 0, 0, NI_NUMERICHOST);
		getpeername(c, (struct sockaddr *)&a, &l);
		getnameinfo((struct sockaddr *)&a, l, s->remote, 64, 0, 0, NI_NUMERICHOST);
	}
	if (!e)
		freeaddrinfo(r);
	return c;
}

static void move(int from, int to, long *bytes) {
	char b[16384];
	long n = read(from, b, sizeof b);
	if (n > 0)
		*bytes += n, send(to, b, n, MSG_NOSIGNAL);
	else
		poll(0, 0, 100);
}

static void *pump(void *p) {
	for (Session *s = p; s->state == 1;) {
		struct pollfd f[2] = {{s->dev, POLLIN}, {s->conn, POLLIN}};
		poll(f, 2, 100);
		if (f[0].revents) move(f[0].fd, f[1].fd, &s->up);
		if (f[1].revents) move(f[1].fd, f[0].fd, &s->down);
	}
	return 0;
}

FN(jint, PoleVPN, _1_1NewPoleVPN) {
	(sessions[count] = calloc(1, sizeof(Session)))->conn = -1;
	return count++;
}

FN(jobject, Telvavik, newPoleVPN) {
	jclass c = (*env)->FindClass(env, "telvavik/PoleVPN");
	return (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "(I)V"), Java_telvavik_PoleVPN__1_1NewPoleVPN(env, c));
}

FN(void, PoleVPN, setEventHandler, jobject h) {
	SESSION;
	s->handler = (*env)->NewGlobalRef(env, h);
}

FN(void, PoleVPN, start, jstring url, jstring user, jstring password, jstring routes, jboolean log, jstring auth, jstring host) {
	SESSION;
	char u[512], scheme[8] = "";
	cp(env, routes, s->routes, sizeof s->routes);
	s->state = 3;
	if (sscanf(cp(env, url, u, sizeof u), "%7[^:]://%255[^:/]:%7[0-9]", scheme, s->host, s->port) < 3)
		strcpy(s->port, strcmp(scheme, "wss") ? "80" : "443");
	if ((s->conn = dial(env, s)) >= 0) {
		s->state = 1;
		event(env, s, "onStartedEvent", 0);
		event(env, s, "onAllocEvent", 3, s->local, s->remote, s->routes);
	}
}

#define GET(type, name, value) FN(type, PoleVPN, name) { SESSION; return value; }
GET(jstring, getLocalIP, (*env)->NewStringUTF(env, s->local))
GET(jstring, getRemoteIP, (*env)->NewStringUTF(env, s->remote))
GET(jstring, getRoutes, (*env)->NewStringUTF(env, s->routes))
GET(jlong, getState, s->state)
GET(jlong, getUpBytes, s->up)
GET(jlong, getDownBytes, s->down)

FN(void, PoleVPN, attach, jlong fd) {
	SESSION;
	s->dev = fd;
	pthread_create(&s->pump, 0, pump, s);
}

FN(void, PoleVPN, attachIos, jlong fd) {
	Java_telvavik_PoleVPN_attach(env, self, fd);
}

FN(void, PoleVPN, closeConnect, jboolean force) {
	SESSION;
	shutdown(s->conn, force ? SHUT_RDWR : SHUT_WR);
	event(env, s, "onReconnectingEvent", 0);
	int c = dial(env, s);
	if (c >= 0) {
		dup2(c, s->conn);
		close(c);
		event(env, s, "onReconnectedEvent", 0);
	}
}

FN(void, PoleVPN, stop) {
	SESSION;
	s->state = 4;
	shutdown(s->conn, SHUT_RDWR);
	if (s->pump)
		pthread_join(s->pump, 0);
	close(s->conn);
	s->conn = -1;
	s->pump = 0;
	s->state = 2;
	event(env, s, "onStoppedEvent", 0);
}
