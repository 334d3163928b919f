/*
 * Drives the camera cast screen end to end under Robolectric. Dart's jump call opens
 * MainCastActivity, and confirming its dialog starts CameraCastActivity. Shadows supply two
 * cameras, encoders that copy input straight to output, and a mic that reads 7s. A real
 * RtspTestClient on the reported port checks the rotated video, the AAC audio, camera and mic
 * switching, and port fallback. Other tests cover permission refusal, layouts for several screen
 * heights, the three exit paths and the soft encoder's exit.
 */
package com.galmelix.boe_screen_cast.ui.activity

import android.Manifest.permission.CAMERA
import android.Manifest.permission.RECORD_AUDIO
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.hardware.Camera
import android.media.AudioRecord
import android.media.MediaCodec
import android.media.MediaFormat
import android.os.Looper
import android.view.SurfaceView
import android.view.View
import android.widget.TextView
import com.galmelix.boe_screen_cast.PhysicalShow.QuatatecCamera
import com.galmelix.boe_screen_cast.R
import com.galmelix.boe_screen_cast.thread.CameraSoftEncodeThread
import com.galmelix.boe_screen_cast.utils.SharedPreUtils
import com.galmelix.yiyunasst.yiyunasst.MainActivity
import com.quatatec.screensync.cast.RtspTestClient
import io.flutter.embedding.engine.dart.DartExecutor
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedTransferQueue

