/*
 * Stand-in for the app maker's libconfigKeystore.so, which can't be had here: the real library hands
 * com.welnedor.common.ConfigKeystore the AES key and IV for the server's encrypted "data" fields.
 * This one holds no key: both methods return null, so each caller takes its own error path
 * (nothing is decrypted).
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_welnedor_common_ConfigKeystore_getAESKey(JNIEnv *env, jobject self)
{
    (void) env;
    (void) self;
    return NULL;
}

JNIEXPORT jstring JNICALL
Java_com_welnedor_common_ConfigKeystore_getAESIv(JNIEnv *env, jobject self)
{
    (void) env;
    (void) self;
    return NULL;
}
