/*
 * Stand-in for the pay platform's native library "dkunique" (outside code that can't be had).
 * Its one member the code implies, DKStringUtil.getFormatString(), hands back the keys of the
 * statistics and push services, split on ';'. This stand-in holds placeholder keys in the code's
 * own placeholder style (YOUR_..._KEY); it decodes nothing.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_bridetra_platform_single_util_DKStringUtil_getFormatString(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, "YOUR_STAT_APP_KEY;YOUR_PUSH_API_KEY");
}
