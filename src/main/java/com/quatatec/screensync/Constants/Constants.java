/*
 * Fixed capture and encoding defaults: a 720x1280 capture size, 20 fps, 3.6 Mbps, a key-frame
 * setting of 2, RTSP port 8554, and a disconnection message string.
 */
package com.quatatec.screensync.Constants;

public class Constants {
    public static final int I_FRAME_MEDIA_CODEC = 2;
    public static final int DFRAME_RATE = 20;
    public static final int BIT_RATE_MEDIA_CODEC = 3600000;
    public static final int SCREEN_CAPTURE_WIDTH = 720;
    public static final int SCREEN_CAPTURE_HEIGHT = 1280;
    public static final int RTSP_PORT = 8554;
    public static final String RTSP_CLIENT_DISCONNECTION = "rtspClientDisconnetion";
}
