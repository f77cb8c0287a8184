/* native-lib: answers FentavexApplication.fetchProdApiKey() with the API key given to the build
 * (-Dapi.key=...; its default is a placeholder). */
#include <jni.h>

#ifndef API_KEY
#define API_KEY "YOUR_PROD_API_KEY"
#endif

JNIEXPORT jstring JNICALL
Java_com_fentavex_FentavexApplication_fetchProdApiKey(JNIEnv *env, jobject thiz) {
    (void) thiz;
    return (*env)->NewStringUTF(env, API_KEY);
}
