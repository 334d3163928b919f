package com.galmelix.yiyunasst.yiyunasst

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.galmelix.boe_screen_cast.ui.activity.MainCastActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The start: the Application and MainActivity come up, the Dart side asks for the main cast screen
 * with a device name, and the screen's text and what native code sent to Dart are printed.
 * `mvn -q test -Dtest=AppStartTest -Dstart.name=<name>` runs it with another name.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun startOpensTheMainCastScreenForTheNameDartGives() {
        val name = System.getProperty("start.name") ?: "客厅电视"
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val dart = main.flutterEngine!!.dartExecutor

        val call = dart.callMethod("method_channel_main_app", "jumpToActivity", mapOf("data" to name))
        val intent = shadowOf(main).nextStartedActivity
        val screen = Robolectric.buildActivity(MainCastActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        val texts = ArrayList<String>()
        collectTexts(screen.window.decorView, texts)
        println("Dart got: $call")
        println("Screen: ${screen.javaClass.simpleName} ${texts.filter { it.isNotEmpty() }}")
        println("Sent to Dart: ${dart.sentToDart("messageChannelPath")}")

        assertEquals(name, call.result)
        assertTrue(texts.contains("已连接：设备$name"))
        assertTrue(dart.sentToDart("messageChannelPath").any { it.toString().contains("\"code\":1002") })
    }

    private fun collectTexts(view: View, out: MutableList<String>) {
        if (view is TextView) out.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) collectTexts(view.getChildAt(i), out)
    }
}
