/*
 * Stand-in for libntl, the JNI side of com.galnelix.qdrd.PlkNtl, whose network transfer stack
 * (NTL) talks to scanners on the LAN and is not served. It keeps what ntlCreate is given; the
 * calls that only set up or announce this device succeed and touch no network; the calls that
 * need a remote device return -1, as none answers here.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

struct ntl {
	jobject thiz;
	jshort multicast_port;
	jshort work_port;
};

JNIEXPORT jlong JNICALL Java_com_galnelix_qdrd_PlkNtl_ntlCreate(JNIEnv *env, jclass cls, jobject thiz, jshort multicast_port, jshort work_port)
{
	struct ntl *ntl = malloc(sizeof *ntl);
	if (ntl == NULL)
		return 0;
	ntl->thiz = (*env)->NewGlobalRef(env, thiz);
	ntl->multicast_port = multicast_port;
	ntl->work_port = work_port;
	return (jlong) (intptr_t) ntl;
}

JNIEXPORT jint JNICALL Java_com_galnelix_qdrd_PlkNtl_ntlClose(JNIEnv *env, jclass cls, jlong handle)
{
	struct ntl *ntl = (struct ntl *) (intptr_t) handle;
	(*env)->DeleteGlobalRef(env, ntl->thiz);
	free(ntl);
	return 0;
}

#define SUCCEED(name) \
	JNIEXPORT jint JNICALL Java_com_galnelix_qdrd_PlkNtl_##name(JNIEnv *env, jclass cls, jlong handle) { return 0; }

SUCCEED(ntlEnumLocalNetwork)
SUCCEED(ntlSendInvitation)
SUCCEED(ntlStopServer)
SUCCEED(ntlSearchDevice)

JNIEXPORT jint JNICALL Java_com_galnelix_qdrd_PlkNtl_ntlEnumConnectedDeviceId(JNIEnv *env, jclass cls, jlong handle)
{
	return 0;	/* no device is connected */
}

JNIEXPORT jint JNICALL Java_com_galnelix_qdrd_PlkNtl_ntlRunServer(JNIEnv *env, jclass cls, jlong handle, jstring token, jstring name, jstring ip)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_galnelix_qdrd_PlkNtl_ntlUpdateServiceName(JNIEnv *env, jclass cls, jlong handle, jstring name)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_galnelix_qdrd_PlkNtl_ntlConnect(JNIEnv *env, jclass cls, jlong handle, jstring ip)
{
	return -1;
}

JNIEXPORT jint JNICALL Java_com_galnelix_qdrd_PlkNtl_ntlDisConnect(JNIEnv *env, jclass cls, jlong handle, jstring ip)
{
	return -1;
}

JNIEXPORT jint JNICALL Java_com_galnelix_qdrd_PlkNtl_ntlCertifyDevice(JNIEnv *env, jclass cls, jlong handle, jstring id, jstring code, jstring password)
{
	return -1;
}

JNIEXPORT jint JNICALL Java_com_galnelix_qdrd_PlkNtl_ntlLogin(JNIEnv *env, jclass cls, jlong handle, jstring mac, jstring password)
{
	return -1;
}

JNIEXPORT jint JNICALL Java_com_galnelix_qdrd_PlkNtl_ntlSendFile(JNIEnv *env, jclass cls, jlong handle, jstring id, jstring file)
{
	return -1;
}
