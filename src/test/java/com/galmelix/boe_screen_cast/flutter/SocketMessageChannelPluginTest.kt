/*
 * Starts the Flutter MainActivity and exchanges JSON-encoded SocketData with the plugin on
 * "messageChannelPath". Every message from Dart is answered with a code 10000 acknowledgement.
 * Code 200 shows a toast, only 1003 and 1103 are posted to EventBus, and a null message gets an
 * empty reply. Messages to Dart are dropped until a channel is attached.
 */
package com.galmelix.boe_screen_cast.flutter

import android.widget.TextView
import com.blankj.utilcode.util.GsonUtils
import com.galmelix.boe_screen_cast.model.SocketData
import com.galmelix.yiyunasst.yiyunasst.MainActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SocketMessageChannelPluginTest {
    private val path = "messageChannelPath"
    private val posted = ArrayList<Int>()

    @Subscribe
    fun onEvent(d: SocketData) {
        posted.add(d.code)
    }

    private fun dart() = Robolectric.buildActivity(MainActivity::class.java).setup().get().flutterEngine!!.dartExecutor

    private fun json(code: Int, data: String) = GsonUtils.toJson(SocketData(code, data))

    @Test
    fun dartMessagesAreHandledAndAnswered() {
        val dart = dart()
        EventBus.getDefault().register(this)
        // The acknowledgement every handled message gets back.
        val ack = listOf<Any>(json(10000, "收到"))
        assertEquals(ack, dart.sendMessage(path, json(200, "")))
        assertEquals("连接成功", ShadowToast.getLatestToast().view!!.findViewById<TextView>(android.R.id.message).text)
        for (code in listOf(1003, 400, 1103)) assertEquals(ack, dart.sendMessage(path, json(code, "x")))
        // Code 400 is answered but not posted.
        assertEquals(listOf(1003, 1103), posted)
        assertEquals(emptyList<Any>(), dart.sendMessage(path, null))
        EventBus.getDefault().unregister(this)
    }

    @Test
    fun sendsToDartOnlyOnceAttached() {
        // Clears the static channel by reflection so the first send happens with no engine
        // attached.
        SocketMessageChannelPlugin::class.java.getDeclaredField("messageChannel").apply { isAccessible = true }.set(SocketMessageChannelPlugin, null)
        SocketMessageChannelPlugin.sendMessageToFlutter(SocketData(1000, "a"))
        val dart = dart()
        // The message sent before attaching never reaches Dart.
        assertEquals(emptyList<Any>(), dart.sentToDart(path))
        SocketMessageChannelPlugin.sendMessageToFlutter(SocketData(1000, "b"))
        assertEquals(listOf<Any>(json(1000, "b")), dart.sentToDart(path))
    }
}
