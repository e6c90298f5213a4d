/*
 * Stand-in for libffmpeg-android.so, the native ffmpeg that com.welnedor.ffmpeg.FFmpegHelper loads
 * with System.loadLibrary("ffmpeg-android"). The real library can't be had here. This one only
 * loads: the engines (BaseEngine and its subclasses) run their ffmpeg argument lists through the
 * Java stand-in ffmpeg.FFmpegNative (stubs/ffmpeg), which hands them to the ffmpeg program.
 */
#include <jni.h>

JNIEXPORT jint JNICALL
JNI_OnLoad(JavaVM *vm, void *reserved)
{
    (void) vm;
    (void) reserved;
    return JNI_VERSION_1_6;
}
