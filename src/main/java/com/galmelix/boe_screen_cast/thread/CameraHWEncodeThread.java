/*
 * Takes camera preview frames from a shared queue on its own thread. Each frame is converted from
 * NV21 to NV12, rotated by the native StreamerLibrary, and fed to a MediaCodec video encoder that
 * the caller has configured and started. After each input the thread takes at most one output
 * buffer, waiting up to 40 ms, and passes it to the listener with its timestamp split into seconds
 * and microseconds. A timer zeroes a frame counter every second. exit() cancels the timer, stops
 * and releases the encoder, and closes the file stream if it was opened.
 */
package com.galmelix.boe_screen_cast.thread;

import android.media.MediaCodec;
import android.os.Environment;
import android.util.Log;

import com.quatatec.screensync.StreamerLibrary;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedTransferQueue;

public class CameraHWEncodeThread extends Thread{

    private final static String TAG = "CameraHWEncodeThread";

    /**
     * Another thread fills this queue, and run only polls from it.
     */
    private LinkedTransferQueue<byte[]> cameraPreviewBufferQueue;
    private MediaCodec videoEncoder;
    /**
     * 40000 µs is a 40 ms limit on waiting for an encoded output.
     */
    private int TIMEOUT_USEC = 40000;
    private volatile boolean isExit = false;

    private static String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Afterencoded.h264";
    private BufferedOutputStream outputStream;
    FileOutputStream outStream;

    private CameraHWEncodeThread.CameraH264HWEncoderListener mListener;
    private int width;
    private int height;

    private byte[] nv12Rotated;
    private int cameraID;

    /**
     * Incremented for each frame sent to the encoder and zeroed by the timer task every second.
     */
    private int frames = 0;
    private Timer timer = new Timer();

