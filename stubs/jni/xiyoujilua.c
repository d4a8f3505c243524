/*
 * Stand-in for the game engine's native library (libxiyoujilua). The engine is not rebuilt: each
 * native method of the game activity logs what reaches it through android.util.Log, tag "engine".
 */
#include <jni.h>
#include <stdio.h>

static void engine_log(JNIEnv *env, const char *text)
{
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	jstring tag = (*env)->NewStringUTF(env, "engine");
	jstring msg = (*env)->NewStringUTF(env, text);
	(*env)->CallStaticIntMethod(env, log, info, tag, msg);
}

JNIEXPORT void JNICALL Java_com_seltezo_jingubang_p360_xiyoujilua_onThirdPartyEvent(JNIEnv *env, jobject self, jint event, jint code)
{
	char text[64];
	snprintf(text, sizeof text, "onThirdPartyEvent(%d, %d)", event, code);
	engine_log(env, text);
}

JNIEXPORT void JNICALL Java_com_seltezo_jingubang_p360_xiyoujilua_onVoiceRecognitionEvent(JNIEnv *env, jobject self, jint type, jstring hyp)
{
	char text[512];
	const char *chars = hyp ? (*env)->GetStringUTFChars(env, hyp, NULL) : NULL;
	snprintf(text, sizeof text, "onVoiceRecognitionEvent(%d, %s)", type, chars ? chars : "null");
	if (chars) (*env)->ReleaseStringUTFChars(env, hyp, chars);
	engine_log(env, text);
}

JNIEXPORT void JNICALL Java_com_seltezo_jingubang_p360_xiyoujilua_onVideoFinishedNative(JNIEnv *env, jobject self)
{
	engine_log(env, "onVideoFinishedNative()");
}
