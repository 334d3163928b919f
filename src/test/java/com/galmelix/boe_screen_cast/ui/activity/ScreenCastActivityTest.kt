/*
 * Exercises ScreenCastActivity and the two services behind a cast under Robolectric. cast() walks
 * the full start: MainActivity's engine gets a jumpToActivity call and the phone tile on the
 * started MainCastActivity is confirmed. The cast page then gets a projection consent result, and
 * both services are built from the intents the app queued and given a start command. The RTSP port
 * is parsed from the last message sent to Dart. Tests read the recording service's private fields
 * by reflection to check its encoder format, drain thread and virtual display after quality picks,
 * rotation, stop and screen-off.
 */
package com.galmelix.boe_screen_cast.ui.activity

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.display.VirtualDisplay
import android.media.MediaCodec
import android.media.MediaFormat.KEY_BIT_RATE
import android.media.MediaFormat.KEY_HEIGHT
import android.media.MediaFormat.KEY_WIDTH
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.blankj.utilcode.util.SPUtils
import com.galmelix.boe_screen_cast.ui.services.BoeScreenCastService
import com.galmelix.boe_screen_cast.utils.FloatUtils
import com.galmelix.boe_screen_cast.utils.SharedPreUtils
import com.galmelix.yiyunasst.yiyunasst.MainActivity
import com.quatatec.screensync.cast.RtspTestClient
import com.quatatec.screensync.cast.ScreenRecordSaveFileAndPushService
import com.quatatec.screensync.cast.projectionConsent
import io.flutter.embedding.engine.dart.DartExecutor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWindowManagerImpl

@RunWith(RobolectricTestRunner::class)
class ScreenCastActivityTest {
    /**
     * Getters, so each read reaches the current test's application and its shadow, whose started
     * and stopped service queues the tests pop.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val sa get() = shadowOf(app)
    private lateinit var dart: DartExecutor
    private lateinit var act: ScreenCastActivity
    private lateinit var rec: ServiceController<ScreenRecordSaveFileAndPushService>
    private lateinit var boe: ServiceController<BoeScreenCastService>
    /**
     * RTSP port parsed by cast(); zero until then.
     */
    private var port = 0

    /**
     * Runs every task due now on the main looper without moving its clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Reads a private field of the recording service by reflection with an unchecked cast to T. A
     * wrong name throws NoSuchFieldException.
     */
    private fun <T> field(n: String) = rec.get().javaClass.getDeclaredField(n).run { isAccessible = true; get(rec.get()) as T }
    /**
     * Read on every call so that a rebuilt encoder is seen.
     */
    private fun format() = field<MediaCodec>("encoder").inputFormat
    /**
     * Pops one entry from the stopped-service queue per call. It is true only when that entry is
     * BoeScreenCastService, and false when the queue is empty.
     */
    private fun stopped() = sa.nextStoppedService?.component?.className == BoeScreenCastService::class.java.name

    /** Dart opens the main cast screen, the user confirms screen casting; gives the intent of the cast page. */
    private fun confirm(): Intent {
        dart = Robolectric.buildActivity(MainActivity::class.java).setup().get().flutterEngine!!.dartExecutor
        // The data value becomes the device name on the main cast screen, started from the intent
        // popped on the next line.
        dart.callMethod("method_channel_main_app", "jumpToActivity", mapOf("data" to "tv"))
        Robolectric.buildActivity(MainCastActivity::class.java, sa.nextStartedActivity).setup().get().mBinding.rlPhoneScreen.performClick()
        val ok = ArrayList<View>().also { ShadowDialog.getLatestDialog().window!!.decorView.findViewsWithText(it, "确定", View.FIND_VIEWS_WITH_TEXT) }
        // single() requires exactly one view with the confirm text in the latest dialog.
        ok.single().performClick()
        return sa.nextStartedActivity
    }

