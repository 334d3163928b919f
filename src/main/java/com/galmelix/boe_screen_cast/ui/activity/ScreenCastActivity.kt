/*
 * Runs the screen-cast screen and its casting start-up. initData registers a local broadcast
 * receiver and, when the launch flag asks for it, calls startCasting. startCasting builds a
 * ScreenCastUtils and starts its RTSP service with request code 1, and the permission result comes
 * back through onActivityResult to handleRecordScreenRequest, which starts the capture and
 * BoeScreenCastService. The receiver reads cast-state broadcasts and uses the shared start flag so
 * that the RTSP address goes to Flutter only when casting was not already started. Bitrate choices
 * are saved in SPUtils and shown as one highlighted icon out of three.
 */
package com.galmelix.boe_screen_cast.ui.activity

import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.SPUtils
import com.galmelix.baselibrary.ext.clickWithThrottle
import com.galmelix.boe_screen_cast.R
import com.galmelix.boe_screen_cast.base.MyBaseDatabindingActivity
import com.galmelix.boe_screen_cast.databinding.ActivityScreenCastBinding
import com.galmelix.boe_screen_cast.flutter.SocketMessageChannelPlugin
import com.galmelix.boe_screen_cast.model.SocketCode
import com.galmelix.boe_screen_cast.model.SocketData
import com.galmelix.boe_screen_cast.ui.dialog.ProgressCenterPopupView
import com.galmelix.boe_screen_cast.ui.services.BoeScreenCastService
import com.galmelix.boe_screen_cast.utils.SharedPreUtils
import com.galmelix.boe_screen_cast.viewmodel.state.ActivityScreenCastViewModel
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.quatatec.screensync.BitrateType
import com.quatatec.screensync.CommonUtils
import com.quatatec.screensync.Constants.Constants
import com.quatatec.screensync.Constants.ScreenSyncConstants
import com.quatatec.screensync.ScreenCastType
import com.quatatec.screensync.ScreenCastUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 *作用:投屏页面
 **/
class ScreenCastActivity : MyBaseDatabindingActivity<ActivityScreenCastBinding, ActivityScreenCastViewModel>() {

    private lateinit var screenCastUtils: ScreenCastUtils
    private var progressDialog: ProgressDialog? = null
    private var mPop: BasePopupView? = null

    companion object {
        /**
         * Puts the flag under the "SCREEN_NEED_OPEN" key, which initData reads back with a default
         * of false.
         */
        fun goHere(context: Context, isNeedOpenScreen: Boolean) {
            val bundle = Bundle()
            val intent = Intent(context, ScreenCastActivity::class.java)
            bundle.putBoolean("SCREEN_NEED_OPEN", isNeedOpenScreen)
            intent.putExtras(bundle)
            context.startActivity(intent,bundle)
        }
    }

    override fun haveBus(): Boolean {
        return true
    }
    private var rough = true
    override fun getLayoutId(): Int {
        return R.layout.activity_screen_cast
    }

