/*
 * Stand-in for the native game engine libfox, loaded by foxJniLib. It plays no game: it answers the
 * build-flavour queries from Java system properties, finds entries in the data archive, traces the
 * input it is given, paces the game thread and plays cues through AudioHelper as the engine does.
 *
 * System properties, read at each call so a test can switch them:
 *   fox.market (int, 0 = Google Play), fox.tegra3 (true), fox.lite (false), fox.exitBlock (0),
 *   fox.buildTarget (0), fox.tweetClearRings (0), fox.trace (false: true prints each call).
 */
#define _POSIX_C_SOURCE 200112L

#include <jni.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

static char sRootPath[4096];	// archive path from SetGamePath(255, ...), empty for none
static char sResPath[4096];		// resource folder from SetGamePath(0, ...)

static int sPadMode = 0;		// last mode marker: -2 pad, -3 touch
static int sPadData = -1;		// last pad bitmask (-1 = none yet)
static int sTP[4] = { -1, -1, -1, -1 };	// last touch slots (-1 = none yet)
static int sFrameTraced = 0;
static int sFrames = 0;			// frames drawn

/* Reads a system property as an int: "true" is 1, "false" 0, a number its value, unset def. */
static int propInt(JNIEnv *env, const char *key, int def){
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	jstring val = (jstring)(*env)->CallStaticObjectMethod(env, sys, get, (*env)->NewStringUTF(env, key));
	int ret = def;
	if(val != NULL){
		const char *s = (*env)->GetStringUTFChars(env, val, NULL);
		if(strcmp(s, "true") == 0){
			ret = 1;
		} else if(strcmp(s, "false") == 0){
			ret = 0;
		} else {
			ret = atoi(s);
		}
		(*env)->ReleaseStringUTFChars(env, val, s);
	}
	return ret;
}

/* With fox.trace=true prints "fox: " and the formatted line on Java's System.out (stdout), so a run
 * or a test in the same process reads what reached the engine. */
