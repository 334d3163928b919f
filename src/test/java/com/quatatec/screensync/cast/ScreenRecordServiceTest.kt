/*
 * Tests of the software-encoding cast path: ScreenCastUtils starts ScreenRecordService, a padded
 * RGBA capture is put on the service's image queue, and an RTSP client must get back the I420
 * frame the native conversion makes from the same pixels packed. State broadcasts on
 * com.intent.action.screencast report the port on start and a second state on stop. A second test
 * checks that a paused H264SoftEncodeThread leaves queued images alone until unpaused.
 */
package com.quatatec.screensync.cast

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.quatatec.screensync.ScreenCastUtils
import com.quatatec.screensync.StreamerLibrary
import java.io.ByteArrayOutputStream
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.LinkedTransferQueue
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScreenRecordServiceTest {

    /** Reassembles the next whole H.264 frame (FU-A) of the stream. */
    private fun RtspTestClient.frame(): ByteArray {
        var p = readRtp()!!
        // Skips packets until one whose FU header has the start bit 0x80, so reading may join
        // mid-frame.
        while (p.payload[1].toInt() and 0x80 == 0) p = readRtp()!!
        // F and NRI come from the FU indicator, the NAL type from the FU header.
        val out = ByteArrayOutputStream().apply { write(p.payload[0].toInt() and 0xE0 or (p.payload[1].toInt() and 0x1F)) }
        while (true) {
            out.write(p.payload, 2, p.payload.size - 2)
            if (p.marker) return out.toByteArray()
            p = readRtp()!!
        }
    }

    @Test
    fun softPathStreamsCapturedFramesToRtspClientAndStopReleasesIt() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val states = ArrayList<Pair<Int, Int>>()
        LocalBroadcastManager.getInstance(activity).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(c: Context, i: Intent) { states += i.getIntExtra("state", -1) to i.getIntExtra("castStateRtspPort", 0) }
        }, IntentFilter("com.intent.action.screencast"))
        ScreenCastUtils().Builder().setFrameRate(30).setRTSPPort(8888).build(activity)
            .startCastScreenService(activity, Activity.RESULT_OK, projectionConsent(), 2)
        // The service is built from the intent startCastScreenService started.
        val service = Robolectric.buildService(ScreenRecordService::class.java, shadowOf(activity).nextStartedService).create().startCommand(0, 1)
        // The system's part: a captured RGBA image whose rows carry padding.
        val (w, h, stride) = Triple(720, 1280, 720 * 4 + 64)
        // Each row is 720 × 4 = 2880 pixel bytes plus 64 of padding, 2944 in all; values cycle
        // through 0..250 so rows differ.
        val image = ByteArray(stride * h) { (it % 251).toByte() }
        // Drops each row's padding to get the tightly packed image the expected frame is made
        // from.
        val packed = ByteArray(w * h * 4).also { for (y in 0 until h) System.arraycopy(image, y * stride, it, y * w * 4, w * 4) }
        // I420 takes 1.5 bytes per pixel: 720 × 1280 × 3 / 2 = 1,382,400 bytes.
        val i420 = ByteArray(w * h * 3 / 2).also { StreamerLibrary.RgbaToI420(0, packed, it, w, h) }
        // imageQueue is private, so reflection puts the capture there as an image reader would.
        service.get().javaClass.getDeclaredField("imageQueue").run { isAccessible = true; get(service.get()) as LinkedTransferQueue<ImageReaderBuffer> }
            .offer(ImageReaderBuffer(0, 0, image, w, h, stride, 4))
        shadowOf(Looper.getMainLooper()).idle()
        // Exactly one state broadcast so far: state 0 with the port to connect to.
        val port = states.single().let { assertEquals(0, it.first); it.second }
        RtspTestClient(port).use { client ->
            client.describe()
            client.play()
            // The matching frame may not be first on the wire, so up to 20 frames are read for it.
            assertTrue(generateSequence { client.frame() }.take(20).any { it.contentEquals(i420) })
            service.withIntent(Intent(activity, ScreenRecordService::class.java).setAction("nativeStop")).startCommand(0, 2)
            shadowOf(Looper.getMainLooper()).idle()
            // Stopping broadcasts state 1 with port 8554.
            assertEquals(1 to 8554, states.last())
            // The server is gone, so a new request fails.
            assertTrue(runCatching { client.describe() }.isFailure)
        }
    }

    @Test
    fun pausedEncoderTakesNoFrameUntilUnpaused() {
        val queue = LinkedTransferQueue<ImageReaderBuffer>()
        val got = LinkedBlockingQueue<ByteArray>()
        val encoder = H264SoftEncodeThread(queue, null)
        encoder.setH264SoftEncoderListener { got.add(it) }
        // Paused before start, so the thread can take no frame before the check.
        encoder.threadPause()
        encoder.start()
        queue.offer(ImageReaderBuffer(0, 0, ByteArray(64 * 2), 16, 2, 64, 4))
        // 300 ms gives a running thread time to take the image; the queue still holding it shows
        // it did not.
        Thread.sleep(300)
        assertTrue(got.isEmpty() && queue.size == 1)
        encoder.threadUnPause()
        // Once unpaused, an encoded frame must arrive within ten seconds.
        assertTrue(got.poll(10, TimeUnit.SECONDS) != null)
        encoder.exit()
    }
}
