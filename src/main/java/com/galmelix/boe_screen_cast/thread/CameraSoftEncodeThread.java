/*
 * Polls camera preview frames from a shared queue on its own thread and encodes each one with the
 * native h264EncodeFrame, passing the result to the listener. The thread sleeps 20 ms whenever the
 * queue is empty or missing. exit() sets the flag and joins the thread, so no frame is still being
 * encoded when encodeStop runs. It then closes the output stream that the constructor opened.
 */
package com.galmelix.boe_screen_cast.thread;

import android.util.Log;

import com.quatatec.screensync.StreamerLibrary;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.LinkedTransferQueue;

public class CameraSoftEncodeThread extends Thread{

    private final static String TAG = "CameraSoftEncodeThread";

    private LinkedTransferQueue<byte[]> cameraPreviewBufferQueue;
    /**
     * volatile makes a flag set from another thread visible to the loop in run.
     */
    private volatile boolean isExit = false;

    private CameraH264SoftEncoderListener mListener;

    private File beforeEncodeYUVFile;
    private FileOutputStream beforeEncodeYUVFileFos;

    private int savedIndex;

    public CameraSoftEncodeThread(LinkedTransferQueue<byte[]> cameraPreviewBufferQueue, File beforeEncodeYUVFile){
        this.cameraPreviewBufferQueue = cameraPreviewBufferQueue;
        // The stream is opened on encoded.264 in the given folder, and any existing file is
        // truncated. If opening fails, the failure is only logged and the stream stays null.
        this.beforeEncodeYUVFile = new File(beforeEncodeYUVFile, "encoded.264");
        try {
            this.beforeEncodeYUVFileFos = new FileOutputStream(this.beforeEncodeYUVFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        this.savedIndex = 1;
    }

    public void setCameraH264SoftEncoderListener(CameraH264SoftEncoderListener listener){
        this.mListener = listener;
    }

    public void exit(){
        isExit = true;
        try {
            // join waits until run finishes its current pass. exit must therefore be called from
            // another thread, because joining from this thread would wait on itself forever.
            join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        //释放编码器
        StreamerLibrary.encodeStop();
        if (beforeEncodeYUVFileFos != null) {
            try {
                beforeEncodeYUVFileFos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void run() {
        byte[] cameraPreviewBuf;
        byte[] encodeBuf;

        if(isExit){
            return;
        }

        while (!isExit){

            if(cameraPreviewBufferQueue != null){
                //encode
                cameraPreviewBuf = cameraPreviewBufferQueue.poll();
                if(cameraPreviewBuf != null && cameraPreviewBuf.length>0){
                    // The preview bytes go to the native encoder as they come off the queue, with
                    // no format conversion.
                    encodeBuf = StreamerLibrary.h264EncodeFrame(cameraPreviewBuf);
                    // The result goes to the listener without null checks on the encoded buffer or
                    // the listener, so the listener must be set before start().
                    mListener.onSoftEncodeAFrame(encodeBuf);
                }else {
                    try {
                        sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }else {
                try {
                    Log.e(TAG,"cameraPreviewBufferQueue = null");
                    sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public interface CameraH264SoftEncoderListener{
        void onSoftEncodeAFrame(byte[] data);
    }

}
