/*
 * Full-screen camera streaming screen: it previews a camera on a SurfaceView, encodes frames to
 * H.264 and optional microphone audio to AAC, and hands encoded frames to a StreamServerThread
 * that serves them over RTSP. After all permissions are granted, setupView creates the camera and
 * startThread configures the video encoder and binds the server, retrying on up to ten following
 * ports. The push button then starts the encode thread, which reads the camera's byte queue and
 * calls back into onHWEncodeFrame; video frames reach the server only while pushSwitchStatus is
 * true. Camera index and mike state live in shared preferences, which cameraSwitch and mikeSwitch
 * read as the current state. A second push, a back press, destruction or a CODE_CLOSE_RTSP event
 * all end in exitPhysicalShow, which tells Flutter the stream closed and shuts each part down.
 */
package com.galmelix.boe_screen_cast.ui.activity

import android.Manifest
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.media.MediaFormat
import android.os.Bundle
import android.os.SystemClock
import android.util.DisplayMetrics
import android.util.Log
import android.view.SurfaceView
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout

import com.galmelix.baselibrary.ext.clickWithThrottle
import com.galmelix.boe_screen_cast.R
import com.galmelix.boe_screen_cast.PhysicalShow.AudioCapture
import com.galmelix.boe_screen_cast.PhysicalShow.AudioConfigurationException
import com.galmelix.boe_screen_cast.PhysicalShow.StartRecordingException
import com.galmelix.boe_screen_cast.PhysicalShow.QuatatecCamera
import com.galmelix.boe_screen_cast.base.MyBaseDatabindingActivity
import com.galmelix.boe_screen_cast.constants.BoeCameraCastConstants
import com.galmelix.boe_screen_cast.databinding.ActivityCameraCastBinding
import com.galmelix.boe_screen_cast.flutter.SocketMessageChannelPlugin
import com.galmelix.boe_screen_cast.model.SocketCode
import com.galmelix.boe_screen_cast.model.SocketData
import com.galmelix.boe_screen_cast.utils.CommonUtils
import com.galmelix.boe_screen_cast.utils.SharedPreUtils
import com.galmelix.boe_screen_cast.viewmodel.state.ActivityCameraCastViewModel
import com.permissionx.guolindev.PermissionX
import com.quatatec.screensync.StreamerLibrary
import com.quatatec.screensync.Utils.DevicesUtils
import com.galmelix.boe_screen_cast.thread.AudioCaptureAndEncodeThread
import com.galmelix.boe_screen_cast.thread.AudioCaptureAndHWEncodeThread
import com.galmelix.boe_screen_cast.thread.CameraHWEncodeThread
import com.galmelix.boe_screen_cast.thread.CameraSoftEncodeThread
import com.quatatec.screensync.cast.StreamServerThread

import java.io.IOException

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 摄像头相关
 */
