/*
 * The screen shown after a connection: it shows the connected device name, sends this phone's
 * brand and model to Flutter, and offers screen or camera casting, each behind a confirm dialog.
 * Disconnect destroys the floating window and sends CODE_CLOSE_SOCKET to Flutter before leaving. A
 * CODE_CLOSE_SOCKET SocketData that arrives on EventBus also closes the screen, which is why
 * haveBus returns true.
 */
package com.galmelix.boe_screen_cast.ui.activity

import android.os.Build
import android.os.Bundle

import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.DeviceUtils
import com.galmelix.baselibrary.ext.clickWithThrottle
import com.galmelix.boe_screen_cast.R
import com.galmelix.boe_screen_cast.base.MyBaseDatabindingActivity
import com.galmelix.boe_screen_cast.databinding.ActivityMainCastBinding
import com.galmelix.boe_screen_cast.flutter.SocketMessageChannelPlugin
import com.galmelix.boe_screen_cast.model.SocketCode
import com.galmelix.boe_screen_cast.model.SocketData
import com.galmelix.boe_screen_cast.utils.FloatUtils
import com.galmelix.boe_screen_cast.viewmodel.state.ActivityMainCastViewModel
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnCancelListener
import com.lxj.xpopup.interfaces.OnConfirmListener

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainCastActivity : MyBaseDatabindingActivity<ActivityMainCastBinding, ActivityMainCastViewModel>() {
    override fun initData() {

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main_cast
    }

    override fun initViews(savedInstanceState: Bundle?) {
        BarUtils.setStatusBarColor(this, ContextCompat.getColor(this,R.color.white))
        BarUtils.setStatusBarLightMode(this, true)
        mBinding.vm = mViewModel
        // With no "data" extra, the unknown-device text is added after the prefix.
        mViewModel.showDeviceName.value = "已连接：设备" + (intent.getStringExtra("data") ?: "未知设备")
        // This is sent each time initViews runs; if the plugin has no channel yet, the message is
        // dropped without any error.
        SocketMessageChannelPlugin.sendMessageToFlutter(
            SocketData(
                SocketCode.CODE_TO_FLUTTER_SEND_DEVICE_NAME,
                Build.BRAND + " " + DeviceUtils.getModel(),
                "android"
            )
        )

    }

    override fun initListener() {
        mBinding.rlPhoneScreen.clickWithThrottle {
            //投送手机屏幕
            showPhoneScreenDialog()
        }
        mBinding.rlMobileBooth.clickWithThrottle {
            //投送摄像头
            showPhysicalDialog()
        }
        mBinding.tvDisconnect.clickWithThrottle {
            // The floating window is removed first, then Flutter is told to close the socket, and
            // then the activity is left.
            FloatUtils.destroyFloatingWindow()
            SocketMessageChannelPlugin.sendMessageToFlutter(
                SocketData(
                    SocketCode.CODE_CLOSE_SOCKET,
                    ""
                )
            )
            onBackPressed()
        }
        // Unlike tvDisconnect, this only goes back and leaves the floating window and the socket
        // as they are.
        mBinding.tvBreakLink.clickWithThrottle {
            onBackPressed()
        }

    }

    /**
     * 投送摄像头
     */
    private fun showPhysicalDialog() {
        XPopup.Builder(this)
            .asConfirm("是否开始投射摄像头", "您可以选择打开或者关闭MIC，也可以选择前置 或者后置摄像头。") {
                gotoActivity(CameraCastActivity::class.java)
            }
            .show()
    }


    /**
     * 手机屏幕投送
     */
    private fun showPhoneScreenDialog() {
        // The asConfirm lambda is empty; the OnConfirmListener given to setListener opens the
        // floating window and then starts casting.
        XPopup.Builder(this)
            .asConfirm(
                "是否开始投屏",
                "因为安卓系统的安全限制，您需要同意一次提示的屏幕获取权限和应用上层权限，以保持投屏稳定性。"
            ) {}
            .setListener(
                OnConfirmListener {
                    FloatUtils.openFloatingWindow(this)
                    startCasting()
                },
                OnCancelListener { }).show()
    }

    fun startCasting() {
        ScreenCastActivity.goHere(this, true)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Receives SocketData posted to EventBus, for example by SocketMessageChannelPlugin for codes
     * 1003 and 1103 from Flutter. Only 1103 closes this screen, and it runs on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(socketData: SocketData) {
        if (socketData.code == SocketCode.CODE_CLOSE_SOCKET) {
            onBackPressedSupport()
        }
    }

    override fun haveBus() = true

    override fun haveHandler() = true

}