static void trace(JNIEnv *env, const char *fmt, ...){
	if(propInt(env, "fox.trace", 0) != 1){
		return;
	}
	char line[512] = "fox: ";
	va_list ap;
	va_start(ap, fmt);
	vsnprintf(line + 5, sizeof(line) - 5, fmt, ap);
	va_end(ap);
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jobject out = (*env)->GetStaticObjectField(env, sys, (*env)->GetStaticFieldID(env, sys, "out", "Ljava/io/PrintStream;"));
	jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

static uint32_t le(const unsigned char *p, int n){
	uint32_t v = 0;
	for(int i = n - 1; i >= 0; i--){
		v = (v << 8) | p[i];
	}
	return v;
}

/* Offset of the named entry's data in high 32 bits, its length in the low 32 bits; 0 if none. */
static jlong findEntry(const char *name){
	FILE *f = fopen(sRootPath, "rb");
	if(f == NULL){
		return 0;
	}
	jlong ret = 0;
	unsigned char *buf = NULL;
	unsigned char *cd = NULL;
	fseek(f, 0, SEEK_END);
	long size = ftell(f);
	// The End Of Central Directory record is 22 bytes, followed by a comment of up to 65535.
	long tail = size < 22 + 65535 ? size : 22 + 65535;
	buf = malloc(tail);
	fseek(f, size - tail, SEEK_SET);
	if(fread(buf, 1, tail, f) == (size_t)tail){
		long e = tail - 22;
		while(e >= 0 && le(buf + e, 4) != 0x06054b50){
			e--;
		}
		if(e >= 0){
			uint32_t count = le(buf + e + 10, 2);
			uint32_t cdSize = le(buf + e + 12, 4);
			uint32_t cdOffset = le(buf + e + 16, 4);
			size_t nameLen = strlen(name);
			cd = malloc(cdSize);
			fseek(f, cdOffset, SEEK_SET);
			if(fread(cd, 1, cdSize, f) == cdSize){
				uint32_t p = 0;
				for(uint32_t i = 0; i < count && p + 46 <= cdSize && le(cd + p, 4) == 0x02014b50; i++){
					uint32_t compSize = le(cd + p + 20, 4);
					uint32_t n = le(cd + p + 28, 2);
					uint32_t x = le(cd + p + 30, 2);
					uint32_t c = le(cd + p + 32, 2);
					uint32_t local = le(cd + p + 42, 4);
					if(n == nameLen && memcmp(cd + p + 46, name, n) == 0){
						unsigned char lh[30];
						fseek(f, local, SEEK_SET);
						if(fread(lh, 1, 30, f) == 30 && le(lh, 4) == 0x04034b50){
							uint32_t offset = local + 30 + le(lh + 26, 2) + le(lh + 28, 2);
							ret = ((jlong)offset << 32) | (jlong)compSize;
						}
						break;
					}
					p += 46 + n + x + c;
				}
			}
		}
	}
	free(cd);
	free(buf);
	fclose(f);
	return ret;
}

static void keepPath(JNIEnv *env, char *dst, jstring path){
	dst[0] = 0;
	if(path != NULL){
		const char *s = (*env)->GetStringUTFChars(env, path, NULL);
		snprintf(dst, 4096, "%s", s);
		(*env)->ReleaseStringUTFChars(env, path, s);
	}
}

/* Build flavour: each answer is a system property, traced as a number. */

static int flavour(JNIEnv *env, const char *name, const char *key, int def){
	int v = propInt(env, key, def);
	trace(env, "%s -> %d", name, v);
	return v;
}

JNIEXPORT jint JNICALL Java_com_fenrovio_fox_foxJniLib_GetBuildTarget(JNIEnv *env, jclass cls){
	return flavour(env, "GetBuildTarget", "fox.buildTarget", 0);
}

JNIEXPORT jint JNICALL Java_com_fenrovio_fox_foxJniLib_GetMarketTarget(JNIEnv *env, jclass cls){
	return flavour(env, "GetMarketTarget", "fox.market", 0);
}

JNIEXPORT jint JNICALL Java_com_fenrovio_fox_foxJniLib_GetTweetClearRings(JNIEnv *env, jclass cls){
	return flavour(env, "GetTweetClearRings", "fox.tweetClearRings", 0);
}

JNIEXPORT jint JNICALL Java_com_fenrovio_fox_foxJniLib_IsExitBlock(JNIEnv *env, jclass cls){
	return flavour(env, "IsExitBlock", "fox.exitBlock", 0);
}

JNIEXPORT jboolean JNICALL Java_com_fenrovio_fox_foxJniLib_IsTegra3Version(JNIEnv *env, jclass cls){
	return flavour(env, "IsTegra3Version", "fox.tegra3", 1) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_fenrovio_fox_foxJniLib_IsLiteVersion(JNIEnv *env, jclass cls){
	return flavour(env, "IsLiteVersion", "fox.lite", 0) ? JNI_TRUE : JNI_FALSE;
}

/* Data archive */

JNIEXPORT void JNICALL Java_com_fenrovio_fox_foxJniLib_SetGamePath(JNIEnv *env, jclass cls, jint typeId, jstring path){
	if(typeId == 255){
		keepPath(env, sRootPath, path);
		trace(env, "SetGamePath %d %s", typeId, path != NULL ? sRootPath : "null");
	} else if(typeId == 0){
		keepPath(env, sResPath, path);
		trace(env, "SetGamePath %d %s", typeId, path != NULL ? sResPath : "null");
	} else {
		trace(env, "SetGamePath %d", typeId);
	}
}

JNIEXPORT jlong JNICALL Java_com_fenrovio_fox_foxJniLib_coreGetLPKFileInfo(JNIEnv *env, jclass cls, jstring lpkName){
	const char *name = (*env)->GetStringUTFChars(env, lpkName, NULL);
	jlong r = sRootPath[0] ? findEntry(name) : 0;
	trace(env, "coreGetLPKFileInfo %s -> %u %u", name, (unsigned)(r >> 32), (unsigned)(r & 0xffffffff));
	(*env)->ReleaseStringUTFChars(env, lpkName, name);
	return r;
}

/* Frames */

JNIEXPORT void JNICALL Java_com_fenrovio_fox_foxJniLib_init(JNIEnv *env, jclass cls, jint w, jint h){
	trace(env, "init %d %d", w, h);
}

JNIEXPORT void JNICALL Java_com_fenrovio_fox_foxJniLib_FileProcess(JNIEnv *env, jclass cls){
	trace(env, "FileProcess");
}

JNIEXPORT jint JNICALL Java_com_fenrovio_fox_foxJniLib_GameProcess(JNIEnv *env, jclass cls){
	// Called every frame: traced once (the first call with tracing on), so a run's output stays
	// readable.
	if(!sFrameTraced && propInt(env, "fox.trace", 0) == 1){
		sFrameTraced = 1;
		trace(env, "GameProcess");
	}
	// About one frame, so the game thread does not spin.
	struct timespec ts = { 0, 16 * 1000 * 1000 };
	nanosleep(&ts, NULL);
	return 0;
}

JNIEXPORT void JNICALL Java_com_fenrovio_fox_foxJniLib_DrawEGLCreated(JNIEnv *env, jclass cls){
	trace(env, "DrawEGLCreated");
}

JNIEXPORT void JNICALL Java_com_fenrovio_fox_foxJniLib_DrawFrame(JNIEnv *env, jclass cls){
	// Called every frame: counted, and traced on the first and every 60th, so a run's output
	// stays readable.
	sFrames++;
	if(sFrames == 1 || sFrames % 60 == 0){
		trace(env, "DrawFrame %d", sFrames);
	}
}

JNIEXPORT void JNICALL Java_com_fenrovio_fox_foxJniLib_pauseEvent(JNIEnv *env, jclass cls){
	trace(env, "pauseEvent");
}

JNIEXPORT void JNICALL Java_com_fenrovio_fox_foxJniLib_resumeEvent(JNIEnv *env, jclass cls){
	trace(env, "resumeEvent");
}

JNIEXPORT void JNICALL Java_com_fenrovio_fox_foxJniLib_Release(JNIEnv *env, jclass cls){
	trace(env, "Release");
}

/* Sound */

JNIEXPORT void JNICALL Java_com_fenrovio_fox_foxJniLib_nativePlaySe(JNIEnv *env, jclass cls, jstring name){
	const char *s = (*env)->GetStringUTFChars(env, name, NULL);
	trace(env, "nativePlaySe %s", s);
	(*env)->ReleaseStringUTFChars(env, name, s);
	// AudioHelper.getInstance().PlaySound(name, 1.0f, -1). FindClass uses foxJniLib's class loader.
	jclass ah = (*env)->FindClass(env, "com/fenrovio/fox/AudioHelper");
	jmethodID getInstance = (*env)->GetStaticMethodID(env, ah, "getInstance", "()Lcom/fenrovio/fox/AudioHelper;");
	jobject helper = (*env)->CallStaticObjectMethod(env, ah, getInstance);
	jmethodID playSound = (*env)->GetMethodID(env, ah, "PlaySound", "(Ljava/lang/String;FI)I");
	(*env)->CallIntMethod(env, helper, playSound, name, (jfloat)1.0f, (jint)-1);
}

/* Input */

JNIEXPORT void JNICALL Java_com_fenrovio_fox_foxJniLib_SetPadData(JNIEnv *env, jclass cls, jint padData){
	// Called twice a frame: the mode marker (negative), then the bitmask. Each is kept apart and
	// traced only when it changed from its previous value, so a run's output stays readable.
	if(padData < 0){
		if(padData != sPadMode){
			sPadMode = padData;
			trace(env, "SetPadData %d", padData);
		}
	} else if(padData != sPadData){
		sPadData = padData;
		trace(env, "SetPadData %d", padData);
	}
}

JNIEXPORT void JNICALL Java_com_fenrovio_fox_foxJniLib_SetTPData(JNIEnv *env, jclass cls, jint tp0, jint tp1, jint tp2, jint tp3){
	// Called every frame: traced only when a slot changed, so a run's output stays readable.
	if(tp0 != sTP[0] || tp1 != sTP[1] || tp2 != sTP[2] || tp3 != sTP[3]){
		sTP[0] = tp0;
		sTP[1] = tp1;
		sTP[2] = tp2;
		sTP[3] = tp3;
		trace(env, "SetTPData %d %d %d %d", tp0, tp1, tp2, tp3);
	}
}

JNIEXPORT void JNICALL Java_com_fenrovio_fox_foxJniLib_SetSensorData(JNIEnv *env, jclass cls, jint sensorType, jfloat x, jfloat y, jfloat z){
	trace(env, "SetSensorData %d %.2f %.2f %.2f", sensorType, x, y, z);
}

JNIEXPORT void JNICALL Java_com_fenrovio_fox_foxJniLib_SetContinueFlag(JNIEnv *env, jclass cls, jint continueflag){
	trace(env, "SetContinueFlag %d", continueflag);
}

JNIEXPORT void JNICALL Java_com_fenrovio_fox_foxJniLib_SetLanguageId(JNIEnv *env, jclass cls, jint langId){
	trace(env, "SetLanguageId %d", langId);
}
