/*
 * Stand-in for the native library "streamer" behind com.quatatec.screensync.StreamerLibrary: a
 * plain C version of only the natives the code calls. NV12Rotate and RgbaToI420 convert pixels for
 * real; the soft H.264 and AAC encoders pass their input through unchanged; castStart/castStop
 * record whether an RTSP client is playing, which rtspClientIsConnecting reports.
 */
#include <jni.h>

static volatile int castPlaying = 0;

/*
 * NV12 frame of width x height in, NV12 rotated by a quarter turn out (height x width). The caller
 * passes the camera id in the first argument: the front camera (1) turns 270 degrees clockwise,
 * any other 90 degrees clockwise.
 */
JNIEXPORT jint JNICALL Java_com_quatatec_screensync_StreamerLibrary_NV12Rotate(JNIEnv *env, jclass cls,
        jint rotation, jbyteArray input, jbyteArray output, jint width, jint height) {
    jbyte *src = (*env)->GetByteArrayElements(env, input, NULL);
    jbyte *dst = (*env)->GetByteArrayElements(env, output, NULL);
    int ccw = rotation == 1;
    int x, y;
    /* Luma: the destination is height wide. */
    for (y = 0; y < height; y++) {
        for (x = 0; x < width; x++) {
            int dx = ccw ? y : height - 1 - y;
            int dy = ccw ? width - 1 - x : x;
            dst[dy * height + dx] = src[y * width + x];
        }
    }
    /* Chroma: interleaved UV pairs on a half-size grid, each pair moved as one. */
    jbyte *suv = src + width * height, *duv = dst + width * height;
    int cw = width / 2, ch = height / 2;
    for (y = 0; y < ch; y++) {
        for (x = 0; x < cw; x++) {
            int dx = ccw ? y : ch - 1 - y;
            int dy = ccw ? cw - 1 - x : x;
            duv[(dy * ch + dx) * 2] = suv[(y * cw + x) * 2];
            duv[(dy * ch + dx) * 2 + 1] = suv[(y * cw + x) * 2 + 1];
        }
    }
    (*env)->ReleaseByteArrayElements(env, input, src, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, output, dst, 0);
    return 0;
}

/*
 * Packed RGBA (R, G, B, A bytes) of width x height in, I420 (Y plane, then U and V at half size)
 * out, BT.601 limited range, chroma from the mean of each 2x2 block. The caller puts a colour
 * format code in the rotation argument, so no rotation is done.
 */
JNIEXPORT jint JNICALL Java_com_quatatec_screensync_StreamerLibrary_RgbaToI420(JNIEnv *env, jclass cls,
        jint rotation, jbyteArray input, jbyteArray output, jint width, jint height) {
    unsigned char *src = (unsigned char *) (*env)->GetByteArrayElements(env, input, NULL);
    unsigned char *dst = (unsigned char *) (*env)->GetByteArrayElements(env, output, NULL);
    unsigned char *u = dst + width * height, *v = u + (width / 2) * (height / 2);
    int x, y;
    for (y = 0; y < height; y++) {
        for (x = 0; x < width; x++) {
            const unsigned char *p = src + (y * width + x) * 4;
            dst[y * width + x] = (unsigned char) (((66 * p[0] + 129 * p[1] + 25 * p[2] + 128) >> 8) + 16);
        }
    }
    for (y = 0; y < height / 2; y++) {
        for (x = 0; x < width / 2; x++) {
            int r = 0, g = 0, b = 0, i, j;
            for (j = 0; j < 2; j++) {
                for (i = 0; i < 2; i++) {
                    const unsigned char *p = src + ((2 * y + j) * width + 2 * x + i) * 4;
                    r += p[0];
                    g += p[1];
                    b += p[2];
                }
            }
            r /= 4;
            g /= 4;
            b /= 4;
            u[y * (width / 2) + x] = (unsigned char) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
            v[y * (width / 2) + x] = (unsigned char) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
        }
    }
    (*env)->ReleaseByteArrayElements(env, input, (jbyte *) src, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, output, (jbyte *) dst, 0);
    return 0;
}

static jbyteArray copyOf(JNIEnv *env, jbyteArray input, jint length) {
    jbyteArray out = (*env)->NewByteArray(env, length);
    jbyte *data = (*env)->GetByteArrayElements(env, input, NULL);
    (*env)->SetByteArrayRegion(env, out, 0, length, data);
    (*env)->ReleaseByteArrayElements(env, input, data, JNI_ABORT);
    return out;
}

JNIEXPORT jint JNICALL Java_com_quatatec_screensync_StreamerLibrary_h264EncoderInit(JNIEnv *env, jclass cls,
        jint width, jint height, jint fps) {
    return 0;
}

/* Pass-through: the "encoded" frame is a copy of the input. */
JNIEXPORT jbyteArray JNICALL Java_com_quatatec_screensync_StreamerLibrary_h264EncodeFrame(JNIEnv *env, jclass cls,
        jbyteArray inbuffer) {
    return copyOf(env, inbuffer, (*env)->GetArrayLength(env, inbuffer));
}

JNIEXPORT void JNICALL Java_com_quatatec_screensync_StreamerLibrary_encodeStop(JNIEnv *env, jclass cls) {
}

JNIEXPORT jint JNICALL Java_com_quatatec_screensync_StreamerLibrary_aacEncoderInit(JNIEnv *env, jclass cls,
        jint sampleRate, jint channels, jint bitRate, jstring profile) {
    return 0;
}

/* Pass-through: the "encoded" frame is a copy of the first length input bytes. */
JNIEXPORT jbyteArray JNICALL Java_com_quatatec_screensync_StreamerLibrary_aacEncodeFrame(JNIEnv *env, jclass cls,
        jbyteArray inbuffer, jint length) {
    return copyOf(env, inbuffer, length);
}

JNIEXPORT void JNICALL Java_com_quatatec_screensync_StreamerLibrary_aacEncodeStop(JNIEnv *env, jclass cls) {
}

JNIEXPORT void JNICALL Java_com_quatatec_screensync_StreamerLibrary_castStart(JNIEnv *env, jclass cls) {
    castPlaying = 1;
}

JNIEXPORT void JNICALL Java_com_quatatec_screensync_StreamerLibrary_castStop(JNIEnv *env, jclass cls) {
    castPlaying = 0;
}

JNIEXPORT jboolean JNICALL Java_com_quatatec_screensync_StreamerLibrary_rtspClientIsConnecting(JNIEnv *env, jclass cls) {
    return castPlaying ? JNI_TRUE : JNI_FALSE;
}
