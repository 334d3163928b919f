/*
 * A started service driven by two intent actions. "nativeStart" binds the RTSP server to a free
 * port and then builds the projection, the image reader, the virtual display and the encode
 * thread. "nativeStop" tears these down, server first. These fields are shared by both actions and
 * by onSoftEncodeAFrame, which stamps each encoded frame with the time and passes it to the
 * server. Each state change is sent as a local broadcast carrying the port.
 */
package com.quatatec.screensync.cast;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quatatec.screensync.Constants.Constants;
import com.quatatec.screensync.Constants.ScreenSyncConstants;
import com.quatatec.screensync.StreamerLibrary;

import java.nio.ByteBuffer;
import java.util.concurrent.LinkedTransferQueue;

/**
 * The soft-encode path: the screen is mirrored through MediaProjection into an RGBA ImageReader,
 * each image is queued for H264SoftEncodeThread, and its frames go to the RTSP StreamServerThread.
 * It takes the same extras and actions ("nativeStart", "nativeStop") as
 * ScreenRecordSaveFileAndPushService and broadcasts the same states.
 */
public class ScreenRecordService extends Service implements H264SoftEncodeThread.H264SoftEncoderListener {

    private static final String TAG = "ScreenRecordService";

    /**
     * Shared with the encode thread: the reader listener offers images and the thread takes them.
     * The queue has no bound.
     */
    private final LinkedTransferQueue<ImageReaderBuffer> imageQueue = new LinkedTransferQueue<>();
    /**
     * Numbers images in arrival order. It starts at 0 once per service instance and is not reset
     * between sessions.
     */
    private long imageIndex;

    private MediaProjection projection;
    private ImageReader imageReader;
    private VirtualDisplay display;
    private H264SoftEncodeThread encodeThread;
    private StreamServerThread streamServer;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // true also removes the notification, so it does not outlive the service.
        stopForeground(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            // The system restarts a sticky service with a null intent, and there is nothing to
            // start or stop then.
            return Service.START_STICKY;
        }
        Notification notification = intent.getParcelableExtra("notification");
        if (notification != null) {
            // When an intent carries a notification, the service goes to the foreground under id 2
            // before any capture begins.
            startForeground(2, notification);
        }
        if ("nativeStop".equals(intent.getAction())) {
            // The server goes first, so an encode thread blocked on a client is released before
            // exit() waits for it.
            if (streamServer != null) {
                streamServer.exit();
                streamServer = null;
            }
            if (encodeThread != null) {
                encodeThread.exit();
            }
            if (display != null) {
                display.release();
            }
            if (imageReader != null) {
                imageReader.close();
            }
            if (projection != null) {
                projection.stop();
            }
            // The service stops itself. The stopped state is reported with the default RTSP_PORT
            // constant, not the port bound at start.
            stopService(new Intent(this, ScreenRecordService.class));
            notifyStatusChange(ScreenSyncConstants.STATE_STOPPED, Constants.RTSP_PORT);
        } else if ("nativeStart".equals(intent.getAction())) {
            int frameRate = intent.getIntExtra("frameRate", Constants.DFRAME_RATE);
            int rtspPort = intent.getIntExtra("rtspPort", Constants.RTSP_PORT);
            // The requested port first, then the next ten.
            StreamServerThread server = new StreamServerThread();
            // With rtspPort 8554, ports 8554 through 8564 are tried, eleven in all. If every init
            // fails, nothing is started and no state is broadcast.
            for (int port = rtspPort; port <= rtspPort + 10; port++) {
                if (server.init(frameRate, port, false)) {
                    streamServer = server;
                    streamServer.start();
                    // Capture is set up only once a port is bound, so failing on every port leaves
                    // no projection running.
                    createRecordSession(intent.getIntExtra("resultCode", 0), intent.getParcelableExtra("data"),
                            intent.getIntExtra("width", Constants.SCREEN_CAPTURE_WIDTH), intent.getIntExtra("height", Constants.SCREEN_CAPTURE_HEIGHT), frameRate);
                    notifyStatusChange(ScreenSyncConstants.STATE_STARTED, port);
                    break;
                }
                Log.e(TAG, "create transport error, port: " + port);
            }
        }
        return Service.START_STICKY;
    }

    private void createRecordSession(int resultCode, Intent data, int width, int height, int frameRate) {
        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        projection = manager.getMediaProjection(resultCode, data);
        // An empty callback. On recent Android versions a callback must be registered before
        // createVirtualDisplay is called.
        projection.registerCallback(new MediaProjection.Callback() {}, null);

        // acquireLatestImage needs maxImages of at least 2. Older images are dropped, so under
        // load frames are skipped rather than backed up in the reader.
        imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        imageReader.setOnImageAvailableListener(reader -> {
            Image image = reader.acquireLatestImage();
            if (image == null) {
                return;
            }
            Image.Plane plane = image.getPlanes()[0];
            ByteBuffer buffer = plane.getBuffer();
            // The bytes are copied so the image can be closed at once. Row and pixel stride travel
            // with them because rows may be padded beyond width * 4 bytes.
            byte[] bytes = new byte[buffer.remaining()];
            buffer.get(bytes);
            imageQueue.offer(new ImageReaderBuffer(image.getTimestamp(), imageIndex++, bytes,
                    image.getWidth(), image.getHeight(), plane.getRowStride(), plane.getPixelStride()));
            // Closing returns the image to the reader, which holds only two.
            image.close();
        }, null);
        display = projection.createVirtualDisplay("ScreenCapture", width, height,
                getResources().getDisplayMetrics().densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION, imageReader.getSurface(), null, null);

        // The native encoder is sized to the capture before the encode thread starts taking
        // images.
        StreamerLibrary.h264EncoderInit(width, height, frameRate);
        encodeThread = new H264SoftEncodeThread(imageQueue, getExternalFilesDir(null));
        encodeThread.setH264SoftEncoderListener(this);
        encodeThread.start();
    }

    private void notifyStatusChange(int castState, int castStateRtspPort) {
        Intent intent = new Intent("com.intent.action.screencast");
        intent.putExtra("state", castState);
        intent.putExtra("castStateRtspPort", castStateRtspPort);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onSoftEncodeAFrame(byte[] data) {
        // The field is read once, so the check and the call use the same server even if nativeStop
        // clears the field in between.
        StreamServerThread server = streamServer;
        if (server != null) {
            // now is in microseconds with millisecond precision and is split into whole seconds
            // and a microsecond remainder. For example, 5123 ms gives 5123000 µs, sent as 5 s and
            // 123000 µs.
            long now = System.currentTimeMillis() * 1000;
            server.onFrameReady(data, now / 1000000, now % 1000000);
        }
    }
}