    override fun initViews(savedInstanceState: Bundle?) {
        BarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white))
        BarUtils.setStatusBarLightMode(this, true)
        mBinding.vm = mViewModel
    }

    override fun initData() {
        val needOpen = intent.getBooleanExtra("SCREEN_NEED_OPEN", false)
        initReceiver()
        // The start flag set here decides whether the first cast broadcast sends the address. With
        // needOpen it is false, so the first broadcast sends it. Otherwise it is true, so nothing
        // is sent until a broadcast that is not STATE_STARTED resets it.
        if (needOpen){
            startCasting()
            start = false
        }else{
            start = true
        }
    }
    // 初始化 receiver
    private fun initReceiver() {
        //注册录屏广播的接受者
        val filter = IntentFilter()
        // Must match the action checked in SendScreenBroadcastReceiver.onReceive.
        filter.addAction("com.intent.action.screencast")
        receiver = SendScreenBroadcastReceiver()
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter)
    }
    override fun initListener() {
        // Each bitrate click uses a new ScreenCastUtils instance and not the screenCastUtils
        // field, because that field is only assigned in startCasting. Each click also saves the
        // choice and shows only its own icon.
        mBinding.llShenliu.setOnClickListener {
            ScreenCastUtils().switchBitrate(this,BitrateType.BITRATE_LOW)
            SPUtils.getInstance().put("BITERATE",BitrateType.BITRATE_LOW)
            mBinding.ivShenliu.visibility = View.VISIBLE
            mBinding.ivChangui.visibility = View.INVISIBLE
            mBinding.ivGaoqin.visibility = View.INVISIBLE
        }


        mBinding.llChangui.setOnClickListener {
            mBinding.ivShenliu.visibility = View.INVISIBLE
            mBinding.ivChangui.visibility = View.VISIBLE
            mBinding.ivGaoqin.visibility = View.INVISIBLE
            SPUtils.getInstance().put("BITERATE",BitrateType.BITRATE_MIDDLE)
            ScreenCastUtils().switchBitrate(this,BitrateType.BITRATE_MIDDLE)

        }
        mBinding.llGaoqin.setOnClickListener {
            mBinding.ivShenliu.visibility = View.INVISIBLE
            mBinding.ivChangui.visibility = View.INVISIBLE
            mBinding.ivGaoqin.visibility = View.VISIBLE
            SPUtils.getInstance().put("BITERATE",BitrateType.BITRATE_HIGH)
            ScreenCastUtils().switchBitrate(this,BitrateType.BITRATE_HIGH)
        }
        // Restores the highlighted icon from the saved bitrate, using BITRATE_MIDDLE when nothing
        // is stored. A stored value that matches none of the three branches leaves the icons
        // unchanged.
        when(SPUtils.getInstance().getInt("BITERATE",BitrateType.BITRATE_MIDDLE)){
            BitrateType.BITRATE_LOW->{
                mBinding.ivShenliu.visibility = View.VISIBLE
                mBinding.ivChangui.visibility = View.INVISIBLE
                mBinding.ivGaoqin.visibility = View.INVISIBLE
            }
            BitrateType.BITRATE_MIDDLE->{
                mBinding.ivShenliu.visibility = View.INVISIBLE
                mBinding.ivChangui.visibility = View.VISIBLE
                mBinding.ivGaoqin.visibility = View.INVISIBLE
            }
            BitrateType.BITRATE_HIGH->{
                mBinding.ivShenliu.visibility = View.INVISIBLE
                mBinding.ivChangui.visibility = View.INVISIBLE
                mBinding.ivGaoqin.visibility = View.VISIBLE
            }
        }
        // Stops BoeScreenCastService before closing, while tvBreakLink below only closes the
        // screen and leaves the service running.
        mBinding.serverBtn.clickWithThrottle {
            BoeScreenCastService.stop(applicationContext)
            onBackPressedSupport()
        }
        mBinding.tvBreakLink.clickWithThrottle {
            onBackPressedSupport()
        }

    }

    /**
     * Shared between initData and the receiver. It holds whether the last cast broadcast reported
     * STATE_STARTED, and the address is sent only while it is false.
     */
    private var start = false

    override fun onDestroy() {
        // Pairs with the registration in initReceiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
        super.onDestroy()
    }

    /**
     * 重写返回键
     */
    override fun onBackPressedSupport() {
        finish()
    }


    private lateinit var receiver: SendScreenBroadcastReceiver
    fun startCasting() {
        // This dialog stays up until onActivityResult dismisses it.
        progressDialog = ProgressDialog(this)
        progressDialog?.setMessage("正在投屏中...")
        progressDialog?.show()
        // Casts at 30 frames per second with the RTSP service on port 8888.
        screenCastUtils = ScreenCastUtils().Builder()
            .setFrameRate(30)
            .setBitRateMediaCodec(Constants.BIT_RATE_MEDIA_CODEC)
            .setRTSPPort(8888)
            .build(this)
        screenCastUtils.startRTSPService(this, 1)
        // Saves the push status as true as soon as the start is requested, before the permission
        // result arrives.
        SharedPreUtils.getInstance(this).putBoolean("ScreenPushStatus", true)
    }
    fun showProgress(){
        // The popup is destroyed on dismiss, so each call creates a new ProgressCenterPopupView.
        mPop = XPopup.Builder(this)
            .isDestroyOnDismiss(true)
            .asCustom(ProgressCenterPopupView(this))
            .show()
    }
    fun hideProgress(){
        mPop?.dismiss()
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Dismissed for every request code, before the result is checked.
        progressDialog?.dismiss()
        handleRecordScreenRequest(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }
    /**
     * Runs on the main thread. Only CODE_CLOSE_RTSP is acted on, and it closes the screen, while
     * every other code is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(socketData:SocketData) {
        when (socketData.code) {
            SocketCode.CODE_CLOSE_RTSP -> {
                finish()
            }
        }
    }
    private fun handleRecordScreenRequest(requestCode: Int, resultCode: Int, data: Intent?) {
        // 1 is the request code this activity passes to startRTSPService. Other request codes
        // are ignored.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // A successful result without data cannot start the capture, so the screen closes.
                if (data == null) {
                    finish()
                    return
                }

                // Uses the screenCastUtils built in startCasting, and always with the rough cast
                // type.
                screenCastUtils.startCastScreenService(this, resultCode, data, ScreenCastType.SCREEN_CAST_TYPE_ROUGH)
                BoeScreenCastService.start(applicationContext)
                // mPop is only set by showProgress, so this does nothing if that was never called.
                hideProgress()
            } else {
                // A refused permission closes the screen.
                finish()
            }
        }
    }

    inner class SendScreenBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action!!) {
                "com.intent.action.screencast" -> {
                    // A missing state counts as stopped, and a missing port falls back to
                    // Constants.RTSP_PORT.
                    val castState = intent.getIntExtra("state", ScreenSyncConstants.STATE_STOPPED)
                    val rtspPort = intent.getIntExtra("castStateRtspPort", Constants.RTSP_PORT)
                    Log.d("AAAAAA", "wifiAddress = ${CommonUtils.getWifiAddress(this@ScreenCastActivity)} , rtspPort = $rtspPort")
                    if (!start){
                        SocketMessageChannelPlugin.sendMessageToFlutter(SocketData(SocketCode.CODE_TO_FLUTTER_SEND_RTSP_ADDR, "rtsp://" + CommonUtils.getWifiAddress(this@ScreenCastActivity) + ":" + rtspPort + "/screen"))
                    }
                    start = castState == ScreenSyncConstants.STATE_STARTED
                }
            }
        }
    }
}
