/*
 * Runs a software H.264 encode loop on its own thread. It takes captured RGBA images from a shared
 * LinkedTransferQueue without blocking, strips the row padding into a reusable buffer, converts
 * that to I420 through StreamerLibrary, encodes it with StreamerLibrary.h264EncodeFrame and passes
 * each result to the listener. When no new image arrives, the last image is sent again at most
 * once per DIFF_TIME ms. The listener must be set before start(). Pause and resume only gate the
 * loop, and exit() stops the loop and then, after it ends, the native encoder.
 */
package com.quatatec.screensync.cast;

import android.util.Log;

import com.quatatec.screensync.StreamerLibrary;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.LinkedTransferQueue;

public class H264SoftEncodeThread extends Thread {
    private static final String TAG = "H264SoftEncodeThread";

    /**
     * Minimum gap in ms between repeats of the previous frame; 40 ms allows at most about 25
     * repeats per second.
     */
    private final static int DIFF_TIME = 40;
    private H264SoftEncoderListener mListener;
    private volatile boolean isExit;
    private LinkedTransferQueue<ImageReaderBuffer> imageReaderBufferQueue;

    /**
     * Both buffers are sized for at most 1440x640 pixels: 1440*640*4 bytes of RGBA and
     * 1440*640*3/2 bytes of I420. An image with a larger width*height makes the row copy throw.
     */
    private byte[] rgbaBytes;
    private byte[] I420;

    int rawStride;
    int width;
    int height;

    private int curIndex;
    private int baseIndex;
    private int saveIndex;
    private int repeatYUVIndex;

    private File h264File;
    private FileOutputStream h264fos;
    private File repeatYUVParentFile;
    private File repeatYUVFile;
    private FileOutputStream repeatYUVfos;

    /**
     * Refers to the same array as rgbaBytes once a frame has arrived, so a repeat sends whatever
     * was copied last.
     */
    private byte[] preRGBABytes;
    private long preReturnReaderBufferTime;

    private volatile boolean pauseFlag;
    private long baseTime;
    private long curTime;

    public interface H264SoftEncoderListener {
        void onSoftEncodeAFrame(byte[] data);
    }

    public H264SoftEncodeThread(LinkedTransferQueue<ImageReaderBuffer> imageReaderBufferQueue, File repeatYUVParentFile) {
        isExit = false;
        this.imageReaderBufferQueue = imageReaderBufferQueue;

        rgbaBytes = new byte[1440 * 640 * 4];
        I420 = new byte[1440 * 640 * 3 / 2];

        saveIndex = 1;
        repeatYUVIndex = 1;

        this.repeatYUVParentFile = repeatYUVParentFile;
        preRGBABytes = null;
        preReturnReaderBufferTime = 0;
        pauseFlag = false;
    }

    public void setH264SoftEncoderListener(H264SoftEncoderListener l) {
        this.mListener = l;
    }

    /**
     * Waits through join() for run() to leave its loop before encodeStop, so the native encoder
     * stops after the last h264EncodeFrame call unless the join is interrupted. If called before
     * start(), join returns at once.
     */
    public void exit() {
        isExit = true;
        try {
            join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        StreamerLibrary.encodeStop();
    }

    public void threadPause() {
        pauseFlag = true;
    }

    public void threadUnPause() {
        pauseFlag = false;
    }

    @Override
    public void run() {
        // If exit() ran before the thread started, the buffers are dropped and nothing is encoded.
        if (isExit) {
            rgbaBytes = null;
            I420 = null;
            preRGBABytes = null;
            return;
        }

        baseTime = System.currentTimeMillis();
        curTime = baseTime;
        curIndex = 0;
        baseIndex = 0;

        while (!isExit) {
            // While paused, no frame is taken or encoded.
            if(pauseFlag) {
                try {
                    H264SoftEncodeThread.sleep(100);
                    Log.d(TAG, "sleep 100ms");
                } catch (InterruptedException e) {
                    Log.e(TAG, "********sleep error");
                    e.printStackTrace();
                }
                continue;
            }
            curTime = System.currentTimeMillis();
            // Logs frames per second once at least a second has passed, e.g. 26 frames over 1040
            // ms prints 26*1000/1040 = 25.
            if((curTime - baseTime) >= 1000) {
                Log.e(TAG, " frameRate: " + (curIndex - baseIndex) * 1000 / (curTime - baseTime));
                baseTime = curTime;
                baseIndex = curIndex;
            }

            byte[] rgbaFrame = getRawRGBAFromImageBufferQueue();

            // Null means the queue was empty and no repeat is due yet; the 20 ms sleep keeps the
            // loop from spinning.
            if (rgbaFrame == null || rgbaFrame.length <= 0) {
                try {
                    H264SoftEncodeThread.sleep(20);
                } catch (InterruptedException e) {
                    Log.e(TAG, "********sleep error");
                    e.printStackTrace();
                }
                continue;
            }

            curIndex++;

            // Writes into the shared I420 field buffer, using the width and height of the last
            // image taken from the queue.
            byte[] I420 = converRGBAToI420(16781376, rgbaFrame, width, height);

            byte[] data = StreamerLibrary.h264EncodeFrame(I420);

            // Called on this thread for every encoded frame, repeats included.
            mListener.onSoftEncodeAFrame(data);
        }
    }

    private byte[] getRawRGBAFromImageBufferQueue() {
        //当ImageReaderBuffer有图片则直接返回，当ImageReaderBuffer没有图片则（每隔40ms）返回前一次的图片
        if(imageReaderBufferQueue != null) {
            // poll() returns null at once on an empty queue instead of waiting.
            ImageReaderBuffer imageReaderBuffer = imageReaderBufferQueue.poll(); //do not block
            if (null != imageReaderBuffer) {
                width = imageReaderBuffer.getWidth();
                height = imageReaderBuffer.getHeight();
                rawStride = imageReaderBuffer.getRawStride();
                byte[] bufData = imageReaderBuffer.getBufData();

                int srcPos = 0;
                int dstPos = 0;
                // Copies width*4 bytes per row and skips the stride padding, e.g. width 720 with
                // rawStride 2944 copies 2880 bytes and skips 64 per row.
                for (int i = 0; i < height; ++i) {
                    System.arraycopy(bufData, srcPos, rgbaBytes, dstPos, width * 4);
                    srcPos += rawStride;
                    dstPos += width * 4;
                }

                preReturnReaderBufferTime = System.currentTimeMillis();

                preRGBABytes = rgbaBytes;
                return rgbaBytes;
            } else {
                long curTime = System.currentTimeMillis();
                // The first empty poll only starts the repeat clock. A repeat comes on a later
                // empty poll at least 40 ms after the last returned frame, and only once a real
                // frame has been seen.
                if(0 == preReturnReaderBufferTime) {
                    preReturnReaderBufferTime = curTime;
                } else {
                    if((curTime - preReturnReaderBufferTime) >= DIFF_TIME) {
                        preReturnReaderBufferTime = curTime;
                        if(null != preRGBABytes) {
                            repeatYUVIndex++;
                            return preRGBABytes;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the I420 field itself, which the next call overwrites.
     */
    private byte[] converRGBAToI420(int colorFormat, byte[] rgbaData, int width, int height) {
        StreamerLibrary.RgbaToI420(colorFormat, rgbaData, I420, width, height);
        return I420;
    }
}
