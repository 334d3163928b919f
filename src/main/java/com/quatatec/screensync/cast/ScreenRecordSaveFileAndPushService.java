/*
 * Foreground service that streams the screen over RTSP. A nativeStart intent starts a
 * StreamServerThread, retrying on up to ten further ports, and then obtains a MediaProjection that
 * mirrors the screen into a virtual display. The display's surface feeds a hardware H.264
 * MediaCodec, which a ScreenRecordSaveFileAndPushThread drains. Each encoded buffer comes back
 * through onEncodeAFrame and goes to the server with a timestamp. A nativeStop intent tears the
 * session down. A configuration-change receiver and a bitrate receiver rebuild the encoder in
 * place, replacing the shared encoder, surface and drain-thread fields while projection and
 * display stay.
 */
package com.quatatec.screensync.cast;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quatatec.screensync.BitrateType;
import com.quatatec.screensync.Constants.Constants;
import com.quatatec.screensync.Constants.ScreenSyncConstants;
import com.quatatec.screensync.Utils.DevicesUtils;

import java.io.IOException;

public class ScreenRecordSaveFileAndPushService extends Service implements ScreenRecordSaveFileAndPushThread.EncoderListener {

    private static final String TAG = "ScreenSaveAndPush";
    private static final String DISPLAY_NAME = "ScreenCapture";

    /**
     * Capture settings read from the start intent; bitRate is also rewritten by the bitrate
     * receiver and by the per-model override.
     */
    private int frameRate;
    private int rtspPort;
    private int width;
    private int height;
    private int dpi;
    private int bitRate;
    private int iFrame;

    /**
     * Density from resources, used when resizing the display; dpi, from the real metrics, is used
     * when creating it.
     */
    private int densityDpi;

    /**
     * Session objects shared by onStartCommand, both receivers and both rebuild methods.
     */
    private MediaProjection projection;
    private MediaCodec encoder;
    private Surface surface;
    private VirtualDisplay display;
    private StreamServerThread streamServer;
    private ScreenRecordSaveFileAndPushThread savePushThread;

    /**
     * Last non-null intent action; an intent without an action leaves it unchanged.
     */
    private String actionName;

