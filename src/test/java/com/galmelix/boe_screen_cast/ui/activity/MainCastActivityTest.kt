/*
 * Drives MainCastActivity under Robolectric. Each test builds MainActivity to get its Flutter
 * engine's DartExecutor, then starts the cast screen with a device name in the "data" extra and
 * idles the main looper. Tests click the binding's tiles and buttons, and press dialog buttons by
 * their text. They then check started activities, the FloatUtils floating window and the messages
 * sent to Dart on the channel path. The @After hook destroys the floating window so its state does
 * not carry into the next test.
 */
package com.galmelix.boe_screen_cast.ui.activity

import android.content.Intent
import android.os.Build
import android.os.Looper
import android.view.View
import com.blankj.utilcode.util.DeviceUtils
import com.galmelix.boe_screen_cast.utils.FloatUtils
import com.galmelix.yiyunasst.yiyunasst.MainActivity
import io.flutter.embedding.engine.dart.DartExecutor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainCastActivityTest {
    private val path = "messageChannelPath"
    private lateinit var dart: DartExecutor

    /**
     * Rebuilds MainActivity on every call and overwrites dart, so sent() and sendMessage use the
     * engine from the latest call. Passing null leaves the extra null.
     */
    private fun screen(name: String? = "客厅"): MainCastActivity {
        dart = Robolectric.buildActivity(MainActivity::class.java).setup().get().flutterEngine!!.dartExecutor
        val i = Intent().putExtra("data", name)
        return Robolectric.buildActivity(MainCastActivity::class.java, i).setup().get().also { shadowOf(Looper.getMainLooper()).idle() }
    }

    /**
     * Gathers the views under this one whose text matches t. An empty list means nothing matched.
     */
    private fun View.byText(t: String) = ArrayList<View>().also { findViewsWithText(it, t, View.FIND_VIEWS_WITH_TEXT) }

    /**
     * Clicks the first matching view in the latest shown dialog. It throws if no dialog is shown
     * or no view has that text.
     */
    private fun tap(t: String) = ShadowDialog.getLatestDialog().window!!.decorView.byText(t)[0].performClick()

    /**
     * Lets one second of looper time pass, running delayed tasks, so the next tile click is not a
     * quick repeat; the camera test shows a quick repeat is dropped.
     */
    private fun later() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /**
     * Messages sent to Dart on the channel, as strings for comparison with JSON text.
     */
    private fun sent() = dart.sentToDart(path).map { it.toString() }

    @After
    fun noFloat() = FloatUtils.destroyFloatingWindow()

    @Test
    fun showsDeviceAndReportsPhoneToDart() {
        // Exactly one view must show the name from the extra after the fixed prefix.
        assertEquals(1, screen().window.decorView.byText("已连接：设备客厅").size)
        // Building the screen sends one code 1002 message. Its data is Build.BRAND, a space and
        // DeviceUtils.getModel(), and its platform is android.
        assertEquals(listOf("{\"code\":1002,\"data\":\"${Build.BRAND} ${DeviceUtils.getModel()}\",\"platform\":\"android\"}"), sent())
        // A null extra shows a fallback name in place of the device name.
        assertEquals(1, screen(null).window.decorView.byText("已连接：设备未知设备").size)
    }

    @Test
    fun phoneTileCancelDoesNothingConfirmOpensFloatAndScreenCast() {
        val s = screen()
        s.mBinding.rlPhoneScreen.performClick()
        tap("取消")
        // Cancel must start no activity and show no floating window.
        assertNull(shadowOf(s).nextStartedActivity)
        assertFalse(FloatUtils.isShow())
        later()
        s.mBinding.rlPhoneScreen.performClick()
        tap("确定")
        // Confirm shows the floating window and starts ScreenCastActivity with SCREEN_NEED_OPEN
        // set to true.
        assertTrue(FloatUtils.isShow())
        val i = shadowOf(s).nextStartedActivity
        assertEquals(ScreenCastActivity::class.java.name, i.component!!.className)
        assertTrue(i.getBooleanExtra("SCREEN_NEED_OPEN", false))
    }

    @Test
    fun cameraTileDropsQuickSecondClickAndConfirmOpensCameraCast() {
        val s = screen()
        s.mBinding.rlMobileBooth.performClick()
        // The second click comes with no idling in between, so only one dialog may appear.
        s.mBinding.rlMobileBooth.performClick()
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        tap("确定")
        assertEquals(CameraCastActivity::class.java.name, shadowOf(s).nextStartedActivity.component!!.className)
    }

    @Test
    fun disconnectClosesFloatTellsDartAndLeavesBreakLinkOnlyLeaves() {
        val s = screen()
        FloatUtils.openFloatingWindow(s)
        // Float is opened from s before b is built. Break link on b then finishes only b, keeps
        // the float and sends no 1103.
        val b = screen()
        b.mBinding.tvBreakLink.performClick()
        assertTrue(b.isFinishing)
        assertTrue(FloatUtils.isShow())
        assertFalse(sent().any { it.contains("1103") })
        // Disconnect on s closes the float, makes a code 1103 message the last one sent and
        // finishes s.
        s.mBinding.tvDisconnect.performClick()
        assertFalse(FloatUtils.isShow())
        assertTrue(sent().last().contains("\"code\":1103"))
        assertTrue(s.isFinishing)
    }

    @Test
    fun closeFromDartLeavesScreen() {
        val s = screen()
        // A code 1103 message coming from Dart on the same channel finishes the screen.
        dart.sendMessage(path, "{\"code\":1103,\"data\":\"\"}")
        assertTrue(s.isFinishing)
    }
}
