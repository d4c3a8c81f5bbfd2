/*
 * Stand-in for the native game library libgame.so. The real one is the engine with the game's
 * Lua scripts; this one implements only the JNI response methods that the Java managers call
 * back into, and keeps each call with its arguments: one line a call, appended to the file that
 * the environment variable LIBGAME_CALLS names, or printed to stdout when it is not set.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>

static void record(const char *format, ...)
{
    const char *path = getenv("LIBGAME_CALLS");
    FILE *out = path ? fopen(path, "a") : stdout;
    va_list args;

    if (out == NULL)
        return;
    va_start(args, format);
    vfprintf(out, format, args);
    va_end(args);
    fputc('\n', out);
    if (out == stdout)
        fflush(out);
    else
        fclose(out);
}

JNIEXPORT jint JNICALL Java_com_braretia_android_manager_VersionManager_version_1check_1response(
    JNIEnv *env, jclass cls, jint response, jint code, jstring infor)
{
    const char *text = infor ? (*env)->GetStringUTFChars(env, infor, NULL) : NULL;

    record("VersionManager.version_check_response(%d, %d, %s)", response, code, text ? text : "null");
    if (text)
        (*env)->ReleaseStringUTFChars(env, infor, text);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_braretia_android_manager_AppManager_check_1response(
    JNIEnv *env, jclass cls, jint ret, jlong size)
{
    record("AppManager.check_response(%d, %lld)", ret, (long long)size);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_braretia_android_manager_AppManager_download_1response(
    JNIEnv *env, jclass cls, jint ret)
{
    record("AppManager.download_response(%d)", ret);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_braretia_android_manager_DataManager_check_1response(
    JNIEnv *env, jclass cls, jint ret, jlong size)
{
    record("DataManager.check_response(%d, %lld)", ret, (long long)size);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_braretia_android_manager_DataManager_download_1response(
    JNIEnv *env, jclass cls, jint ret)
{
    record("DataManager.download_response(%d)", ret);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_braretia_android_manager_DataManager_delete_1directory_1response(
    JNIEnv *env, jclass cls, jint ret)
{
    record("DataManager.delete_directory_response(%d)", ret);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_braretia_android_manager_DataManager_unzip_1response(
    JNIEnv *env, jclass cls, jint ret, jint step, jlong size_in_zip, jlong unziped_size)
{
    record("DataManager.unzip_response(%d, %d, %lld, %lld)", ret, step, (long long)size_in_zip,
           (long long)unziped_size);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_braretia_android_manager_ServerConfigManager_get_1server_1config_1infor_1response(
    JNIEnv *env, jclass cls, jint response, jlong size)
{
    record("ServerConfigManager.get_server_config_infor_response(%d, %lld)", response, (long long)size);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_braretia_android_manager_ServerConfigManager_download_1server_1config_1response(
    JNIEnv *env, jclass cls, jint response)
{
    record("ServerConfigManager.download_server_config_response(%d)", response);
    return 0;
}
