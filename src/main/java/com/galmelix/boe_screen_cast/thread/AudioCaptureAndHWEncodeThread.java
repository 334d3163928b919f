/*
 * Captures PCM from an AudioRecord and feeds it to a MediaCodec AAC encoder, on its own thread;
 * the caller must configure and start the encoder beforehand. After each input it drains every
 * output buffer that is ready at that moment. Each output gets a 7-byte ADTS header and is passed
 * to the listener with its timestamp split into seconds and microseconds. exit() raises the flag,
 * stops and releases the encoder, and closes the file stream if createfile opened it, since that
 * method is the only place that opens it.
 */
package com.galmelix.boe_screen_cast.thread;

import android.media.AudioRecord;
import android.media.MediaCodec;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class AudioCaptureAndHWEncodeThread extends Thread{

    private final static String TAG = "AudioAACHW";

    private AudioRecord audioRecord;
    private int bufferSize;
    private byte[] audioSample;
    private boolean isExit = false;

    private MediaCodec audioEncoder;

    /**
     * The path is resolved once, when the class is loaded.
     */
    private static String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/HWADTS.aac";
    private BufferedOutputStream outputStream;
    FileOutputStream outStream;

    private AudioCaptureAndHWEncodeThread.AudioAACHWEncoderListener mListener;

    public AudioCaptureAndHWEncodeThread(AudioRecord audioRecord, MediaCodec audioEncoder, int bufferSize){
        this.audioRecord = audioRecord;
        this.audioEncoder = audioEncoder;
        this.bufferSize = bufferSize;
        audioSample = new byte[this.bufferSize];
    }

    private void createfile(){
        File file = new File(path);
        // Any earlier recording is deleted so that writing starts from an empty file. If the open
        // fails, the error is only printed and outputStream stays null, which makes exit skip the
        // close.
        if(file.exists()){
            file.delete();
        }
        try {
            outputStream = new BufferedOutputStream(new FileOutputStream(file));
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setAudioAACHWEncoderListener(AudioCaptureAndHWEncodeThread.AudioAACHWEncoderListener listener){
        this.mListener = listener;
    }

    public void exit(){
        isExit = true;

        // The field is cleared so that a second exit() does not stop the codec again. Any later
        // call from run then throws NullPointerException, which run's catch prints.
        if(audioEncoder != null){
            Log.d(TAG,"will stop and release audioEncoder");
            audioEncoder.stop();
            audioEncoder.release();
            audioEncoder = null;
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

    /**
     * 在AAC数据前加7字节ADTS头，帧长度包含头部
     */
    private byte[] addADTSHeader(byte[] rawData,int profile,int freqIdx, int chanCfg) {
        // The frame length field counts the header too. For example, a 200-byte AAC frame gives
        // packetLen 207.
        int packetLen = rawData.length + 7;
        byte[] sendBuf = new byte[packetLen];
        sendBuf[0] = (byte)0xFF; // 11111111 = syncword
        sendBuf[1] = (byte)0xF9; // 1111 1 00 1 = syncword+id(MPEG-2) + Layer + protection
        // Profile minus one goes in the top two bits, freqIdx in bits 5 to 2, and the high bit of
        // chanCfg in bit 0. With the call's values 2, 3 and 1 this is 0x40 + 0x0C + 0 = 0x4C.
        sendBuf[2] = (byte)(((profile-1)<<6) + (freqIdx<<2) +(chanCfg>>2));
        // The low two bits of chanCfg go in the top bits, and bits 12 and 11 of the length go in
        // the bottom. For chanCfg 1 and length 207 this is 0x40 + 0 = 0x40. The length field is 13
        // bits, so a packet of 8192 bytes or more spills into the neighbouring bits.
        sendBuf[3] = (byte)(((chanCfg&3)<<6) + (packetLen>>11));
        // This byte holds length bits 10 to 3. For 207, (207 & 0x7FF) >> 3 = 25, which is 0x19.
        sendBuf[4] = (byte)((packetLen&0x7FF) >> 3);
        // The top three bits hold length bits 2 to 0. For 207, 207 & 7 = 7, and 7 << 5 = 0xE0.
        sendBuf[5] = (byte)((packetLen&7)<<5);
        sendBuf[6] = (byte)0xFC;
        System.arraycopy(rawData, 0, sendBuf, 7, rawData.length);
        return sendBuf;
    }

    @Override
    public void run() {
        int readSize = 0;
        if(isExit){
            return;
        }
        while (!isExit){
            if(audioRecord != null){
                // The read blocks until PCM is available. A non-positive result is logged and no
                // encoder call is made for that pass.
                readSize = audioRecord.read(audioSample,0,bufferSize);
                if(readSize > 0) {
                    try{
                        //返回等待被填充数据的队列
                        int inputBufferIndex = audioEncoder.dequeueInputBuffer(-1);
                        if(inputBufferIndex >= 0){
                            //get objects
                            ByteBuffer encodeInputBuffer = audioEncoder.getInputBuffer(inputBufferIndex);
                            //clear buffer
                            encodeInputBuffer.clear();
                            //准备数据
                            encodeInputBuffer.put(audioSample, 0, readSize);
                            // The timestamp is the wall-clock time in microseconds (milliseconds ×
                            // 1000), not a count derived from the samples.
                            audioEncoder.queueInputBuffer(inputBufferIndex, 0, readSize, System.currentTimeMillis() * 1000, 0);

                            //获取输出
                            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                            // A timeout of 0 polls without waiting. The loop below keeps fetching
                            // until no output is ready, so all finished frames are drained before
                            // the next read.
                            int outputBufferIndex = audioEncoder.dequeueOutputBuffer(bufferInfo, 0);
                            ByteBuffer encodeOutputBuffer;
                            // Every non-negative index names a filled output buffer. The default
                            // branch handles it and releases it so the encoder can reuse it.
                            while(outputBufferIndex >= 0){
                                switch (outputBufferIndex){
                                    case MediaCodec.INFO_TRY_AGAIN_LATER: {
                                        Log.i(TAG, "INFO_TRY_AGAIN_LATER");
                                        break;
                                    }
                                    case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED: {
                                        Log.i(TAG, "INFO_OUTPUT_FORMAT_CHANGED");
                                        break;
                                    }
                                    default: {
                                        encodeOutputBuffer = audioEncoder.getOutputBuffer(outputBufferIndex);
                                        //将获取到的数据写进缓冲区
                                        encodeOutputBuffer.position(bufferInfo.offset);
                                        encodeOutputBuffer.limit(bufferInfo.offset + bufferInfo.size);
                                        byte[] outData = new byte[bufferInfo.size];
                                        encodeOutputBuffer.get(outData, 0, bufferInfo.size);
                                        // 给aac数据加adts头
                                        byte[] aacAudioData = addADTSHeader(outData, 2, 3, 1);
                                        // The timestamp is split into whole seconds and leftover
                                        // microseconds. For example, 3,500,000 µs becomes 3 and
                                        // 500000.
                                        mListener.onAACHWEncodeAFrame(aacAudioData,bufferInfo.presentationTimeUs/1000000,bufferInfo.presentationTimeUs%1000000);
                                        audioEncoder.releaseOutputBuffer(outputBufferIndex, false);
                                    }
                                }
                                // 重新获取MediaCodec的编码输出缓冲区的下标
                                outputBufferIndex = audioEncoder.dequeueOutputBuffer(bufferInfo, 0);
                            }
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }else {
                    Log.e(TAG," read failed; readSize: "+ readSize);
                }
            }else {
                try {
                    Log.e(TAG,"audioRecord == null");
                    sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }
    }


    public interface AudioAACHWEncoderListener{
        void onAACHWEncodeAFrame(byte[] data,long presentationTime_s,long presentationTime_us);
    }
}