    /**
     * Binding is not supported; the service is driven only through start intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private boolean isScreenPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Rebuilds the encoder at a new size while keeping the projection and virtual display. The old
     * drain thread is told to exit, the codec is stopped and released, and a new one is configured
     * with a fresh input surface. The display is then resized and pointed at that surface, and a
     * new drain thread starts after encoder.start().
     */
    private void reConfigCodec(int width_, int height_) {
        savePushThread.exit();

        if(null != encoder) {
            encoder.stop();
            encoder.release();
        }
        encoder = null;

        MediaFormat mFormat = MediaFormat.createVideoFormat("video/avc", width_, height_);
        // For three listed device models, bitRate is forced to 1200000 and the High profile is
        // requested. The override writes the field, so the value stays for later rebuilds.
        if(DevicesUtils.getManufacture().equals("HUAWEI")) {
            if(DevicesUtils.getModel().equals("AGS2-W09HN") || DevicesUtils.getModel().equals("VTR-AL00")) {
                bitRate = 1200000;
            }
        } else if(DevicesUtils.getManufacture().equals("samsung")) {
            if(DevicesUtils.getModel().equals("SM-G9500")) {
                bitRate = 1200000;
            }
        }
        mFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        mFormat.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR);
        mFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        mFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        mFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFrame);

        if(DevicesUtils.getManufacture().equals("HUAWEI")) {
            if(DevicesUtils.getModel().equals("AGS2-W09HN") || DevicesUtils.getModel().equals("VTR-AL00")) {
                mFormat.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.AVCProfileHigh);
            }
        } else if(DevicesUtils.getManufacture().equals("samsung")) {
            if(DevicesUtils.getModel().equals("SM-G9500")) {
                mFormat.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.AVCProfileHigh);
            }
        }

        if(null != encoder) {
            encoder.stop();
            encoder.configure(mFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        } else {
            try {
                encoder = MediaCodec.createEncoderByType("video/avc");
                encoder.configure(mFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                if (surface != null) {
                    surface.release();
                }
                // createInputSurface is valid only after configure and before start. The previous
                // surface is released because the display moves to this one.
                surface = encoder.createInputSurface();
            } catch(IOException e) {
                e.printStackTrace();
            }
        }
        display.resize(width_, height_, densityDpi);
        display.setSurface(surface);

        savePushThread = null;
        // The dequeue timeout in microseconds is one frame interval, e.g. 1000000/25 = 40000 at 25
        // fps; a frameRate of 0 throws ArithmeticException here.
        savePushThread = new ScreenRecordSaveFileAndPushThread(encoder, 1000000 / frameRate);  //图片编码部分
        savePushThread.setEncoderListener(this);
        // The codec starts before the drain thread, so the thread's first dequeue finds a running
        // codec.
        encoder.start();
        savePushThread.start();
    }

    /**
     * Rebuilds the encoder like reConfigCodec but keeps the display size, and gives the encoder the
     * display's orientation. Level 1 sets 6 Mbit/s, level 2 sets 3.6 Mbit/s and level 3 sets 1.2
     * Mbit/s. Any other level keeps the current bitRate.
     */
    private void reConfigBitarate(int level) {
        savePushThread.exit();

        if(null != encoder) {
            encoder.stop();
            encoder.release();
        }

        encoder = null;

        // No per-model override is applied here, so the chosen level stands until the next size
        // rebuild applies it again.
        if(level == BitrateType.BITRATE_HIGH) {
            bitRate = ScreenSyncConstants.BIT_RATE_HIGH_MEDIA_CODEC;
        } else if(level == BitrateType.BITRATE_MIDDLE) {
            bitRate = ScreenSyncConstants.BIT_RATE_MIDDLE_MEDIA_CODEC;
        } else if(level == BitrateType.BITRATE_LOW) {
            bitRate = ScreenSyncConstants.BIT_RATE_LOW_MEDIA_CODEC;
        }

        // After a rotation the display is landscape, so the encoder takes the swapped size too.
        boolean isPortrait = isScreenPortrait(this);
        MediaFormat mFormat = MediaFormat.createVideoFormat("video/avc", isPortrait ? width : height, isPortrait ? height : width);
        mFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        mFormat.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR);
        mFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        mFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        mFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFrame);

        if(null != encoder) {
            encoder.stop();
            encoder.configure(mFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        } else {
            try {
                encoder = MediaCodec.createEncoderByType("video/avc");
                encoder.configure(mFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                if (surface != null) {
                    surface.release();
                }
                surface = encoder.createInputSurface();
            } catch(IOException e) {
                e.printStackTrace();
            }
        }

        display.setSurface(surface);

        savePushThread = null;
        savePushThread = new ScreenRecordSaveFileAndPushThread(encoder, 1000000 / frameRate);  //图片编码部分
        savePushThread.setEncoderListener(this);
        encoder.start();
        savePushThread.start();
    }

    /**
     * First sends a local transit_intent. Then, if a session exists, it rebuilds the encoder with
     * width and height swapped in landscape, e.g. 720x1280 becomes 1280x720.
     */
    private BroadcastReceiver screenChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isPortraint = isScreenPortrait(context);

            Intent intentLocal = new Intent("transit_intent");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intentLocal);

            if(null != display && null != encoder) {
                if(!isPortraint) {
                    reConfigCodec(height, width);
                } else {
                    reConfigCodec(width, height);
                }
            } else {
                Log.e(TAG, " OnReceive() display == null or encoder == null");
            }
        }
    };

    /**
     * Maps the three bitrate action strings to high, middle and low levels; any other action
     * reaching the local registration changes nothing.
     */
    private BroadcastReceiver biterateChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String biterate = intent.getAction();
            // Changes that arrive before a record session exists are ignored.
            if(null == display || null == encoder) {
                return;
            }

            if(biterate.equals("高清")) {
                reConfigBitarate(BitrateType.BITRATE_HIGH);
            } else if(biterate.equals("流畅")) {
                reConfigBitarate(BitrateType.BITRATE_MIDDLE);
            } else if(biterate.equals("省流")) {
                reConfigBitarate(BitrateType.BITRATE_LOW);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        densityDpi = getResources().getDisplayMetrics().densityDpi;
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.CONFIGURATION_CHANGED");
        filter.addAction("高清");
        filter.addAction("流畅");
        filter.addAction("省流");

        registerReceiver(screenChangedReceiver, filter);
        LocalBroadcastManager.getInstance(this).registerReceiver(biterateChangedReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopForeground(true);

        unregisterReceiver(screenChangedReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(biterateChangedReceiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // nativeStop tears the session down and stops the service. Any other action tears down a
        // running session, and for nativeStart it starts the RTSP server and then screen capture.
        Notification notification;
        boolean createTransportSucc = true;

        if (intent != null) {
            notification = intent.getParcelableExtra("notification");
            if (notification != null) {
                // Uses notification id 2 and runs only when the intent carries a notification.
                startForeground(2, notification);
            }
            //get the config data
            frameRate = intent.getIntExtra("frameRate", Constants.DFRAME_RATE);
            rtspPort = intent.getIntExtra("rtspPort", Constants.RTSP_PORT);
            width = intent.getIntExtra("width", Constants.SCREEN_CAPTURE_WIDTH);
            height = intent.getIntExtra("height", Constants.SCREEN_CAPTURE_HEIGHT);
            bitRate = intent.getIntExtra("bitRate", Constants.BIT_RATE_MEDIA_CODEC);
            iFrame = intent.getIntExtra("i_frame", 1);

            if (intent.getAction() != null) {
                actionName = intent.getAction();
            }
        }

        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        dpi = metrics.densityDpi;

        // A null intent, as when the system restarts a sticky service, changes nothing, and the
        // config fields keep their values from the last intent.
        if(intent == null) {
            return Service.START_STICKY;
        }

        // Teardown goes from producer to consumer: drain thread, codec, projection, display, then
        // the RTSP server.
        if (intent.getAction() != null && actionName.equals("nativeStop")) {
            if (savePushThread != null) {
                savePushThread.exit();
            }
            if (encoder != null) {
                encoder.stop();
                encoder.release();
            }
            if (projection != null) {
                projection.stop();
            }
            if (display != null) {
                display.release();
            }
            if (streamServer != null) {
                streamServer.exit();
                streamServer = null;
            }
            Intent it = new Intent(this, ScreenRecordSaveFileAndPushService.class);
            stopService(it);
            // The stop notice carries the default port constant, not the port the server ran on.
            if (actionName.equals("nativeStop")) {
                //native Rtsp直播停止
                notifyStatusChange(ScreenSyncConstants.STATE_STOPPED, Constants.RTSP_PORT);
            }
        } else {
            //native RTsp直播的部分
            try {
                // Holds the port actually bound, which is reported with STATE_STARTED.
                int afterPort = rtspPort;
                // A start while a session runs replaces it, so the old one is released first.
                if (streamServer != null) {
                    if (savePushThread != null) {
                        savePushThread.exit();
                    }
                    if (encoder != null) {
                        encoder.stop();
                        encoder.release();
                    }
                    if (projection != null) {
                        projection.stop();
                    }
                    if (display != null) {
                        display.release();
                    }
                    streamServer.exit();
                }
                streamServer = new StreamServerThread();

                //native Rtsp直播部分，启动RTSP服务
                if (actionName.equals("nativeStart")) {
                    // Tries the requested port first. On failure, the same server object is exited
                    // and retried on the next ten ports in order, stopping at the first success;
                    // e.g. if 8554 fails, 8555 through 8564 are tried.
                    if (streamServer.init(frameRate, rtspPort, false)) {
                        streamServer.start();
                    } else {
                        Log.e("ScreenRecordServiceRoug", "create transport error!");
                        createTransportSucc = false;
                        if(null != streamServer) {
                            streamServer.exit();
                        } else {
                            streamServer = new StreamServerThread();
                        }

                        for(int i = 0; i < 10; i++) {
                            if(initRTSPServerAgain(streamServer, frameRate, rtspPort + i + 1)) {
                                streamServer.start();
                                createTransportSucc = true;
                                afterPort = rtspPort + i + 1;
                                Log.e("ScreenRecordService", "try success again, port: " + (rtspPort + i + 1));
                                break;
                            }
                            Log.e("ScreenRecordService", "create transport error, try again! portNum: " + (rtspPort + i + 1));
                        }
                    }
                }

                //native Rstp直播部分，捕获屏幕
                if (actionName.equals("nativeStart") && createTransportSucc) {
                    // Capture starts only when a port was bound; if all eleven ports fail, nothing
                    // is captured and no STATE_STARTED is sent.
                    try {
                        int resultCode = intent.getIntExtra("resultCode", 0);  //为默认值0
                        Intent data = intent.getParcelableExtra("data");

                        createRecordSession(resultCode, data);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Sent after createRecordSession either returns or throws IOException, since
                    // that exception is caught just above.
                    notifyStatusChange(ScreenSyncConstants.STATE_STARTED, afterPort);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("ScreenRecordServiceRoug", "create transport Exception!");
            }
        }
        return Service.START_STICKY;
    }

    private boolean initRTSPServerAgain(StreamServerThread streamServer_, int frameRate_, int port) {
        return streamServer_.init(frameRate_, port, false);
    }

    /**
     * Reports state and port to listeners in this process through a local broadcast.
     */
    private void notifyStatusChange(int castState, int castStateRtspPort) {
        Intent intent = new Intent("com.intent.action.screencast");
        intent.putExtra("state", castState);
        intent.putExtra("castStateRtspPort", castStateRtspPort);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Builds the first capture pipeline in order: configure the codec, take its input surface,
     * obtain the projection from the permission result, and create a virtual display that renders
     * into that surface. It then starts the codec and the drain thread. Width and height are the
     * intent values whatever the orientation.
     */
    private void createRecordSession(int resultCode, Intent data) throws IOException {
        Log.e(TAG, " Manufacture: " + DevicesUtils.getManufacture() + " model: " + DevicesUtils.getModel());

        MediaFormat format = MediaFormat.createVideoFormat("video/avc", width, height);

        if(DevicesUtils.getManufacture().equals("HUAWEI")) {
            if(DevicesUtils.getModel().equals("AGS2-W09HN") || DevicesUtils.getModel().equals("VTR-AL00")) {
                bitRate = 1200000;
            }
        } else if(DevicesUtils.getManufacture().equals("samsung")) {
            if(DevicesUtils.getModel().equals("SM-G9500")) {
                bitRate = 1200000;
            }
        }

        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFrame);

        if(DevicesUtils.getManufacture().equals("HUAWEI")) {
            if(DevicesUtils.getModel().equals("AGS2-W09HN") || DevicesUtils.getModel().equals("VTR-AL00")) {
                format.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.AVCProfileHigh);
            }
        } else if(DevicesUtils.getManufacture().equals("samsung")) {
            if(DevicesUtils.getModel().equals("SM-G9500")) {
                format.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.AVCProfileHigh);
            }
        }

        encoder = MediaCodec.createEncoderByType("video/avc");
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        surface = encoder.createInputSurface();

        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        projection = mediaProjectionManager.getMediaProjection(resultCode, data);
        // An empty callback is registered before createVirtualDisplay, which recent Android
        // releases require.
        projection.registerCallback(new MediaProjection.Callback() {}, null);

        display = projection.createVirtualDisplay(
                DISPLAY_NAME,
                width, height, dpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION,
                surface, null, null);

        savePushThread = new ScreenRecordSaveFileAndPushThread(encoder, 1000000 / frameRate);  //图片编码部分
        savePushThread.setEncoderListener(this);
        encoder.start();
        savePushThread.start();
    }

    @Override
    public void onEncodeAFrame(byte[] data) {
        StreamServerThread server = streamServer;
        // Milliseconds become microseconds and are split into whole seconds and the remainder,
        // e.g. 1234567 ms gives 1234 s and 567000 µs.
        if (server != null) {
            // seconds and remaining microseconds of the current time
            server.onFrameReady(data, (System.currentTimeMillis() * 1000) / 1000_000, (System.currentTimeMillis() * 1000) % 1000_000);
        }
    }
}
