package com.quatatec.screensync.ctrl;

/**
 * Holds the listener types StreamerLibrary keeps for the native RTSP client's callbacks.
 */
public class RTSPClient {
    public interface RTSPVideoListener {
        void videoCallBack(byte[] data, int length);
    }

    public interface RTSPInfoListener {
        void infoCallBack(String info);
    }
}
