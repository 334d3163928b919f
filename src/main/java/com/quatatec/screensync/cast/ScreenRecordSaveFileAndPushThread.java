/*
 * Drains encoded output from an already configured MediaCodec on its own thread, copying each
 * buffer into a new byte array for the listener. Codec config buffers are stored, and after the
 * first output buffer each later buffer with data is preceded by that stored config. A Timer logs
 * the bytes sent each second. setEncoderListener must be called before start(), and exit() only
 * sets a flag that the loop checks once per pass.
 */
package com.quatatec.screensync.cast;

import android.media.MediaCodec;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;

public class ScreenRecordSaveFileAndPushThread extends Thread {
    private static final String TAG = "SavePushThread";

    private EncoderListener mListener = null;

    private MediaCodec mediaCodec;

    private volatile boolean isExit = false;
    private byte[] codecConfig;
    private boolean pushCodecConfig = false;
    /**
     * dequeueOutputBuffer timeout in microseconds; it also bounds how long exit() takes to be
     * noticed.
     */
    private int TIMEOUT;

    /**
     * Bytes handed to the listener since the last per-second log; the timer resets it to 0.
     */
    private long timer_size = 0;
    private Timer timer = new Timer();
    private TimerTask timerTask = new TimerTask() {
        public void run() {
            if (timer_size < 1024) {
                Log.e("VideoEncodeThread", "send: " + timer_size + " B/s " + "---------");
            } else {
                Log.e("VideoEncodeThread", "send: " + timer_size / 1024 + " KB/s " + "---------");
            }
            timer_size = 0;
        }
    };

    public interface EncoderListener {
        void onEncodeAFrame(byte[] data);
    }

    public ScreenRecordSaveFileAndPushThread(MediaCodec mediaCodec, int timeout) {
        this.mediaCodec = mediaCodec;
        this.TIMEOUT = timeout;
    }

    public void setEncoderListener(EncoderListener l) {
        this.mListener = l;
    }

    public void exit() {
        isExit = true;
    }

    @Override
    public void run() {
        // The throughput log first runs one second after start and then every second until cancel.
        timer.schedule(timerTask, 1000, 1000);

        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        // The loop ends on an end-of-stream buffer, or on exit(), which is checked at the top of
        // each pass.
        while ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0) {
            if (isExit) {
                timer.cancel();
                return;
            }
            try {
                int outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, TIMEOUT);

                // 暂无可用输出，继续等待
                if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    continue;
                } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    Log.i(TAG, "INFO_OUTPUT_FORMAT_CHANGED");
                    continue;
                }

                ByteBuffer buffer = mediaCodec.getOutputBuffer(outputBufferIndex);
                try {
                    // 保存视频编码（sps pps）信息
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0 && buffer != null) {
                        buffer.position(bufferInfo.offset);
                        buffer.limit(bufferInfo.offset + bufferInfo.size);
                        codecConfig = new byte[bufferInfo.size];
                        buffer.get(codecConfig, 0, bufferInfo.size);
                    }

                    // 在处理下一帧的时候，再发送编码信息
                    if (bufferInfo.size > 0) {
                        // pushCodecConfig turns true after the first dequeued buffer, so the
                        // config buffer goes out alone first and every later frame follows a fresh
                        // copy of the config.
                        if (pushCodecConfig) {
                            if (codecConfig != null && codecConfig.length > 0)
                                mListener.onEncodeAFrame(codecConfig);
                            else
                                Log.e(TAG, "need push codec config (sps pps), but it's empty");
                        }

                        buffer.position(bufferInfo.offset);
                        buffer.limit(bufferInfo.offset + bufferInfo.size);

                        byte[] outData = new byte[bufferInfo.size];
                        buffer.get(outData, 0, bufferInfo.size);

                        timer_size += outData.length;

                        mListener.onEncodeAFrame(outData);
                    }

                    if (!pushCodecConfig) {
                        pushCodecConfig = true;
                    }
                } finally {
                    // The buffer goes back to the codec even when the listener throws; otherwise
                    // the codec would run out of output buffers.
                    mediaCodec.releaseOutputBuffer(outputBufferIndex, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        timer.cancel();
    }
}