    /** ... then consents to the capture; the system starts the services. */
    private fun cast() {
        act = Robolectric.buildActivity(ScreenCastActivity::class.java, confirm()).setup().get()
        val s = shadowOf(act)
        // Answers the activity the page started for result with RESULT_OK and projectionConsent()
        // data.
        s.receiveResult(s.nextStartedActivityForResult.intent, Activity.RESULT_OK, projectionConsent())
        // Services are taken in the order the app started them, recording service first, then
        // BoeScreenCastService, each with start id 1.
        rec = Robolectric.buildService(ScreenRecordSaveFileAndPushService::class.java, sa.nextStartedService).create().startCommand(0, 1)
        boe = Robolectric.buildService(BoeScreenCastService::class.java, sa.nextStartedService).create().startCommand(0, 1)
        idle()
        // The port is the digits between a colon and /screen in the last message, e.g. a URL
        // ending :8554/screen gives 8554.
        port = Regex(":(\\d+)/screen").find(dart.sentToDart("messageChannelPath").last().toString())!!.groupValues[1].toInt()
    }

    @After
    fun end() = FloatUtils.destroyFloatingWindow()

    @Test
    fun qualityChoiceShowsItsMarkStoresLevelAndRebuildsEncoder() {
        // A recording service alive before any cast receives this quality broadcast and is
        // destroyed. The first row below still expects the middle mark and 3600000, so this
        // broadcast must leave no trace.
        val early = Robolectric.buildService(ScreenRecordSaveFileAndPushService::class.java).create()
        LocalBroadcastManager.getInstance(app).sendBroadcast(Intent("高清"))
        idle()
        early.destroy()
        cast()
        val b = act.mBinding
        val marks = listOf(b.ivGaoqin, b.ivChangui, b.ivShenliu)
        // Rows hold stored level, clicked row (null for the state right after cast) and expected
        // bit rate. They run in order, so each encoder and thread is compared with the ones left
        // by the row before.
        for ((level, choice, rate) in listOf(Triple(0, null, 3600000), Triple(2, b.llChangui, 3600000),
                Triple(1, b.llGaoqin, 6000000), Triple(3, b.llShenliu, 1200000))) {
            val codec = field<Any>("encoder")
            val drain = field<Thread>("savePushThread")
            choice?.performClick()
            idle()
            // Level 0 counts as 2, so the middle mark is the only visible one for levels 0 and 2.
            // Level 1 shows only the first mark and level 3 only the last.
            assertEquals((1..3).map { it == (level.takeIf { it > 0 } ?: 2) }, marks.map { it.visibility == View.VISIBLE })
            assertEquals(rate, format().getInteger(KEY_BIT_RATE))
            // The first row clicks nothing, so there is no stored level or rebuild to check.
            if (choice == null) continue
            assertEquals(level, SPUtils.getInstance().getInt("BITERATE"))
            assertNotSame(codec, field("encoder"))
            // Each choice must swap in a new encoder object and a new, running savePushThread.
            assertTrue(field<Thread>("savePushThread").let { it !== drain && it.isAlive })
        }
        // A fresh page with no intent reads the last stored level, 3, and shows only the last
        // mark.
        val again = Robolectric.buildActivity(ScreenCastActivity::class.java).setup().get().mBinding
        assertEquals(listOf(false, false, true), listOf(again.ivGaoqin, again.ivChangui, again.ivShenliu).map { it.visibility == View.VISIBLE })
    }

