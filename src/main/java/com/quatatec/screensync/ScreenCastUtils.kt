/*
 * Drives screen casting in two steps: startRTSPService asks the system for screen-capture consent,
 * and once the activity gets that result, startCastScreenService hands the result code and data to
 * one of two recording services chosen by push type. The stored port, frame rate and bit rate
 * travel with fixed size and I-frame constants. switchBitrate later changes quality by sending
 * local broadcasts. Settings come from Constants unless the four-argument constructor or Builder
 * supplies them.
 */
package com.quatatec.screensync

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.util.Log

import com.quatatec.screensync.Constants.Constants

import com.quatatec.screensync.cast.ScreenRecordSaveFileAndPushService
import com.quatatec.screensync.cast.ScreenRecordService

class ScreenCastUtils() {

    /**
     * These start from Constants, and only the four-argument constructor replaces them; it is also
     * the only place mContext gets set.
     */
    private var mRTSPPort = Constants.RTSP_PORT
    private var mFrameRate = Constants.DFRAME_RATE
    private var mBitRateMediaCodec = Constants.BIT_RATE_MEDIA_CODEC

    private var mContext: Context? = null
    private var notifications: Notifications? = null

    constructor(
        context: Context, mRTSPPort: Int,
        mFrameRate: Int, mBitRateMediaCodec: Int
    ) : this() {
        this.mContext = context
        this.mRTSPPort = mRTSPPort
        this.mFrameRate = mFrameRate
        this.mBitRateMediaCodec = mBitRateMediaCodec
    }

    /**
     * As an inner class, Builder can only be created from an existing ScreenCastUtils, yet build
     * returns a new instance that takes none of the outer one's settings.
     */
    inner class Builder {
        private var rtspPort = Constants.RTSP_PORT
        private var frameRate = Constants.DFRAME_RATE
        private var bitRateMediaCodec = Constants.BIT_RATE_MEDIA_CODEC

        fun setRTSPPort(port: Int): Builder {
            rtspPort = port
            return this
        }

        fun setFrameRate(frameRate: Int): Builder {
            this.frameRate = frameRate
            return this
        }

        fun setBitRateMediaCodec(bitRate: Int): Builder {
            bitRateMediaCodec = bitRate
            return this
        }

        fun build(context: Context): ScreenCastUtils {
            return ScreenCastUtils(context, rtspPort, frameRate, bitRateMediaCodec)
        }
    }

    /**
     * 开启推流服务
     *
     * @param activity
     */
    fun startRTSPService(activity: Activity, requestCode: Int) {
        Log.d("AAAAAA", "ScreenCastUtils startRTSPService")
        // The intent opens the system consent dialog, whose outcome reaches the activity's
        // onActivityResult under requestCode; the !! throws if the service lookup returned null.
        val mediaProjectionManager =
            activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager?
        activity.startActivityForResult(
            mediaProjectionManager!!.createScreenCaptureIntent(),
            requestCode
        )
    }

    /**
     * 开启屏幕录制服务
     *
     * @param activity
     * @param resultCode
     * @param data
     */
    fun startCastScreenService(
        activity: Activity,
        resultCode: Int,
        data: Intent,
        typePushing: Int
    ): Boolean {
        Log.d("AAAAAA", "ScreenCastUtils startCastScreenService")
        Log.d(
            "AAAAAA",
            "mRTSPPort = $mRTSPPort , mFrameRate = $mFrameRate , mBitRateMediaCodec = $mBitRateMediaCodec"
        )
        // Notifications is built from mContext, which stays null for instances made with the
        // no-argument constructor.
        notifications = Notifications(mContext)
        // A null notification throws here, before any service intent exists, so no service is
        // started.
        val notification = notifications!!.recording() ?: throw NullPointerException()
        var serviceIntent: Intent? = null
        // typePushing picks the service; any other value leaves serviceIntent null, so the method
        // returns false.
        if (typePushing == ScreenCastType.SCREEN_CAST_TYPE_ROUGH) {
            serviceIntent = Intent(activity, ScreenRecordSaveFileAndPushService::class.java)
        } else if (typePushing == ScreenCastType.SCREEN_CAST_TYPE_FINE) {
            serviceIntent = Intent(activity, ScreenRecordService::class.java)
        }

        // The chosen service receives the consent data and resultCode through these extras, along
        // with the notification and the nativeStart action.
        if (serviceIntent != null) {
            serviceIntent.putExtra("rtspPort", mRTSPPort)
            serviceIntent.putExtra("frameRate", mFrameRate)
            serviceIntent.putExtra("width", Constants.SCREEN_CAPTURE_WIDTH)
            serviceIntent.putExtra("height", Constants.SCREEN_CAPTURE_HEIGHT)
            serviceIntent.putExtra("data", data)
            serviceIntent.putExtra("resultCode", resultCode)
            serviceIntent.putExtra("notification", notification)
            serviceIntent.putExtra("bitRate", mBitRateMediaCodec)
            serviceIntent.putExtra("i_frame", Constants.I_FRAME_MEDIA_CODEC)
            serviceIntent.action = "nativeStart"
        }
        // Only push types 1 and 2 have a service to start.
        if (serviceIntent == null) {
            return false
        }
        // From Android O on, a service started this way must call startForeground within a short
        // time limit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            activity.startForegroundService(serviceIntent)
        } else {
            activity.startService(serviceIntent)
        }
        return true
    }

    /**
     * 切换码率
     *
     * @param bitrateLevel
     */
    fun switchBitrate(context: Context, bitrateLevel: Int) {
        // Each known level maps to its own fixed action string with no extras for local receivers,
        // and unknown levels do nothing.
        when (bitrateLevel) {
            BitrateType.BITRATE_HIGH -> {
                Log.d("AAAAAA", "BITRATE_HIGH")
                CommonUtils.sendLocalBroadcast(context, "高清", null)
            }
            BitrateType.BITRATE_MIDDLE -> {
                Log.d("AAAAAA", "BITRATE_MIDDLE")
                CommonUtils.sendLocalBroadcast(context, "流畅", null)
            }
            BitrateType.BITRATE_LOW -> {
                Log.d("AAAAAA", "BITRATE_LOW")
                CommonUtils.sendLocalBroadcast(context, "省流", null)
            }
            else -> {
            }
        }
    }


}