@RunWith(RobolectricTestRunner::class)
class CameraCastActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val pref get() = SharedPreUtils.getInstance(app)
    private lateinit var dart: DartExecutor
    private lateinit var act: CameraCastActivity
    private lateinit var qc: QuatatecCamera
    /**
     * Controllers are destroyed after each test, since several tests call open more than once.
     */
    private val opened = ArrayList<ActivityController<CameraCastActivity>>()

    @After
    fun close() = opened.forEach { it.destroy() }

    /**
     * Advances the main looper clock by one second, running tasks posted with that much delay.
     */
    private fun later() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    private fun sent() = dart.sentToDart("messageChannelPath").map { it.toString() }
    /**
     * The camera QuatatecCamera holds now, read by reflection; null when none is open.
     */
    private fun cam() = QuatatecCamera::class.java.getDeclaredField("camera").run { isAccessible = true; get(qc) as Camera? }
    private fun <T> field(n: String) = CameraCastActivity::class.java.getDeclaredField(n).run { isAccessible = true; get(act) as T }

    /** Dart opens the cast screen, the camera tile is confirmed; the test plays camera, codecs, grants and the surface. */
    private fun open(grant: Boolean = true): CameraCastActivity {
        // Camera 0 faces back and camera 1 faces front.
        for (id in 0..1) ShadowCamera.addCameraInfo(id, Camera.CameraInfo().apply { facing = id })
        // Buffers of N bytes whose input is copied to output unchanged, so each "encoded" frame is
        // the raw converted frame.
        val copy = ShadowMediaCodec.CodecConfig(N, N) { i, o -> o.put(i) }
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, copy)
        ShadowMediaCodec.addEncoder("aac.enc", copy)
        // The AAC encoder is also listed with a 48 kHz mono format, so a codec-list lookup finds
        // it.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("aac.enc").setIsEncoder(true).setCapabilities(
            MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
                .setMediaFormat(MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 48000, 1)).build()).build())
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            // Each read fills every byte with 7 after 20 ms.
            override fun readInByteArray(b: ByteArray, o: Int, n: Int, blocking: Boolean) = n.also { Thread.sleep(20); b.fill(7, o, o + n) }
        })
        if (grant) shadowOf(app).grantPermissions(CAMERA, RECORD_AUDIO, WRITE_EXTERNAL_STORAGE)
        dart = Robolectric.buildActivity(MainActivity::class.java).setup().get().flutterEngine!!.dartExecutor
        // The "tv" jump starts MainCastActivity; the camera tile click opens a dialog whose
        // confirm button, found by its text, starts CameraCastActivity.
        dart.callMethod("method_channel_main_app", "jumpToActivity", mapOf("data" to "tv"))
        val main = Robolectric.buildActivity(MainCastActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        main.mBinding.rlMobileBooth.performClick()
        ArrayList<View>().also { ShadowDialog.getLatestDialog().window!!.decorView.findViewsWithText(it, "确定", View.FIND_VIEWS_WITH_TEXT) }[0].performClick()
        act = Robolectric.buildActivity(CameraCastActivity::class.java, shadowOf(main).nextStartedActivity).also { opened += it }.setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        if (grant) {
            qc = field("odinCamera")
            // The preview SurfaceView is the second child; reporting its surface starts the
            // preview.
            qc.surfaceCreated((act.mBinding.rlPreview.getChildAt(1) as SurfaceView).holder)
        }
        return act
    }

    /** Pushes and connects a client to the port reported to Dart. */
    private fun push(): RtspTestClient {
        // Starting the push reports code 1001 with an rtsp URL to Dart; the port is taken from it.
        act.mBinding.ivPicCapture.performClick()
        val port = Regex("\"code\":1001,\"data\":\"rtsp://[\\d.]+:(\\d+)/screen\"").find(sent().last())!!.groupValues[1]
        return RtspTestClient(port.toInt()).apply { describe(); play(2) }
    }

    /** Feeds preview frames until the client gets the expected rotated NV12 frame (all frames are single FU-A NAL units). */
    private fun RtspTestClient.expectFrame(front: Boolean) {
        // Row r of the 1280-wide input gets value r % 100 + 1. In the 720-wide output, column c
        // must hold row c's value for the front camera and row 719 - c's for the back, a 90° turn
        // mirrored between them.
        val f = { y: Int -> (y % 100 + 1).toByte() }
        // NV21 stores V before U, so 0x22/0x33 must come out as 0x33/0x22 in NV12; constant chroma
        // makes only the swap visible.
        val nv21 = ByteArray(N) { if (it < Y) f(it / 1280) else if (it % 2 == 0) 0x22 else 0x33 }
        val nv12 = ByteArray(N) { if (it < Y) f(if (front) it % 720 else 719 - it % 720) else if (it % 2 == 0) 0x33 else 0x22 }
        var got = ByteArray(0)
        // One frame is fed before the loop and one more each round, for up to 8 rounds, until a
        // whole frame matches.
        shadowOf(cam()).invokePreviewCallback(nv21)
        repeat(8) {
            shadowOf(cam()).invokePreviewCallback(nv21)
            val o = ByteArrayOutputStream()
            do {
                val r = readRtp()!!
                // Audio travels on channel 2, so only channel 0 packets are rebuilt.
                if (r.channel > 0) continue
                val p = r.payload
                // A negative second byte has the FU start bit set, so the NAL header is rebuilt
                // from the indicator's F and NRI bits and the FU type.
                if (p[1] < 0) o.write(p[0].toInt() and 0xE0 or (p[1].toInt() and 0x1F))
                o.write(p, 2, p.size - 2)
            } while (!r.marker)
            got = o.toByteArray()
            if (got.contentEquals(nv12)) return
        }
        assertArrayEquals(nv12, got)
    }

    @Test
    fun pushSendsRotatedFramesSwitchTurnsThemAndPushOffCloses() {
        open()
        assertTrue(shadowOf(cam()).isPreviewing)
        val fmt = field<MediaCodec>("videoHWEncoder").inputFormat
        // The encoder is set up for 720x1280 portrait, 20 fps and 3.6 Mbit/s.
        assertEquals(listOf(720, 1280, 20, 3600000), listOf("width", "height", "frame-rate", "bitrate").map { fmt.getInteger(it) })
        val text = act.mBinding.tvSelect.text
        val icon = { shadowOf(act.mBinding.ivPicCapture.drawable).createdFromResId }
        assertEquals(R.drawable.shape_play, icon())
        val client = push()
        assertTrue(text != act.mBinding.tvSelect.text)
        assertEquals(R.mipmap.audio_video_push, icon())
        client.expectFrame(false)
        val old = cam()
        act.mBinding.ivCameraSwitch.performClick()
        // Switching saves 1, opens camera 1, releases the old camera and keeps previewing; frames
        // then come out mirrored.
        assertEquals(1, pref.getInt("PhysicalShowCameraStatus", 0))
        assertTrue(ShadowCamera.getLastOpenedCameraId() == 1 && shadowOf(old).isReleased && shadowOf(cam()).isPreviewing)
        client.expectFrame(true)
        later()
        act.mBinding.ivCameraSwitch.performClick()
        assertEquals(0, pref.getInt("PhysicalShowCameraStatus", 1))
        assertEquals(0, ShadowCamera.getLastOpenedCameraId())
        // A second capture click stops the push: Dart gets 1003 and the screen finishes.
        act.mBinding.ivPicCapture.performClick()
        assertTrue(sent().last().contains("\"code\":1003") && act.isFinishing)
    }

    @Test
    fun listedModelsGetLowerRateAndHighProfile() {
        // The listed maker and model pairs get 1.2 Mbit/s and profile 8, MediaCodec's AVC High
        // profile; the last pair matches neither, so both maker and model must match.
        for ((maker, model, rate) in listOf(Triple("HUAWEI", "AGS2-W09HN", 1200000), Triple("HUAWEI", "VTR-AL00", 1200000),
                Triple("samsung", "SM-G9500", 1200000), Triple("HUAWEI", "SM-G9500", 3600000))) {
            ShadowBuild.setManufacturer(maker)
            ShadowBuild.setModel(model)
            open()
            val fmt = field<MediaCodec>("videoHWEncoder").inputFormat
            assertEquals(rate, fmt.getInteger("bitrate"))
            assertEquals(rate < 3600000, fmt.containsKey("profile") && fmt.getInteger("profile") == 8)
        }
    }

    @Test
    fun micTogglesAacToTheClient() {
        open()
        val client = push()
        act.mBinding.ivMikeSwitch.performClick()
        assertTrue(pref.getBoolean("PhysicalShowMikeStatus", false))
        var r = client.readRtp()!!
        // Video packets are skipped until one arrives on the audio channel.
        while (r.channel != 2) r = client.readRtp()!!
        // After the 4 AU-header bytes, the copied PCM bytes are all 7, with no ADTS header
        // stripped.
        assertTrue(r.payload.size > 4 && r.payload.drop(4).all { it == 7.toByte() })
        later()
        act.mBinding.ivMikeSwitch.performClick()
        assertFalse(pref.getBoolean("PhysicalShowMikeStatus", true))
    }

    @Test
    @Config(shadows = [DeadMic::class])
    fun micThatDoesNotRecordStaysOff() {
        open().mBinding.ivMikeSwitch.performClick()
        assertFalse(pref.getBoolean("PhysicalShowMikeStatus", true))
    }

    @Test
    fun takenPortMovesToNextAndAllTakenTearsDown() {
        // Holds ports 8554 to 8564 on loopback; a port already taken elsewhere gives null.
        val held = (8554..8564).map { runCatching { ServerSocket(it, 1, InetAddress.getLoopbackAddress()) }.getOrNull() }
        open()
        // With every port taken the push tears down: Dart gets 1003 and no camera stays open.
        assertTrue(sent().last().contains("\"code\":1003") && cam() == null)
        // Only 8554 stays held, so the server must land on one of the ports after it.
        held.drop(1).forEach { it?.close() }
        open()
        push().close()
        assertTrue(act.realRtspPort in 8555..8564)
        held[0]?.close()
    }

    @Test
    fun refusalToastsAndCloses() {
        open(false)
        val req = shadowOf(act).lastRequestedPermission
        // Every requested permission is answered with -1, PERMISSION_DENIED.
        act.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, IntArray(req.requestedPermissions.size) { -1 })
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("\u8bf7\u60a8\u5148\u540c\u610f\u6743\u9650\u518d\u4f7f\u7528\u8be5\u529f\u80fd",
            ShadowToast.getLatestToast().view!!.findViewById<TextView>(android.R.id.message).text)
        assertTrue(act.isFinishing)
    }

    @Test
    fun buttonBarFollowsTheGapBelowThePreview() {
        // At mdpi, dp equal px. Height 470 shows neither extra view, 700 shows a placeholder of h
        // - 640 px, and 660 and 800 show the holder button bar.
        for ((h, case) in listOf(470 to 0, 700 to 1, 660 to 2, 800 to 2)) {
            RuntimeEnvironment.setQualifiers("w360dp-h${h}dp-mdpi")
            val b = open().mBinding
            assertEquals(listOf(case == 1, case == 2), listOf(b.viewPlaceholder, b.llButtonBarLayoutHolder).map { it.visibility == View.VISIBLE })
            if (case == 1) assertEquals(h - 640, b.viewPlaceholder.layoutParams.height)
            // The visible bar's buttons are clicked: start the push, turn the mic on, switch to
            // the front camera.
            val bar = if (case == 2) listOf(b.ivPicCaptureHolder, b.ivMikeSwitchHolder, b.ivCameraSwitchHolder) else listOf(b.ivPicCapture, b.ivMikeSwitch, b.ivCameraSwitch)
            bar.forEach { it.performClick() }
            assertTrue(sent().last().contains("\"code\":1001") && pref.getBoolean("PhysicalShowMikeStatus", false))
            assertEquals(1, pref.getInt("PhysicalShowCameraStatus", 0))
        }
    }

    @Test
    fun cancelBackAndDart1003TearDownAndTellDart() {
        // Cancel, back and a 1003 message from Dart must each finish the screen, release the
        // camera, tell Dart 1003 and close the RTSP connection.
        for (exit in listOf<() -> Unit>({ act.mBinding.tvCancel.performClick() }, { act.onBackPressed() },
                { dart.sendMessage("messageChannelPath", "{\"code\":1003,\"data\":\"\"}") })) {
            open()
            val c = cam()
            val client = push()
            exit()
            assertTrue(act.isFinishing && shadowOf(c).isReleased && sent().last().contains("\"code\":1003"))
            // A closed connection makes readRtp return null.
            assertTrue(client.readRtp() == null)
        }
    }

    @Test
    fun softEncoderExitWaitsForTheFrameInHandBeforeStopping() {
        val queue = LinkedTransferQueue<ByteArray>()
        val inHand = CountDownLatch(1)
        val encoder = CameraSoftEncodeThread(queue, app.getExternalFilesDir(null))
        // The listener holds the frame for 300 ms, so exit is called while a frame is in hand.
        encoder.setCameraH264SoftEncoderListener { inHand.countDown(); Thread.sleep(300) }
        encoder.start()
        queue.offer(ByteArray(8))
        inHand.await()
        encoder.exit()
        // exit must wait for that frame, leaving the thread dead on return.
        assertFalse(encoder.isAlive)
    }

    companion object {
        /**
         * Y is the luma size of a 1280x720 frame; N adds half as much again for the interleaved
         * chroma of NV21 or NV12.
         */
        const val Y = 1280 * 720
        const val N = Y * 3 / 2
    }
}

/**
 * Recording fails to start (-1), while the minimum buffer size is 3840, so constructing the
 * AudioRecord still works.
 */
@Implements(AudioRecord::class)
class DeadMic {
    @Implementation
    fun native_start(e: Int, s: Int) = -1

    companion object {
        @JvmStatic
        @Implementation
        fun native_get_min_buff_size(r: Int, c: Int, f: Int) = 3840
    }
}