    @Test
    fun stopReleasesServerAndTellsDart() {
        cast()
        // DESCRIBE and PLAY give the server a live session before the stop.
        val client = RtspTestClient(port).apply { describe(); play() }
        assertTrue(FloatUtils.isShow())
        act.mBinding.serverBtn.performClick()
        // serverBtn both stops BoeScreenCastService and finishes the page.
        assertTrue(stopped() && act.isFinishing)
        boe.destroy()
        // Delivers the next intent the app queued for the recording service as start command 2.
        rec.withIntent(sa.nextStartedService).startCommand(0, 2)
        idle()
        assertFalse(FloatUtils.isShow())
        // After release the server no longer answers, so a new DESCRIBE fails.
        assertTrue(runCatching { client.describe() }.isFailure)
        assertEquals("{\"code\":1003,\"data\":\"关闭推流\",\"platform\":\"android\"}", dart.sentToDart("messageChannelPath").last())
        // The true default makes this pass only if false was actually written.
        assertFalse(SharedPreUtils.getInstance(app).getBoolean("ScreenPushStatus", true))
    }

    @Test
    fun breakLinkOnlyClosesThePageWhileDart1003StopsTheCast() {
        cast()
        act.mBinding.tvBreakLink.performClick()
        // Break link finishes the page but stops no service.
        assertTrue(act.isFinishing && !stopped())
        val page = Robolectric.buildActivity(ScreenCastActivity::class.java).setup().get()
        dart.sendMessage("messageChannelPath", "{\"code\":1003,\"data\":\"\"}")
        // A later code 1003 message from Dart both finishes the new page and stops
        // BoeScreenCastService.
        assertTrue(page.isFinishing && stopped())
    }

    @Test
    fun rotationRebuildsEncoderAtSwappedSize() {
        cast()
        var transits = 0
        // Counts local broadcasts with the transit_intent action.
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(c: Context, i: Intent) { transits++ }
        }, IntentFilter("transit_intent"))
        // Switches the qualifiers to landscape, then sends the system configuration-change
        // broadcast.
        RuntimeEnvironment.setQualifiers("+land")
        app.sendBroadcast(Intent(Intent.ACTION_CONFIGURATION_CHANGED))
        idle()
        assertEquals(1, transits)
        assertEquals(listOf(1280, 720), listOf(format().getInteger(KEY_WIDTH), format().getInteger(KEY_HEIGHT)))
        val d = field<VirtualDisplay>("display").display
        // One transit broadcast is expected, and both the encoder format and the virtual display
        // must be 1280x720 after rotation.
        assertEquals(listOf(1280, 720), listOf(d.width, d.height))
        act.mBinding.llGaoqin.performClick()
        idle()
        // A later quality choice keeps the rotated size and applies its own bit rate.
        assertEquals(listOf(1280, 720, 6000000), listOf(KEY_WIDTH, KEY_HEIGHT, KEY_BIT_RATE).map { format().getInteger(it) })
    }

    @Test
    fun screenOffStopsTheServiceOnlyAfterTheClientLeaves() {
        cast()
        val client = RtspTestClient(port).apply { describe(); play() }
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        // Polls for s seconds in 100 ms steps, idling the looper and sleeping the real thread each
        // time; stopsWithin(5) makes 50 tries.
        fun stopsWithin(s: Int) = (1..s * 10).any { idle(); Thread.sleep(100); stopped() }
        // While the client is still connected, the service must not stop within five seconds.
        assertFalse(stopsWithin(5))
        client.teardown()
        // After TEARDOWN, the stop must come within 30 seconds.
        assertTrue(stopsWithin(30))
    }

    @Test
    fun floatingWindowTapReopensThePageWithoutNewCast() {
        confirm()
        // The float is the one view the shadow window manager holds with the application overlay
        // type. single() fails on none or several.
        val float = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java)).views
            .single { (it.layoutParams as WindowManager.LayoutParams).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY }
        assertTrue(FloatUtils.isShow())
        // An ACTION_UP at 0,0 counts as a tap and starts the cast page.
        float.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        val page = sa.nextStartedActivity
        assertEquals(ScreenCastActivity::class.java.name, page.component!!.className)
        Robolectric.buildActivity(ScreenCastActivity::class.java, page).setup()
        // Building the reopened page must start no further activity.
        assertNull(sa.nextStartedActivity)
    }
}
