/*
 * Reads PCM from a caller-supplied AudioRecord in a loop on its own thread. Each read is encoded
 * to AAC in software by the native StreamerLibrary, and each non-empty encoded frame is handed to
 * the listener. exit() raises the stop flag and stops the native encoder. The listener must be set
 * before start(), because run calls it without a null check.
 */
package com.galmelix.boe_screen_cast.thread;

import android.media.AudioRecord;
import android.util.Log;

import com.quatatec.screensync.StreamerLibrary;

import java.io.File;
import java.io.FileOutputStream;

public class AudioCaptureAndEncodeThread extends Thread{

    private final static String TAG = "AudioCAndEThread";

    private byte[] audioSamples;
    private int bufferSize;
    private AudioRecord audioRecord;


    private boolean isExit = false;
    private File aacFile;
    private FileOutputStream aacfos;
    private int aacSaveIndex;

    private AudioCaptureAndEncodeThread.AudioAACSoftEncoderListener mListener;

    public AudioCaptureAndEncodeThread(AudioRecord audioRecord,int bufferSize){
        this.audioRecord = audioRecord;
        this.bufferSize = bufferSize;
        Log.d(TAG," bufferSize: "+this.bufferSize);
        // The buffer is sized once from bufferSize and reused by every read, so each encoded frame
        // covers at most bufferSize bytes of PCM.
        audioSamples = new byte[this.bufferSize];

    }

    public void setAudioAACSoftEncoderListener(AudioAACSoftEncoderListener listener){
        this.mListener = listener;
    }

    public void exit(){
        isExit = true;
        //释放AAC编码器
        StreamerLibrary.aacEncodeStop();
    }

    @Override
    public void run() {
        byte[] aacBuf;
        int readSize = 0;
        // If exit() ran before start(), run returns at once without reading.
        if(isExit){
            return;
        }
        while (!isExit){
            if(audioRecord != null){
                // A value of zero or less is a failure code. It is logged and the loop tries again
                // with no delay.
                readSize = audioRecord.read(audioSamples,0,bufferSize);
                if(readSize > 0) {
                    //AAC编码
                    aacBuf = StreamerLibrary.aacEncodeFrame(audioSamples, readSize);
                    if(aacBuf != null && aacBuf.length>0){
                        mListener.onAACSoftEncodeAFrame(aacBuf);
                    }
                }else {
                    Log.e(TAG," read failed; readSize: "+ readSize);
                }
            }else {
                try {
                    Log.e(TAG,"audioRecord == null");
                    // Waiting 10 ms keeps the loop from spinning while no recorder is set.
                    sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    public interface AudioAACSoftEncoderListener{
        void onAACSoftEncodeAFrame(byte[] data);
    }
}
