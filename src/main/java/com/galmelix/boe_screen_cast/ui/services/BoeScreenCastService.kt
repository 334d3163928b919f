/*
 * Runs as a started service for the length of a screen cast and tears the cast down when it ends.
 * The companion start and stop launch or end the service and set the shared isCastScreen flag.
 * Each start command registers a local receiver for stream-disconnect broadcasts and a system
 * receiver for screen on and off. Screen off starts a connection-check thread and screen on
 * discards it. Stopping always goes through the companion stop, called directly, from a
 * CODE_CLOSE_RTSP EventBus event, or from the disconnect broadcast. onDestroy then runs
 * stopRecord, which sends nativeStop to a recording service, notifies Flutter, clears the saved
 * push status and unregisters both receivers.
 */
package com.galmelix.boe_screen_cast.ui.services

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.IBinder

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.blankj.utilcode.util.ThreadUtils
import com.galmelix.boe_screen_cast.flutter.SocketMessageChannelPlugin
import com.galmelix.boe_screen_cast.model.SocketCode
import com.galmelix.boe_screen_cast.model.SocketData
import com.galmelix.boe_screen_cast.thread.rtspClientConnectionCheckThread
import com.galmelix.boe_screen_cast.utils.FloatUtils
import com.galmelix.boe_screen_cast.utils.SharedPreUtils
import com.quatatec.screensync.cast.ScreenRecordSaveFileAndPushService
import com.quatatec.screensync.cast.ScreenRecordService

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BoeScreenCastService : Service() {
    // 选择停止的录屏服务：true 为 ScreenRecordSaveFileAndPushService，否则为 ScreenRecordService
    private var rough = true
    private var rtspClientConnectionCheckThread: rtspClientConnectionCheckThread? = null

    companion object {
        /**
         * Set by start and stop right after the request is made, not by the service's own
         * lifecycle, so it shows the last request rather than whether the service is running.
         */
        var isCastScreen = false
        fun start(context: Context) {
            context.startService(Intent(context, BoeScreenCastService::class.java))
            isCastScreen = true
        }

        fun stop(context: Context) {
            context.stopService(Intent(context, BoeScreenCastService::class.java))
            isCastScreen = false
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Paired with the unregister in onDestroy, so onEvent only receives SocketData while this
        // service instance exists.
        EventBus.getDefault().register(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Runs on every start request. The check thread is only created here, unless one is kept
        // from an earlier request; it is started only when the screen turns off.
        if (rtspClientConnectionCheckThread == null) {
            rtspClientConnectionCheckThread = rtspClientConnectionCheckThread(this)
        }
        initReceiver()
        // The base Service result is START_STICKY on current targets, so the system may recreate
        // the service after killing it.
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onBind(intent: Intent?): IBinder? {
        // Start-only service: bind requests get no binder.
        return null
    }

    override fun onDestroy() {
        stopRecord()
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(socketData: SocketData) {
        when (socketData.code) {
            SocketCode.CODE_CLOSE_RTSP -> {
                // Only CODE_CLOSE_RTSP is handled. Going through stop ends the service, and
                // onDestroy then runs stopRecord, which itself sends CODE_CLOSE_RTSP on to
                // Flutter.
                stop(applicationContext)
            }
        }
    }

    /**
     * 停止录屏服务
     */
    private fun stopRecord() {
        FloatUtils.destroyFloatingWindow()

        val intent = if (rough) {
            Intent(this, ScreenRecordSaveFileAndPushService::class.java)
        } else {
            Intent(this, ScreenRecordService::class.java)
        }
        // The stop is sent as a startService intent with the nativeStop action rather than through
        // stopService, so the chosen recording service receives it as a command.
        intent.action = "nativeStop"
        startService(intent)
        SocketMessageChannelPlugin.sendMessageToFlutter(SocketData(SocketCode.CODE_CLOSE_RTSP, "关闭推流"))
        // Resets the saved ScreenPushStatus so later readers see no active push.
        SharedPreUtils.getInstance(application).putBoolean("ScreenPushStatus", false)

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mCastStateReceiver)
        // These calls undo initReceiver. Context.unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        unregisterReceiver(screenStatusReceiver)
        // Tells the check thread to exit if one is held; the field keeps its reference.
        if (rtspClientConnectionCheckThread != null) {
            rtspClientConnectionCheckThread!!.exit()
        }
    }

    /**
     * 录屏状态监听以及灭屏状态监听
     */
    private fun initReceiver() {
        val intentFilters = IntentFilter()
        // Of these actions, only rtspClientDisconnetion leads to any work in mCastStateReceiver.
        intentFilters.addAction("transit_intent")
        //推流连接断开
        intentFilters.addAction("rtspClientDisconnetion")
        // LocalBroadcastManager only delivers broadcasts sent through the same manager inside this
        // app process.
        LocalBroadcastManager.getInstance(this).registerReceiver(mCastStateReceiver, intentFilters)
        val screenFilter = IntentFilter()
        screenFilter.addAction(Intent.ACTION_SCREEN_ON)
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF)
        // Screen on and off broadcasts reach only receivers registered at runtime like this one,
        // not receivers declared in the manifest.
        registerReceiver(screenStatusReceiver, screenFilter)
    }

    /**
     * Screen off starts the check thread, creating one first if none is held. Screen on tells the
     * held thread to exit and drops it, so the next screen off builds a new thread object.
     */
    private val screenStatusReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            synchronized(this) {
                if (Intent.ACTION_SCREEN_ON == intent.action) {
                    if (rtspClientConnectionCheckThread != null) {
                        rtspClientConnectionCheckThread!!.exit()
                        rtspClientConnectionCheckThread = null
                    }
                }
                if (Intent.ACTION_SCREEN_OFF == intent.action) {
                    if (rtspClientConnectionCheckThread != null) {
                        rtspClientConnectionCheckThread!!.start()
                    } else {
                        // Built with the receiver's context, whereas onStartCommand passes the
                        // service itself.
                        rtspClientConnectionCheckThread = rtspClientConnectionCheckThread(context)
                        rtspClientConnectionCheckThread!!.start()
                    }
                }
            }
        }
    }

    /**
     * 推流连接状态监听，连接断开时停止本服务
     */
    private val mCastStateReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            ThreadUtils.runOnUiThread {
                // Cannot be null here, because the filter only matches intents that carry one of
                // its actions.
                when (intent.action!!) {
                    "rtspClientDisconnetion" -> {
                        // 停止录屏服务
                        stop(applicationContext)
                    }
                }
            }
        }
    }

}
