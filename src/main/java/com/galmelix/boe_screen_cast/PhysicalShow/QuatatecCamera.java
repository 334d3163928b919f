/*
 * Owns one legacy Camera and its preview on a SurfaceView. Preview runs only while both an open
 * camera and a valid surface exist; whichever arrives last starts it, from openCamera or from
 * surfaceCreated. Frames go to byteQueue only while transferFlag is set, for another thread to
 * take. changeCamera releases the camera and then reopens, and onDestory tears everything down.
 */
package com.galmelix.boe_screen_cast.PhysicalShow;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.galmelix.boe_screen_cast.constants.BoeCameraCastConstants;
import com.quatatec.screensync.StreamerLibrary;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.LinkedTransferQueue;

/**
 * Opens a camera (0 back, 1 front) and previews NV21 frames, 1280x720 where the camera offers it,
 * else 640x480, on a SurfaceView. While the transfer flag is on, every preview frame is queued for
 * the encode thread.
 */
public class QuatatecCamera implements Camera.PreviewCallback, SurfaceHolder.Callback {

    private final static String TAG = "QuatatecCamera";

    /**
     * Unbounded, so each offered frame stays until it is taken or onDestory clears the queue.
     */
    private final LinkedTransferQueue<byte[]> byteQueue = new LinkedTransferQueue<>();
    /**
     * volatile because callers set the flag while onPreviewFrame reads it, possibly on another
     * thread.
     */
    private volatile boolean transferFlag = false;
    private Camera camera;
    private SurfaceHolder holder;
    /**
     * Decides whether openCamera may start the preview at once or must leave that to
     * surfaceCreated.
     */
    private boolean surfaceReady = false;

    /**
     * dir is the app's files directory given by the screen; the preview does not write to it.
     */
    public QuatatecCamera(File dir) {
    }

    public LinkedTransferQueue<byte[]> getByteQueue() {
        return byteQueue;
    }

    public void setTransferFlag(boolean flag) {
        transferFlag = flag;
    }

    /**
     * Opens the camera now; the preview starts on the view's surface once that surface exists.
     */
    public void setPreviewView(SurfaceView surfaceView, int cameraId) {
        holder = surfaceView.getHolder();
        holder.addCallback(this);
        // A surface that already exists when the callback is added gets no surfaceCreated call, so
        // its state is read here.
        surfaceReady = holder.getSurface() != null && holder.getSurface().isValid();
        openCamera(cameraId);
    }

    public void changeCamera(int cameraId) {
        // The old camera is released before the new one is opened; openCamera reuses the same
        // holder and starts the preview at once if the surface is still ready.
        releaseCamera();
        openCamera(cameraId);
    }

    public void encoderStart(int width, int height) {
        // The native encoder gets the given size and the constant frame rate. The preview size
        // chosen in openCamera is not passed on by itself.
        StreamerLibrary.h264EncoderInit(width, height, BoeCameraCastConstants.DFRAME_RATE);
    }

    public void onDestory() {
        // The flag is cleared first so no frame is queued during teardown. The queue is cleared
        // last to drop frames still waiting.
        transferFlag = false;
        if (holder != null) {
            holder.removeCallback(this);
        }
        releaseCamera();
        byteQueue.clear();
    }

    private void openCamera(int cameraId) {
        try {
            // Open throws when the camera is missing or in use. The field then stays null, so the
            // surface callbacks and releaseCamera skip it.
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            Log.e(TAG, "open camera " + cameraId + " failed", e);
            camera = null;
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        int width = BoeCameraCastConstants.CAMERA_PREVIEW_WIDTH_DEFAULT;
        int height = BoeCameraCastConstants.CAMERA_PREVIEW_HEIGHT_DEFAULT;
        // The default size stays unless the list has an exact CAMERA_PREVIEW_WIDTH x
        // CAMERA_PREVIEW_HEIGHT entry. A camera that offers only other sizes keeps the default.
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            if (size.width == BoeCameraCastConstants.CAMERA_PREVIEW_WIDTH
                    && size.height == BoeCameraCastConstants.CAMERA_PREVIEW_HEIGHT) {
                width = size.width;
                height = size.height;
            }
        }
        parameters.setPreviewSize(width, height);
        parameters.setPreviewFormat(ImageFormat.NV21);
        camera.setParameters(parameters);
        // The screen is portrait: turn the sensor image upright on the display.
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front images are mirrored, so the rotation is taken the other way. A front sensor at
            // 270 gives (360 - 270) % 360 = 90, while a back sensor at 90 gives 90 directly.
            camera.setDisplayOrientation((360 - info.orientation % 360) % 360);
        } else {
            camera.setDisplayOrientation(info.orientation % 360);
        }
        // Each newly opened camera needs the callback set; without it no frames reach byteQueue.
        camera.setPreviewCallback(this);
        if (surfaceReady) {
            startPreview();
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            Log.e(TAG, "start preview failed", e);
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (transferFlag && data != null) {
            // The array is queued as it is, without copying.
            byteQueue.offer(data);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // If no camera is open yet, openCamera will start the preview later because the flag is
        // now true.
        surfaceReady = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Only the preview stops. The camera stays open, so a recreated surface restarts the
        // preview through surfaceCreated.
        surfaceReady = false;
        if (camera != null) {
            camera.stopPreview();
        }
    }
}