class CameraCastActivity: MyBaseDatabindingActivity<ActivityCameraCastBinding, ActivityCameraCastViewModel>(),
    AudioCaptureAndHWEncodeThread.AudioAACHWEncoderListener,
    AudioCaptureAndEncodeThread.AudioAACSoftEncoderListener,
    CameraHWEncodeThread.CameraH264HWEncoderListener,
    CameraSoftEncodeThread.CameraH264SoftEncoderListener {
    companion object {
        private const val TAG = "CameraCastActivity"
    }
    /**
     * Fixed switch between the MediaCodec hardware path and the soft encode threads; every encode,
     * audio and teardown branch checks it.
     */
    private val useMediaCodec = true
    private var mSurfaceView: SurfaceView?=null
    /**
     * Set by setPlaceholder; when true the holder bar is the visible one, so icon changes go to
     * the *Holder views instead of the main bar.
     */
    private var useButtomCoverBar=false
    /**
     * True between the first and second press of the push button; the video callbacks drop frames
     * while it is false, while the audio callbacks do not check it.
     */
    var pushSwitchStatus=false

    /**
     * Created on demand by mikeSwitch through audioMediaCodecInit and set back to null when the
     * mike is turned off, so the next turn-on configures a new one.
     */
    private var audioHWEncoder: MediaCodec? = null
    /**
     * Configured in startThread but started only on the first push, after which
     * CameraHWEncodeThread feeds it.
     */
    private var videoHWEncoder: MediaCodec?=null
    private var odinCamera: QuatatecCamera? =null
    private var streamServer:StreamServerThread?=null

    private var cameraHWEncodeThread:CameraHWEncodeThread?=null
    private var cameraSoftEncodeThread:CameraSoftEncodeThread?=null

    private var audioCaptureAndHWEncodeThread:AudioCaptureAndHWEncodeThread?=null
    private var audioCaptureAndEncodeThread: AudioCaptureAndEncodeThread?=null
    private var audioCapture: AudioCapture?=null
    /**
     * Camera index read from preferences at setup; cameraSwitch only ever writes 0 or 1.
     */
    private var cameraFlag=0

    /**
     * Guards the hardware encoder start in doScreenCastOpenClose; it is set only on the stop path,
     * right before finish.
     */
    var startStatus=false
    private var mikeStatus=false
    var screenWidth: Int = 0
    var screenHeight: Int = 0
    lateinit var metrics: DisplayMetrics

    /**
     * Port the server actually bound: it stays RTSP_PORT unless a retry in startThread succeeds,
     * and the RTSP address sent to Flutter uses it.
     */
    var realRtspPort=BoeCameraCastConstants.RTSP_PORT

    override fun getLayoutId() = R.layout.activity_camera_cast

    override fun onCreate(savedInstanceState: Bundle?) {
        // The fullscreen flag is set before super.onCreate so it is in place before the base class
        // does its own setup.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        super.onCreate(savedInstanceState)
    }

    override fun initViews(savedInstanceState: Bundle?) {
        // Preferences are reset on every launch because cameraSwitch and mikeSwitch read them as
        // the live state, so each session starts from camera 0 with the mike off.
        mBinding.vm = mViewModel
        //切换到初始摄像头
        SharedPreUtils.getInstance(this).putInt("PhysicalShowCameraStatus",0)
        //把麦克风开关状态设为关
        SharedPreUtils.getInstance(this).putBoolean("PhysicalShowMikeStatus",false)
        metrics = DisplayMetrics()
        // Real metrics include the areas taken by system bars, so checkPlaceHolder measures the
        // gap against the whole display height.
        windowManager.defaultDisplay.getRealMetrics(metrics)
        screenWidth = metrics.widthPixels
        screenHeight = metrics.heightPixels
        // 720x1280 is the same size the video encoder and CameraHWEncodeThread use, so the gap
        // computed here is the space left under the scaled preview.
        setPlaceholder(checkPlaceHolder(720,1280,screenWidth,screenHeight))
        PermissionX.init(this)
            .permissions(
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            .request { allGranted, grantedList, deniedList ->
                if(allGranted){
                    // Preview, encoder and server setup run only when all three permissions are
                    // granted; otherwise the screen shows a toast and closes.
                    setupView()
                }else{
                    toast("\u8bf7\u60a8\u5148\u540c\u610f\u6743\u9650\u518d\u4f7f\u7528\u8be5\u529f\u80fd")
                    finish()
                }
            }
    }



    /**
     * 根据摄像头预览分辨率和屏幕尺寸判断底部剩余高度的情况
     * @param cameraPreWidth 摄像头预览分辨率中的宽
     * @param cameraPrePHeight 摄像头预览分辨率中的高
     * @param screenWidth 屏幕宽
     * @param screenHeight 屏幕高
     * @return result[0]为0表示没有剩余高度，为1表示剩余高度在32dp到84dp之间，为2表示其他情况；result[1]表示占位的高度
     */
    private fun checkPlaceHolder(cameraPreWidth:Int, cameraPrePHeight:Int, screenWidth: Int, screenHeight: Int): IntArray {
        val result = IntArray(2)
        // Both bounds are converted to pixels so they compare directly with diff, which is in
        // pixels.
        val minDiffer= CommonUtils.dip2px(this, 32f)
        val maxDiffer= CommonUtils.dip2px(this, 84f)
        //屏幕高度减去按屏幕宽度缩放后的预览高度
        val  diff = screenHeight - cameraPrePHeight * screenWidth / cameraPreWidth
        // Multiplication comes before division so integer truncation happens once. Example: a
        // 720x1280 preview on a 1080x1920 screen scales to 1280*1080/720 = 1920, diff is 0 and
        // case 0 applies; on 1080x2400, diff is 480 px, which is case 1 only if it lies between
        // the pixel values of 32dp and 84dp, otherwise case 2 with a fixed 120dp.
        if(diff<=0){
            result[0] = 0
            result[1] = 0
        }else if(diff>=minDiffer && diff<=maxDiffer){
            result[0] = 1
            result[1] = diff
        }else{
            result[0] = 2
            result[1] = CommonUtils.dip2px(this, 120f)
        }
        return result
    }

    /**
     * Applies checkPlaceHolder's result: case 0 keeps the main bar over a solid title bar, case 1
     * sizes viewPlaceholder to the gap under the main bar, and case 2 swaps in the holder bar and
     * sets useButtomCoverBar. A null or wrongly sized array changes nothing.
     */
    private fun setPlaceholder(set:IntArray?) {
        if (set == null || set.size != 2) {
            return
        } else {
            if (set[0] == 0) {
                useButtomCoverBar=false
                mBinding.rlTitleBarLayout.setBackgroundResource(R.color.blackLight)
            } else if (set[0] == 1) {
                if (null != mBinding.viewPlaceholder) {
                    mBinding.llButtonBarLayout.visibility = View.VISIBLE
                    mBinding.llButtonBarLayoutHolder.visibility = View.GONE
                    val layoutParams =
                        mBinding.viewPlaceholder.layoutParams as LinearLayout.LayoutParams
                    layoutParams.height = set[1]
                    mBinding.viewPlaceholder.layoutParams = layoutParams
                    mBinding.viewPlaceholder.visibility = View.VISIBLE
                    useButtomCoverBar=false
                }
            } else if (set[0] == 2) {
                if (null != mBinding.llButtonBarLayoutHolder && null != mBinding.llButtonBarLayout) {
                    mBinding.viewPlaceholder.visibility = View.GONE
                    mBinding.llButtonBarLayout.visibility = View.GONE
                    mBinding.llButtonBarLayoutHolder.visibility = View.VISIBLE
                    useButtomCoverBar=true
                }
            }
        }
    }

    private fun setupView() {
        // The camera is created before startThread because the soft path calls encoderStart on it
        // and both encode paths later read its byte queue.
        mSurfaceView=SurfaceView(this)
        mBinding.rlPreview.addView(mSurfaceView)
        cameraFlag=SharedPreUtils.getInstance(this).getInt("PhysicalShowCameraStatus",0)
        odinCamera=QuatatecCamera(this.getExternalFilesDir(null))
        odinCamera!!.setPreviewView(mSurfaceView,cameraFlag)
        startThread(odinCamera)
    }

    override fun initListener() {
        // Each action is bound on both button sets because setPlaceholder makes only one of them
        // visible.
        mBinding.ivPicCapture.clickWithThrottle {
            doScreenCastOpenClose()
        }
        mBinding.ivPicCaptureHolder.clickWithThrottle {
            doScreenCastOpenClose()
        }
        mBinding.ivMikeSwitch.clickWithThrottle {
            mikeSwitch()
        }
        mBinding.ivMikeSwitchHolder.clickWithThrottle {
            mikeSwitch()
        }
        mBinding.ivCameraSwitch.clickWithThrottle {
            cameraSwitch()
        }
        mBinding.ivCameraSwitchHolder.clickWithThrottle {
            cameraSwitch()
        }
        mBinding.tvCancel.clickWithThrottle {
            onBackPressed()
        }
        // The "00:" prefix holds only for the first hour; after that the chronometer shows the hours.
        mBinding.timer.setOnChronometerTickListener {
            if (SystemClock.elapsedRealtime() - it.base >= 3600000) it.format = null
        }
    }

    /**
     * Toggles the stored index between 0 and 1, switches the live camera, stores the new value and
     * passes it to a running hardware encode thread; before the first push the safe call does
     * nothing and the thread reads the index from preferences when it is created.
     */
    private fun cameraSwitch() {
        val cameraFlag=if(SharedPreUtils.getInstance(this).getInt("PhysicalShowCameraStatus",0)==0){
            1
        }else{
            0
        }
        changeCamera(cameraFlag)
        SharedPreUtils.getInstance(this).putInt("PhysicalShowCameraStatus",cameraFlag)
        if(useMediaCodec){
            cameraHWEncodeThread?.setCameraID(cameraFlag)
        }
    }

    private fun changeCamera(cameraFlag: Int) {
        if(odinCamera!=null){
            odinCamera!!.changeCamera(cameraFlag)
        }else{
            Log.e(TAG,"odinCamera == null")
        }
    }

    /**
     * pushSwitchStatus picks the branch: the first press starts pushing, the second stops it and
     * closes the screen.
     */
    private fun doScreenCastOpenClose() {
        if(!pushSwitchStatus){
            if (useMediaCodec) {
                if (!startStatus) {
                    // start() returns Unit, so the elvis return fires only when the encoder is
                    // null, leaving pushing off and the UI unchanged.
                    videoHWEncoder?.start() ?: return  //启动视频编码器
                    // The thread takes the camera's byte queue and the already configured encoder
                    // at 720x1280, matching the size set in videoMediaCodecInit.
                    cameraHWEncodeThread=CameraHWEncodeThread(odinCamera?.getByteQueue(), videoHWEncoder, this.getExternalFilesDir(null), 720, 1280)
                    cameraHWEncodeThread!!.setCameraID(SharedPreUtils.getInstance(this).getInt("PhysicalShowCameraStatus",0))
                    cameraHWEncodeThread!!.setCameraH264HWEncoderListener(this)
                    cameraHWEncodeThread!!.start()
                }
            }else{
                cameraSoftEncodeThread=CameraSoftEncodeThread(odinCamera?.getByteQueue(),this.getExternalFilesDir(null))
                cameraSoftEncodeThread!!.setCameraH264SoftEncoderListener(this)
                cameraSoftEncodeThread!!.start()
            }
            if(null!=odinCamera) {
                odinCamera!!.setTransferFlag(true)
            }
            // The address is built from the Wi-Fi IP, realRtspPort and the /screen path, so it
            // reflects any port retry done in startThread.
            SocketMessageChannelPlugin.sendMessageToFlutter(SocketData(SocketCode.CODE_TO_FLUTTER_SEND_RTSP_ADDR_CAMERA, "rtsp://" + com.quatatec.screensync.CommonUtils.getWifiAddress(this) + ":" + realRtspPort + "/screen"))
            if(useButtomCoverBar){
                mBinding.ivPicCaptureHolder.setImageResource(R.mipmap.audio_video_push)
                mBinding.timer.base = SystemClock.elapsedRealtime()
                // Computed right after base is set, so the value is 0 and the format becomes
                // "00:%s", a prefix ahead of the chronometer's minutes and seconds.
                val hour = ((SystemClock.elapsedRealtime() - mBinding.timer.base) / 1000 / 60)
                mBinding.timer.format = "0$hour:%s"
                mBinding.timer.start()
            }else {
                mBinding.ivPicCapture.setImageResource(R.mipmap.audio_video_push)
                mBinding.timer.base = SystemClock.elapsedRealtime()
                val hour = ((SystemClock.elapsedRealtime() - mBinding.timer.base) / 1000 / 60)
                mBinding.timer.format = "0$hour:%s"
                mBinding.timer.start()
            }
            pushSwitchStatus=true
            mBinding.tvSelect.text="\u70b9\u51fb\u6309\u94ae\u5173\u95ed\u76f4\u64ad"
            mBinding.tvSelectHolder.text="\u70b9\u51fb\u6309\u94ae\u5173\u95ed\u76f4\u64ad"
        } else {
            if (useButtomCoverBar){
                mBinding.ivPicCaptureHolder.setImageResource(R.drawable.shape_play)
                // Resetting base before stop leaves the display at zero.
                mBinding.timer.base = SystemClock.elapsedRealtime() //计时器清零
                mBinding.timer.stop() //停止计时
            } else {
                mBinding.ivPicCapture.setImageResource(R.drawable.shape_play)
                mBinding.timer.base = SystemClock.elapsedRealtime() //计时器清零
                mBinding.timer.stop() //停止计时
            }
            startStatus=true
            pushSwitchStatus=false
            mBinding.tvSelect.text="\u70b9\u51fb\u6309\u94ae\u5f00\u59cb\u76f4\u64ad"
            mBinding.tvSelectHolder.text="\u70b9\u51fb\u6309\u94ae\u5f00\u59cb\u76f4\u64ad"
            // Flutter is told the stream closed before finish; finish leads to onDestroy, which
            // runs exitPhysicalShow and sends the same close message again.
            SocketMessageChannelPlugin.sendMessageToFlutter(SocketData(SocketCode.CODE_CLOSE_RTSP, "\u5173\u95ed\u63a8\u6d41"))
            finish()
        }
    }


    /**
     * Prepares the encoder, then binds the RTSP server at RTSP_PORT and, on failure, at up to ten
     * following ports. Example: if RTSP_PORT and RTSP_PORT+1 fail and RTSP_PORT+2 binds, the loop
     * starts the server, sets realRtspPort to RTSP_PORT+2 and ends with i at 2. If all eleven
     * tries fail, exitPhysicalShow tears everything down; if the video encoder was not created, no
     * server is made at all.
     */
    private fun startThread(mCamera: QuatatecCamera?) {
        if(useMediaCodec){
            videoMediaCodecInit()
            if (videoHWEncoder == null) {
                Log.e(TAG, "HW Video MediaCodec Init Error")
                return
            }
        }else{
            if (mCamera != null) {
                mCamera.encoderStart(720, 1280)
            }
        }
        streamServer = StreamServerThread()
        val baseLocalPort = BoeCameraCastConstants.RTSP_PORT //RTSP 初始端口号
        val maxTryCount = 10
        //创建网络服务
        var res=streamServer!!.init(
            BoeCameraCastConstants.DFRAME_RATE, //帧率
            baseLocalPort,  //rtsp listen port
            true
        )
        if (!res) {
            Log.e(TAG, "create transport error! we will try again")
            //依次尝试后续端口
            var i = 0
            while (i < maxTryCount && !res) {
                if (streamServer==null) {
                    streamServer = StreamServerThread()
                }
                res=streamServer!!.init(
                    BoeCameraCastConstants.DFRAME_RATE, //帧率
                    baseLocalPort + i + 1,  //rtsp listen port
                    true
                )
                if(!res){
                    Log.e(
                        TAG,
                        "create transport error! we will try again port: " + (baseLocalPort + i + 1)
                    )
                }else{
                    // start() runs only for the port that bound; res being true then ends the
                    // loop.
                    streamServer?.start()
                    realRtspPort=baseLocalPort+i+1
                }
                i++
            }
            if (!res) {
                exitPhysicalShow()
            }
        } else {
            Log.d(TAG, "create transport success")
            //开始推流
            if(streamServer!=null){
                streamServer!!.start()
            }
        }
    }

    /**
     * 初始化视频硬编码器，部分华为和三星机型使用较低码率和 High profile
     */
    private fun videoMediaCodecInit() {
        try {
            // The listed manufacturer and model pairs get a fixed 1200000 bit/s; every other
            // device uses BIT_RATE_MEDIA_CODEC.
            val bitrate = if (
                (DevicesUtils.getManufacture() == "HUAWEI"
                        && (DevicesUtils.getModel() == "AGS2-W09HN"
                        || DevicesUtils.getModel() == "VTR-AL00")) ||
                (DevicesUtils.getManufacture() == "samsung" && DevicesUtils.getModel() == "SM-G9500")
            ) {
                1200000
            } else {
                BoeCameraCastConstants.BIT_RATE_MEDIA_CODEC
            }
            val videoFormat = MediaFormat.createVideoFormat(
                MediaFormat.MIMETYPE_VIDEO_AVC, //h264
                720, 1280
            )
            // Semi-planar YUV420 is declared as the input layout, so the frames the encode thread
            // queues must already be in that layout.
            videoFormat.setInteger(
                MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar
            )
            videoFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate)
            videoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, BoeCameraCastConstants.DFRAME_RATE) //采集帧率
            //关键帧间隔2s
            videoFormat.setInteger(
                MediaFormat.KEY_I_FRAME_INTERVAL,
                BoeCameraCastConstants.I_FRAME_MEDIA_CODEC
            )
            // High profile is set for the same device pairs that got the lower bit rate; every
            // other device leaves the profile to the encoder's default.
            if (DevicesUtils.getManufacture() == "HUAWEI") {
                if (DevicesUtils.getModel() == "AGS2-W09HN" ||
                    DevicesUtils.getModel() == "VTR-AL00"
                ) {
                    videoFormat.setInteger(
                        MediaFormat.KEY_PROFILE,
                        MediaCodecInfo.CodecProfileLevel.AVCProfileHigh
                    )
                }
            } else if (DevicesUtils.getManufacture() == "samsung") {
                if (DevicesUtils.getModel() == "SM-G9500") {
                    videoFormat.setInteger(
                        MediaFormat.KEY_PROFILE,
                        MediaCodecInfo.CodecProfileLevel.AVCProfileHigh
                    )
                }
            }
            videoHWEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC)
            if (null != videoHWEncoder) {
                // Configured only; doScreenCastOpenClose starts it on the first push.
                videoHWEncoder!!.configure(
                    videoFormat,
                    null,
                    null,
                    MediaCodec.CONFIGURE_FLAG_ENCODE
                )
            } else {
                Log.e(TAG, "create video encoder error")
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Finds an encoder for AAC at the given sample rate and channel count, then adds bit rate, LC
     * profile and a 10240-byte max input size before configuring it. The search runs before those
     * keys are set, so it matches on mime, rate and channels only.
     */
    private fun audioMediaCodecInit(){
        try {
            val audioFormat =
                MediaFormat.createAudioFormat(
                    MediaFormat.MIMETYPE_AUDIO_AAC,
                    BoeCameraCastConstants.MIKE_SAMPLE_RATE_IN_HZ,
                    BoeCameraCastConstants.MIKE_SAMPLE_CHANNELS
                )
            //查找支持该格式的音频编码器名
            val realCodec=MediaCodecList(MediaCodecList.ALL_CODECS).findEncoderForFormat(audioFormat)
            audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, BoeCameraCastConstants.AAC_ENCODER_BITRATE)
            audioFormat.setInteger(
                MediaFormat.KEY_AAC_PROFILE,
                MediaCodecInfo.CodecProfileLevel.AACObjectLC
            )
            audioFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 10240)
            audioHWEncoder = MediaCodec.createByCodecName(realCodec)
            if (null != audioHWEncoder) {
                audioHWEncoder!!.configure(
                    audioFormat,
                    null,
                    null,
                    MediaCodec.CONFIGURE_FLAG_ENCODE
                )
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Preferences, not mikeStatus, hold the state between calls: they are read at the start and
     * written at the end of each branch. Turning on writes true only after capture and the encode
     * thread have started, so an AudioConfigurationException or StartRecordingException leaves the
     * stored state off.
     */
    private fun mikeSwitch() {
        mikeStatus=SharedPreUtils.getInstance(this).getBoolean("PhysicalShowMikeStatus",false)
        Log.d(TAG, " mikeStatus: $mikeStatus")
        if(mikeStatus){
            if (useMediaCodec) {
                if (audioCaptureAndHWEncodeThread != null) {
                    audioCaptureAndHWEncodeThread!!.exit()
                    audioCaptureAndHWEncodeThread=null
                }
                if (audioHWEncoder != null) {
                    // The next turn-on sees null here and configures a new encoder through
                    // audioMediaCodecInit.
                    audioHWEncoder=null
                }
            } else {
                if (audioCaptureAndEncodeThread != null) {
                    audioCaptureAndEncodeThread!!.exit()
                    audioCaptureAndEncodeThread=null
                }
            }
            if (audioCapture != null) {
                audioCapture!!.endCapture()
            }
            SharedPreUtils.getInstance(this).putBoolean("PhysicalShowMikeStatus",false)
            if(useButtomCoverBar){
                mBinding.ivMikeSwitchHolder.visibility= View.VISIBLE
                mBinding.ivMikeSwitchHolder.setImageResource(R.mipmap.mike_close)
            } else {
                mBinding.ivMikeSwitch.visibility= View.VISIBLE
                mBinding.ivMikeSwitch.setImageResource(R.mipmap.mike_close)
            }
        } else {
            // A new AudioCapture is made on every turn-on.
            audioCapture = AudioCapture()
            try {
                if (useMediaCodec) {
                    if (audioHWEncoder == null) {
                        Log.d(TAG, " audioHWEncoder == null")
                        audioMediaCodecInit()
                        if (audioHWEncoder == null) {
                            Log.e(TAG, "HW Audio MediaCodec Init Error")
                            // Returning here skips the preference write, so the mike stays off.
                            return
                        }
                    }else{
                        Log.e(TAG, " audioHWEncoder != null")
                    }
                } else {
                    StreamerLibrary.aacEncoderInit(
                        1,
                        48000,
                        128 * 1024,
                        "libfdk_aac"
                    )
                }
                // initMetaData comes before startCapture, and the encode thread is built from the
                // capture's instance and buffer size, so it is created only after both.
                audioCapture!!.initMetaData()
                audioCapture!!.startCapture()
                if(useButtomCoverBar){
                    mBinding.ivMikeSwitchHolder.visibility= View.VISIBLE
                    mBinding.ivMikeSwitchHolder.setImageResource(R.mipmap.mike_switch)
                } else {
                    mBinding.ivMikeSwitch.visibility= View.VISIBLE
                    mBinding.ivMikeSwitch.setImageResource(R.mipmap.mike_switch)
                }
                if (useMediaCodec) {
                    if (audioHWEncoder != null) {
                        // A codec fresh from configure must be started before the thread can queue
                        // buffers into it.
                        audioHWEncoder!!.start()
                    }
                    audioCaptureAndHWEncodeThread = AudioCaptureAndHWEncodeThread(
                        audioCapture!!.getInstance(), audioHWEncoder,audioCapture!!.getBufferSizeInBytes()
                    )
                    audioCaptureAndHWEncodeThread!!.setAudioAACHWEncoderListener(this)
                    audioCaptureAndHWEncodeThread!!.start()
                } else {
                    audioCaptureAndEncodeThread = AudioCaptureAndEncodeThread(
                        audioCapture!!.getInstance(),
                        audioCapture!!.getBufferSizeInBytes()
                    )
                    audioCaptureAndEncodeThread!!.start()
                    audioCaptureAndEncodeThread!!.setAudioAACSoftEncoderListener(this)
                }
                SharedPreUtils.getInstance(this).putBoolean("PhysicalShowMikeStatus",true)
            } catch (e: AudioConfigurationException) {
                e.printStackTrace()
            } catch (e: StartRecordingException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 主动停止推流
     */
    private fun exitPhysicalShow(){
        // Can run more than once, after a back press and again in onDestroy; each part is set to
        // null after shutdown so a second call skips it, while the close message is sent every
        // time and odinCamera is not cleared.
        SocketMessageChannelPlugin.sendMessageToFlutter(SocketData(SocketCode.CODE_CLOSE_RTSP, "\u5173\u95ed\u63a8\u6d41"))

        if(null!=odinCamera){
            odinCamera!!.onDestory()
        }

        if(streamServer!=null){
            streamServer!!.exit()
            streamServer = null
        }

        if(null!=cameraSoftEncodeThread){
            cameraSoftEncodeThread!!.exit()
            cameraSoftEncodeThread = null
        }
        if(null!=cameraHWEncodeThread){
            cameraHWEncodeThread!!.exit()
            cameraHWEncodeThread = null
        } else {
            // Without a push the thread never took the encoder, so it is released here.
            videoHWEncoder?.release()
        }
        // Cleared in both cases, so the null check in doScreenCastOpenClose blocks any further
        // push.
        videoHWEncoder = null

        if(null!=audioCaptureAndEncodeThread){
            audioCaptureAndEncodeThread!!.exit()
            audioCaptureAndEncodeThread=null
        }
        if(null!=audioCaptureAndHWEncodeThread){
            audioCaptureAndHWEncodeThread!!.exit()
            audioCaptureAndHWEncodeThread=null
        }
        if(null!=audioCapture){
            audioCapture!!.endCapture()
            audioCapture=null
        }
    }

    override fun onDestroy() {
        // Teardown runs before super.onDestroy so threads that call back into this activity stop
        // first.
        exitPhysicalShow()
        super.onDestroy()
    }

    override fun onBackPressedSupport() {
        exitPhysicalShow()
        super.onBackPressedSupport()
    }

    override fun onSoftEncodeAFrame(frame: ByteArray?) {
        if (streamServer != null && pushSwitchStatus) {
            // Wall-clock milliseconds become microseconds, then split into seconds and leftover
            // microseconds. Example: 5250 ms gives pts 5250000, sent as 5 s and 250000 µs.
            val pts = System.currentTimeMillis() * 1000
            streamServer?.onFrameReady(frame, pts / 1000000, pts % 1000000)
        }
    }

    override fun onAACSoftEncodeAFrame(frame: ByteArray?) {
        // Audio frames are forwarded whenever the server exists, without the pushSwitchStatus
        // check that video has.
        if (streamServer != null) {
            val pts = System.currentTimeMillis() * 1000
            streamServer?.onAudioFrameReady(frame, pts / 1000000, pts % 1000000)
        }
    }

    /**
     * Hardware callbacks carry seconds and microseconds from the encode thread, and these are
     * passed on unchanged.
     */
    override fun onHWEncodeFrame(frame: ByteArray?, tvSec: Long, tvUsec: Long) {
        if (streamServer != null && pushSwitchStatus) {
            streamServer?.onFrameReady(frame, tvSec, tvUsec)
        }
    }

    override fun onAACHWEncodeAFrame(frame: ByteArray?, tvSec: Long, tvUsec: Long) {
        if (streamServer != null) {
            streamServer?.onAudioFrameReady(frame, tvSec, tvUsec)
        }
    }

    /**
     * Runs on the main thread, so a close request from Flutter takes the same path as a back
     * press: teardown first, then the base back handling.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(socketData: SocketData) {
        when(socketData.code){
            SocketCode.CODE_CLOSE_RTSP->{
                onBackPressedSupport()
            }
        }
    }


    /**
     * Returns true to the base class's bus hook; onEvent is this class's subscriber method.
     */
    override fun haveBus() = true

    override fun initData() {
    }
}
