/*
 * Stand-in for liba7105, the native key library of com.valmelor.global.gamesdk.internal.XX. The
 * real library holds its maker's keys, which can't be had here, so this one returns keys of its
 * own: a 16-byte AES key and IV and an 8-byte DES key and IV. Text encrypted with the real keys
 * will not decrypt with these.
 */
#include <jni.h>

static const char AES_KEY[16] = "a7105-stand-in-k";
static const char AES_IV[16] = "a7105-stand-in-v";
static const char DES_KEY[8] = "a7105-dk";
static const char DES_IV[8] = "a7105-iv";

static jbyteArray to_byte_array(JNIEnv *env, const char *bytes, jsize length) {
    jbyteArray array = (*env)->NewByteArray(env, length);
    if (array != NULL) {
        (*env)->SetByteArrayRegion(env, array, 0, length, (const jbyte *) bytes);
    }
    return array;
}

JNIEXPORT jbyteArray JNICALL
Java_com_valmelor_global_gamesdk_internal_XX_getAesCipherKey(JNIEnv *env, jclass clazz) {
    return to_byte_array(env, AES_KEY, sizeof(AES_KEY));
}

JNIEXPORT jbyteArray JNICALL
Java_com_valmelor_global_gamesdk_internal_XX_getAesCipherIv(JNIEnv *env, jclass clazz) {
    return to_byte_array(env, AES_IV, sizeof(AES_IV));
}

JNIEXPORT jbyteArray JNICALL
Java_com_valmelor_global_gamesdk_internal_XX_getDesCipherKey(JNIEnv *env, jclass clazz) {
    return to_byte_array(env, DES_KEY, sizeof(DES_KEY));
}

JNIEXPORT jbyteArray JNICALL
Java_com_valmelor_global_gamesdk_internal_XX_getDesCipherIv(JNIEnv *env, jclass clazz) {
    return to_byte_array(env, DES_IV, sizeof(DES_IV));
}
