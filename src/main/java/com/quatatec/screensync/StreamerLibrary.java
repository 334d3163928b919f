/*
 * Static native bindings to the "streamer" library cover RTSP playback, screen-cast setup and
 * frame pushing, pixel conversion with rotation, H.264 and AAC coding, and file pushing. Two
 * static listener slots, set through the setters, receive the video buffers and info strings that
 * the instance callback methods forward. The slots are static, so one registration serves every
 * instance, and a later call replaces the earlier one.
 */
package com.quatatec.screensync;

import android.text.TextUtils;
import android.util.Log;

import com.quatatec.screensync.ctrl.RTSPClient;

public class StreamerLibrary {
    /**
     * These fields are class-wide, not per instance, and are null until a setter runs.
     */
    private static RTSPClient.RTSPVideoListener mVideoListener;
    private static RTSPClient.RTSPInfoListener mInfoListener;

    static {
        // The library loads once when the class is initialised. If it cannot be found, class
        // initialisation fails and no native method here is usable.
        System.loadLibrary("streamer");
    }

    public static native int playStart(String url);

    public static native void playStop();

    public static native boolean castInit(int width, int height, boolean isTransCode);

    public static native void castStart();

    public static native void castStop();

    public static native boolean castIsRunning();

    public static native void setScreenFlag(boolean flag);

    /**
     * Two timestamps go with each frame.
     */
    public static native void castPushFrame(byte[] buffer, long pts, long ts);

    public static native void castPushAudioFrame(byte[] data, long pts, long ts);

    public static native void updateCameraId(int id);

    public static native void encodeJPEG(String path, int width, int height);

    public static native void encodeStop();

    public static native void setTranscodeStatus(boolean status);

    public static native boolean transcodeStatus();

    public static native String transcodeInt(String uri);

    public static native boolean rtspClientIsConnecting();

    public static native int JPEGencode(byte[] buffer, int rotation);

    public static native int NV12Rotate(int rotation, byte[] input, byte[] output, int width, int height);

    public static native int NV21ToI420(int rotation, byte[] input, byte[] output, int width, int height);

    //rgba 2 i420 + 旋转
    public static native int RgbaToI420(int rotation, byte[] input, byte[] output, int width, int height);

    /***************************MediaCodec*****************************/

    /**
     * H264编码器初始化
     *
     * @param width  图像宽度
     * @param height 图像高度
     */
    public static native int h264EncoderInit(int width, int height, int fps);

    /**
     * H264编码
     *
     * @param inbuffer 接受视频数据
     * @return 编码后数据
     */
    public static native byte[] h264EncodeFrame(byte[] inbuffer);

    /**
     * H264 硬编关闭
     */
    public static native void h264EncoderInitBack();

    /**
     * 初始化H.264 解码器
     *
     * @param nW 图像宽度
     * @param nH 图像高度
     */
    public static native int h264DecoderInit(int type, int pixfmt, int nW, int nH);

    /**
     * H.264解码
     *
     * @param srcData 欲解码的数据
     * @param srcSize 欲解码的数据数据长度
     * @return 输出图像缓冲区
     */
    public native static byte[] h264DecodePacket(byte[] srcData, int srcSize);

    /**
     * H.264解码关闭
     */
    public static native void h264DecodeStop();

    /*****************************AACEncoder*******************************/

    /**
     * AAC编码器初始化
     *
     * @param nSampleRate 采样率
     * @param nChannels   通道数
     * @param nBitRate    比特率
     * @param profile     AAC级别
     */
    public static native int aacEncoderInit(int nSampleRate, int nChannels, int nBitRate, String profile);

    /**
     * AAC编码
     *
     * @param inbuffer 输入更新帧数据缓冲区
     * @return 编码后的数据缓冲区
     */
    public static native byte[] aacEncodeFrame(byte[] inbuffer, int length);

    /**
     * AAC编码关闭
     */
    public static native void aacEncodeStop();

    /**
     * 转推某文件
     *
     * @param sdPath 本地文件路径
     * @param ip     推流地址
     * @param port   推流端口
     */
    public static native String filePusherInit(String sdPath, String ip, String port);

    public static native boolean filePusherStart();

    public static native boolean filePusherStop();

    /***************************回调************************************/
    public void onNativeCallBack(byte[] data, int length) {
        // With no listener set, the buffer is dropped without notice.
        if (mVideoListener != null) {
            mVideoListener.videoCallBack(data, length);
        }
    }

    public void onNativeInfo(String info) {
        // Null or empty info strings return before logging, so the listener never sees them.
        if (TextUtils.isEmpty(info)) {
            return;
        }
        // Info is logged before being forwarded, so it shows up in logs even with no listener set.
        Log.d("StreamerLibrary", info);
        if (mInfoListener != null) {
            mInfoListener.infoCallBack(info);
        }
    }

    /**
     * This overwrites any earlier listener, and passing null detaches it.
     */
    public static void setRTSPVideoListener(RTSPClient.RTSPVideoListener videoListener) {
        StreamerLibrary.mVideoListener = videoListener;
    }

    /**
     * This overwrites any earlier listener, and passing null stops info forwarding while logging
     * goes on.
     */
    public static void setRTSPInfoListener(RTSPClient.RTSPInfoListener infoListener) {
        StreamerLibrary.mInfoListener = infoListener;
    }
}
