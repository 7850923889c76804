/*
 * The app's own JNI library, loaded by com.teldetec.Util.P2PUtil when that class loads.
 * getSocketType decides the socket type for a requested type: the type asked for is the one used.
 */
#include <jni.h>

JNIEXPORT jint JNICALL
Java_com_teldetec_Util_P2PUtil_getSocketType(JNIEnv *env, jclass clazz, jint type)
{
    return type;
}