    private TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            frames = 0;
        }
    };

    private void createfile(){
        File file = new File(path);
        if(file.exists()){
            file.delete();
        }
        try {
            outputStream = new BufferedOutputStream(new FileOutputStream(file));
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public CameraHWEncodeThread(LinkedTransferQueue<byte[]> cameraPreviewBufferQueue, MediaCodec videoEncoder, File beforeEncodeYUVFile, int width, int height){
        this.cameraPreviewBufferQueue = cameraPreviewBufferQueue;
        this.videoEncoder = videoEncoder;
        this.width = width;
        this.height = height;
        // width × height × 3/2 is the size of a 4:2:0 frame. For example, 1280×720 gives 1,382,400
        // bytes.
        this.nv12Rotated = new byte[width*height*3/2];
        this.cameraID = 0;
    }

    /**
     * 设置相机前后置
     */
    public void setCameraID(int cameraID) {
        this.cameraID = cameraID;
    }

    public void setCameraH264HWEncoderListener(CameraHWEncodeThread.CameraH264HWEncoderListener listener){
        this.mListener = listener;
    }

    public void exit(){
        isExit = true;

        if(timer != null){
            timer.cancel();
        }
        // The codec is stopped and released, but the field keeps its reference, so later codec
        // calls in run throw and are caught there.
        if(videoEncoder != null) {
            videoEncoder.stop();
            videoEncoder.release();
        }
        if (outputStream != null) {
            try {
                outputStream.flush();
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private long computePresentationTime(long frameIndex){
        // This adds a 132 µs offset plus 50,000 µs per frame. For example, frame 2 gives 132 + 2 ×
        // 1,000,000 / 20 = 100,132 µs.
        return 132 + frameIndex * 1000000 / 20;
    }

    private byte[] NV12Rotate(int cameraId,byte[] src, int srcWidth, int srcHeight){
        // The result is written into the shared nv12Rotated array and that same array is returned,
        // so each call overwrites the previous frame.
        StreamerLibrary.NV12Rotate(cameraId,src,nv12Rotated,srcWidth,srcHeight);
        return nv12Rotated;
    }

    /**
     * The Y plane of frameSize bytes is copied unchanged, once by arraycopy and again by the loop.
     * The chroma plane of frameSize/2 bytes is interleaved V,U in NV21 and U,V in NV12, so each
     * pair is swapped. For a 4×2 frame, frameSize is 8, j takes the values 0 and 2, nv21[8] goes
     * to nv12[9], and nv21[9] goes to nv12[8].
     */
    private void NV21ToNV12(byte[] nv21,byte[] nv12,int width,int height){
        if (nv21 == null || nv12 == null) return;

        int frameSize = width*height;
        int i=0,j=0;
        System.arraycopy(nv21, i, nv12, j, frameSize);
        for (i = 0; i < frameSize; i++) {
            nv12[i] = nv21[i];
        }
        for (j = 0; j < frameSize/2; j+=2) {
            nv12[frameSize + j + 1] = nv21[j + frameSize];
        }
        for (j = 0; j < frameSize/2; j+=2) {
            nv12[frameSize + j] = nv21[j+frameSize + 1];
        }
    }

    @Override
    public void run() {
        int inputIndex = 0;
        long frameIndex = 0;
        byte[] nv12Buf = null;
        byte[] nv12Data = new byte[width*height*3/2];
        // The counter is first reset one second after run starts, then every second after that.
        timer.schedule(timerTask, 1000, 1000);

        if(isExit){
            return;
        }
        while (!isExit){
            if(cameraPreviewBufferQueue != null) {
                // Checking the size first means poll returns null only if another consumer emptied
                // the queue in between.
                if(cameraPreviewBufferQueue.size() > 0){

                    byte[] dataFrames = cameraPreviewBufferQueue.poll();
                    if(dataFrames != null && dataFrames.length>0){
                        // Dimensions are passed as height then width. The conversion uses only
                        // their product, while the rotation takes them as the source width and
                        // height.
                        NV21ToNV12(dataFrames, nv12Data,height,width);
                        nv12Buf = NV12Rotate(cameraID,nv12Data,height,width);
                    }
                }


                // nv12Buf is non-null only after a new frame is converted, and it is cleared after
                // each send, so each preview frame is encoded once. Without a frame, or without an
                // encoder, the thread sleeps for 20 ms.
                if (null != nv12Buf && nv12Buf.length > 0 && videoEncoder != null) {
                    frames++;
                    try{
                        //返回等待被填充数据的队列
                        inputIndex = videoEncoder.dequeueInputBuffer(-1);
                        if(inputIndex >= 0){
                            //计算时间戳
                            long presentationTimeUs = computePresentationTime(frameIndex);
                            //get objects
                            ByteBuffer encodeInputBuffer = videoEncoder.getInputBuffer(inputIndex);
                            //clear buffer
                            encodeInputBuffer.clear();
                            //准备数据
                            encodeInputBuffer.put(nv12Buf);
                            // The queued timestamp is the wall-clock time in microseconds, not the
                            // value computed just above.
                            videoEncoder.queueInputBuffer(inputIndex, 0, nv12Buf.length, System.currentTimeMillis() * 1000, 0);
                            frameIndex++;
                            //获取输出
                            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                            // Only one output is fetched per input. Outputs that are not yet ready
                            // stay in the encoder until later passes.
                            int outputIndex = videoEncoder.dequeueOutputBuffer(bufferInfo, TIMEOUT_USEC);
                            ByteBuffer encodeOutputBuffer;
                            switch (outputIndex){
                                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED: {
                                    Log.i(TAG, "INFO_OUTPUT_FORMAT_CHANGED");
                                    break;
                                }
                                case MediaCodec.INFO_TRY_AGAIN_LATER: {
                                    break;
                                }
                                default: {
                                    encodeOutputBuffer = videoEncoder.getOutputBuffer(outputIndex);
                                    //将获取到的数据写进缓冲区
                                    encodeOutputBuffer.position(bufferInfo.offset);
                                    encodeOutputBuffer.limit(bufferInfo.offset + bufferInfo.size);
                                    // 根据MediaCodec的编码输出缓冲区的下标获取数据
                                    byte[] outData = new byte[bufferInfo.size];
                                    // 获取输出的数据
                                    encodeOutputBuffer.get(outData, 0, bufferInfo.size);
                                    // The listener is called without a null check, so it must be
                                    // set before start().
                                    mListener.onHWEncodeFrame(outData, bufferInfo.presentationTimeUs / 1000000, bufferInfo.presentationTimeUs % 1000000);

                                    videoEncoder.releaseOutputBuffer(outputIndex, false);
                                }
                            }

                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // 每次送编码后丢弃当前帧，等待新的预览数据
                    nv12Buf = null;

                }else {
                    if(videoEncoder == null){
                        Log.e(TAG," videoEncoder == null");
                    }
                    try {
                        sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }else {
                try {
                    Log.e(TAG,"cameraPreviewBufferQueue == null");
                    sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public interface CameraH264HWEncoderListener{
        void onHWEncodeFrame(byte[] data,long presentationTime_s,long presentationTime_us);
    }
}
