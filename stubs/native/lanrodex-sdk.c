/*
 * Stand-in for the voice SDK's native core (liblanrodex-sdk.so), which this project can't have.
 * It holds only the native methods of com.lanrodex.sdk.jni.androidsdkJNI that the Java layer
 * calls: it creates the native peers of the five services, keeps the services that
 * JavaServices.Initialize hands over, and keeps the voice-processing values it is given.
 * Dynamic voice-processing switching reports on, as the core's default.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>

#define FN(name) JNICALL Java_com_lanrodex_sdk_jni_androidsdkJNI_##name

typedef struct {
    jobject self;
    jboolean own;
} peer;

static jobject services[5];
static jint platform_aec_enabled;
static jint lanrodex_aec_enabled;
static jint dynamic_switching_enabled = 1;

static jlong new_peer(void) {
    return (jlong) (intptr_t) calloc(1, sizeof(peer));
}

static void connect_peer(JNIEnv *env, jobject obj, jlong cptr, jboolean own) {
    peer *p = (peer *) (intptr_t) cptr;
    if (p->self) (*env)->DeleteWeakGlobalRef(env, p->self);
    p->self = (*env)->NewWeakGlobalRef(env, obj);
    p->own = own;
}

static void own_peer(jlong cptr, jboolean own) {
    ((peer *) (intptr_t) cptr)->own = own;
}

static void delete_peer(JNIEnv *env, jlong cptr) {
    peer *p = (peer *) (intptr_t) cptr;
    if (p->self) (*env)->DeleteWeakGlobalRef(env, p->self);
    free(p);
}

#define PEER(T) \
    JNIEXPORT jlong FN(new_1##T)(JNIEnv *env, jclass c) { return new_peer(); } \
    JNIEXPORT void FN(T##_1director_1connect)(JNIEnv *env, jclass c, jobject obj, jlong cptr, jboolean weak, jboolean own) { connect_peer(env, obj, cptr, own); } \
    JNIEXPORT void FN(T##_1change_1ownership)(JNIEnv *env, jclass c, jobject obj, jlong cptr, jboolean own) { own_peer(cptr, own); } \
    JNIEXPORT void FN(delete_1##T)(JNIEnv *env, jclass c, jlong cptr) { delete_peer(env, cptr); }

PEER(INetwork)
PEER(IHttpUrl)
PEER(ICryptoFunctions)
PEER(HttpRequestProcessorBase)
PEER(IJniServices)

JNIEXPORT void FN(swig_1module_1init)(JNIEnv *env, jclass c) {
}

JNIEXPORT void FN(JavaServices_1Initialize)(JNIEnv *env, jclass c,
        jlong p1, jobject http, jlong p2, jobject crypto, jlong p3, jobject url,
        jlong p4, jobject network, jlong p5, jobject jni, jintArray out) {
    jobject given[5] = {http, crypto, url, network, jni};
    jint zero = 0;
    for (int i = 0; i < 5; i++) {
        if (services[i]) (*env)->DeleteGlobalRef(env, services[i]);
        services[i] = given[i] ? (*env)->NewGlobalRef(env, given[i]) : NULL;
    }
    (*env)->SetIntArrayRegion(env, out, 0, 1, &zero);
}

JNIEXPORT void FN(INetwork_1onPacketReceivedSwigExplicitINetwork)(JNIEnv *env, jclass c,
        jlong cptr, jobject self, jint sock, jbyteArray packet, jint size) {
}

JNIEXPORT jint FN(vx_1set_1platform_1aec_1enabled)(JNIEnv *env, jclass c, jint value) {
    platform_aec_enabled = value;
    return 0;
}

JNIEXPORT jint FN(vx_1set_1lanrodex_1aec_1enabled)(JNIEnv *env, jclass c, jint value) {
    lanrodex_aec_enabled = value;
    return 0;
}

JNIEXPORT jint FN(vx_1get_1dynamic_1voice_1processing_1switching_1enabled)(JNIEnv *env, jclass c, jintArray code) {
    (*env)->SetIntArrayRegion(env, code, 0, 1, &dynamic_switching_enabled);
    return 0;
}

JNIEXPORT void FN(report_1absent_1initialization)(JNIEnv *env, jclass c) {
    fprintf(stderr, "lanrodex-sdk: the Java services were not initialized\n");
}
