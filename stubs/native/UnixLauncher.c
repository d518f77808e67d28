/*
 * libUnixLauncher.so - a stand-in for the native Unix preloader of the viewing engine.
 *
 * com.melsanor.jvueserver.util.UnixPreloader loads this library ("UnixLauncher") and calls its
 * one native method, init(). The real preloader belonged to the native viewing engine, which
 * cannot be had; with no engine there is nothing to preload, so init() does nothing.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_melsanor_jvueserver_util_UnixPreloader_init(JNIEnv *env, jobject self)
{
}
