/*
 * Stand-in for the app maker's libconfigKeystore.so, which can't be had here: the real library hands
 * com.welnedor.common.ConfigKeystore the AES key and IV for the server's encrypted "data" fields.
 * This one holds the stand-ins' own key (not the maker's): it reads "key=" and "iv=" lines from the
 * file that the system property configKeystore.file names, by default stubs/appserver/keystore.txt
 * relative to the working directory (the project folder under Maven). The app service stand-in
 * (stubs/appserver) reads the same file. A missing file or line gives null, so each caller takes
 * its own error path (nothing is decrypted).
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define DEFAULT_FILE "stubs/appserver/keystore.txt"

/* The value of System.getProperty(name), copied into buf; 0 when unset. */
static int system_property(JNIEnv *env, const char *name, char *buf, size_t size)
{
    jclass system = (*env)->FindClass(env, "java/lang/System");
    if (system == NULL) {
        (*env)->ExceptionClear(env);
        return 0;
    }
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty",
                                              "(Ljava/lang/String;)Ljava/lang/String;");
    if (get == NULL) {
        (*env)->ExceptionClear(env);
        return 0;
    }
    jstring key = (*env)->NewStringUTF(env, name);
    jstring value = (jstring) (*env)->CallStaticObjectMethod(env, system, get, key);
    if ((*env)->ExceptionCheck(env) || value == NULL) {
        (*env)->ExceptionClear(env);
        return 0;
    }
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    int found = chars != NULL && strlen(chars) < size;
    if (found) {
        strcpy(buf, chars);
    }
    if (chars != NULL) {
        (*env)->ReleaseStringUTFChars(env, value, chars);
    }
    return found;
}

/* The value of the "<name>=" line of the key file, or NULL. */
static jstring read_entry(JNIEnv *env, const char *name)
{
    char path[4096];
    if (!system_property(env, "configKeystore.file", path, sizeof path)) {
        strcpy(path, DEFAULT_FILE);
    }
    FILE *file = fopen(path, "r");
    if (file == NULL) {
        return NULL;
    }
    char line[1024];
    size_t length = strlen(name);
    jstring result = NULL;
    while (fgets(line, sizeof line, file) != NULL) {
        line[strcspn(line, "\r\n")] = '\0';
        if (strncmp(line, name, length) == 0 && line[length] == '=') {
            result = (*env)->NewStringUTF(env, line + length + 1);
            break;
        }
    }
    fclose(file);
    return result;
}

JNIEXPORT jstring JNICALL
Java_com_welnedor_common_ConfigKeystore_getAESKey(JNIEnv *env, jobject self)
{
    (void) self;
    return read_entry(env, "key");
}

JNIEXPORT jstring JNICALL
Java_com_welnedor_common_ConfigKeystore_getAESIv(JNIEnv *env, jobject self)
{
    (void) self;
    return read_entry(env, "iv");
}
