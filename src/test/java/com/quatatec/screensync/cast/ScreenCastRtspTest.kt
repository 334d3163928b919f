/*
 * Robolectric tests of the screen cast from the consent page to an RTSP stream: opening
 * ScreenCastActivity, answering its consent request, running the push service it starts, reading
 * the port reported to Dart, and reading encoded data back with RtspTestClient. The shadow H.264
 * encoder copies input to output, so a NAL unit queued into the service's encoder should come back
 * as RTP. The push and screens fields let stopCast end the push session, destroy the pages and
 * stop the cast service after each test, so ports and state don't carry over. Other tests cover a
 * taken port, a second start, draining without a listener, the native info callback and refused
 * consent.
 */
package com.quatatec.screensync.cast

import android.app.Activity
import android.content.Intent
import android.media.MediaCodec
import android.media.MediaFormat
import android.os.Looper
import com.galmelix.boe_screen_cast.ui.activity.ScreenCastActivity
import com.galmelix.boe_screen_cast.utils.SharedPreUtils
import com.galmelix.yiyunasst.yiyunasst.MainActivity
import com.quatatec.screensync.StreamerLibrary
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.ServerSocket
import com.galmelix.boe_screen_cast.ui.services.BoeScreenCastService
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class ScreenCastRtspTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Set by cast; stays null in tests that never start the push service, which stopCast allows
     * for.
     */
    private var push: ScreenRecordSaveFileAndPushService? = null
    private val screens = ArrayList<ActivityController<ScreenCastActivity>>()

    @After
    fun stopCast() {
        push?.onStartCommand(Intent("nativeStop"), 0, 2)
        screens.forEach { it.destroy() }
        BoeScreenCastService.stop(app)
    }

    private fun openScreen(code: Int, data: Intent?): Pair<MainActivity, ScreenCastActivity> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // goHere starts ScreenCastActivity; its intent is taken from the main activity's started
        // list to build the page.
        ScreenCastActivity.goHere(main, true)
        val screen = Robolectric.buildActivity(ScreenCastActivity::class.java, shadowOf(main).nextStartedActivity)
            .also { screens.add(it) }.setup().get()
        // Answers the page's own request for a result, the consent request, with the given code
        // and data.
        shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivityForResult.intent, code, data)
        return main to screen
    }

    /** Starts the cast from the screen with consent, runs the started push service; returns the port Dart got. */
    private fun cast(): Int {
        val main = openScreen(Activity.RESULT_OK, projectionConsent()).first
        // A shadow encoder with 4096-byte buffers that copies each input buffer to its output, so
        // what comes out equals what was queued.
        ShadowMediaCodec.addEncoder("video/avc", ShadowMediaCodec.CodecConfig(4096, 4096) { i, o -> o.put(i) })
        // The consent result must have started the push service; it is built from that same intent
        // so it gets the page's extras.
        val started = shadowOf(app).nextStartedService
        assertEquals(ScreenRecordSaveFileAndPushService::class.java.name, started.component!!.className)
        push = Robolectric.buildService(ScreenRecordSaveFileAndPushService::class.java, started).create().startCommand(0, 1).get()
        // Runs what the service posted, including its report to Dart.
        shadowOf(Looper.getMainLooper()).idle()
        val urls = main.flutterEngine!!.dartExecutor.sentToDart("messageChannelPath").map { it.toString() }
            .filter { it.contains("\"code\":1000") }
        assertEquals(1, urls.size)
        return Regex("rtsp://[0-9.]+:(\\d+)/screen").find(urls[0])!!.groupValues[1].toInt()
    }

    @Test
    fun castFromTheScreenServesTheEncoderOutputOverRtsp() {
        RtspTestClient(cast()).use { client ->
            assertTrue(SharedPreUtils.getInstance(app).getBoolean("ScreenPushStatus", false))
            assertTrue(client.describe().contains("a=rtpmap:96 H264/90000"))
            client.play()
            // Waits up to 500 × 20 ms = 10 s for the server to see the client; once it is
            // connecting the remaining rounds don't sleep.
            repeat(500) { if (!StreamerLibrary.rtspClientIsConnecting()) Thread.sleep(20) }
            // 0x65 is an H.264 IDR slice header; the 3000 bytes after it are read back below as
            // FU-A fragments up to the marker.
            val nal = byteArrayOf(0x65) + ByteArray(3000) { it.toByte() }
            val codec = ReflectionHelpers.getField<MediaCodec>(push, "encoder")
            val index = codec.dequeueInputBuffer(1_000_000)
            // Start code plus NAL, so the queued length is nal.size + 4.
            codec.getInputBuffer(index)!!.put(byteArrayOf(0, 0, 0, 1) + nal)
            codec.queueInputBuffer(index, 0, nal.size + 4, 0, 0)
            val got = ByteArrayOutputStream()
            do {
                val rtp = client.readRtp()!!
                val p = rtp.payload
                // Rebuilds the NAL header from the FU indicator's top three bits and the FU
                // header's type bits, e.g. 0x7C and 0x85 give 0x65; each fragment's data follows
                // its two FU bytes.
                if (got.size() == 0) got.write(p[0].toInt() and 0xE0 or (p[1].toInt() and 0x1F))
                got.write(p, 2, p.size - 2)
            } while (!rtp.marker)
            assertArrayEquals(nal, got.toByteArray())
        }
    }

    @Test
    fun takenPortMovesTheServerToTheNextOneAndReportsIt() {
        // Holding 8888 on loopback forces the service onto 8889, and that must be the port
        // reported to Dart.
        ServerSocket(8888, 1, InetAddress.getByName("127.0.0.1")).use {
            val port = cast()
            assertEquals(8889, port)
            RtspTestClient(port).use { assertTrue(it.describe().contains("m=video")) }
        }
    }

    @Test
    fun secondStartReleasesTheRunningSession() {
        val port = cast()
        val old = ReflectionHelpers.getField<MediaCodec>(push, "encoder")
        RtspTestClient(port).use { client ->
            client.describe()
            // A second nativeStart on the same port while a client is connected must drop the old
            // session, so the next request on that socket fails, and must make a new encoder.
            push!!.onStartCommand(Intent("nativeStart").putExtra("rtspPort", port).putExtra("resultCode", Activity.RESULT_OK)
                .putExtra("data", projectionConsent()), 0, 2)
            assertTrue(runCatching { client.describe() }.isFailure)
        }
        assertNotSame(old, ReflectionHelpers.getField(push, "encoder"))
        // A new client on the same port then gets a description again.
        RtspTestClient(port).use { assertTrue(it.describe().contains("m=video")) }
    }

    @Test
    fun drainWithoutListenerStillHandsEveryBufferBack() {
        // Each of the fifteen dequeues must get a buffer within two seconds, while the drain
        // thread, given no listener, is the only one taking output.
        ShadowMediaCodec.addEncoder("video/avc", ShadowMediaCodec.CodecConfig(64, 64) { i, o -> o.put(i) })
        val codec = MediaCodec.createEncoderByType("video/avc")
        codec.configure(MediaFormat.createVideoFormat("video/avc", 8, 8), null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
        codec.start()
        val drain = ScreenRecordSaveFileAndPushThread(codec, 1000).apply { start() }
        repeat(15) {
            val index = codec.dequeueInputBuffer(2_000_000)
            assertTrue(index >= 0)
            codec.queueInputBuffer(index, 0, 1, 0, 0)
        }
        drain.exit()
    }

    @Test
    fun nativeInfoReachesTheInfoListener() {
        val got = ArrayList<String>()
        StreamerLibrary.setRTSPInfoListener { got += it }
        // onNativeInfo on any instance must reach the listener set statically; clearing it after
        // keeps it from seeing later tests.
        StreamerLibrary().onNativeInfo("playing")
        StreamerLibrary.setRTSPInfoListener(null)
        assertEquals(listOf("playing"), got)
    }

    @Test
    fun refusedOrEmptyConsentClosesThePageAndStartsNothing() {
        // Both a refused consent and an OK with no data must finish the page and start no service.
        for (code in listOf(Activity.RESULT_CANCELED, Activity.RESULT_OK)) {
            assertTrue(openScreen(code, null).second.isFinishing)
            assertNull(shadowOf(app).nextStartedService)
        }
    }
}
