/*
 * Tests the boe_aliyun_oss_plugin method channel against local OssServer instances, calling it
 * through the Dart executor of a real MainActivity engine. Method calls the plugin sends back to
 * Dart collect in events. Replies may come after a call returns, so await() alternates idling the
 * main looper with short sleeps until a value appears. Two servers with different key pairs let
 * the tests check sign failure and re-initialize. record() points at the per-uuid record folder
 * under filesDir, and both servers are stopped after each test.
 */
package com.galmelix.oss.plugin.boe_aliyun_oss_plugin

import android.os.Looper.getMainLooper
import com.galmelix.yiyunasst.yiyunasst.MainActivity
import io.flutter.plugin.common.MethodCall
import oss.server.OssServer
import org.junit.After
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.security.MessageDigest
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
class BoeAliyunOssPluginTest {
    @get:Rule val tmp = TemporaryFolder()
    private val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val dart = main.flutterEngine!!.dartExecutor
    /**
     * Calls the plugin sends to Dart on its channel, in arrival order. end() reads it under its
     * lock.
     */
    private val events = dart.methodCallsToDart("boe_aliyun_oss_plugin")
    private val server = OssServer("ak", "sk")
    private val other = OssServer("ak2", "sk2")
    /**
     * Lazy, so the file is made inside the test after the TemporaryFolder rule has created its
     * folder. It is one byte over 4 MiB.
     */
    private val big by lazy { file(4 * 1024 * 1024 + 1) }

    @After fun stop() { server.stop(); other.stop() }

    private fun call(method: String, vararg args: Pair<String, Any?>) =
        dart.callMethod("boe_aliyun_oss_plugin", method, mapOf(*args))

    /**
     * The secret is the key with ak replaced by sk, so key ak2 pairs with sk2.
     */
    private fun init(s: OssServer, key: String = "ak") = call("initialize", "accessKeyId" to key,
        "accessKeySecret" to key.replace("ak", "sk"), "securityToken" to "t",
        "expiration" to "2099-01-01T00:00:00Z", "endpoint" to s.endpoint, "bucket" to "bkt")

    /**
     * Random is seeded with the size, so two files of the same size hold the same bytes.
     */
    private fun file(size: Int) = tmp.newFile().apply { writeBytes(Random(size).nextBytes(size)) }

    /**
     * The uuid keys the upload in events, in the object key k/uuid and in the record folder.
     */
    private fun upload(f: File, uuid: String) =
        call("upload", "fileName" to "名 $uuid", "filePath" to f.path, "objectKey" to "k/$uuid", "uuid" to uuid)

    /**
     * Polls up to 1200 times with 50 ms sleeps, about a minute, idling the main looper before each
     * check. Returns the first non-null value or fails listing the events.
     */
    private fun <T> await(get: () -> T?): T {
        repeat(1200) {
            shadowOf(getMainLooper()).idle()
            get()?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("nothing came; events: ${events.map { it.method + it.arguments }}")
    }

    /**
     * The first call for a uuid that is not progress is its end, upload_success or upload_fail.
     */
    private fun end(uuid: String): MethodCall = await {
        synchronized(events) { events.firstOrNull { it.method != "upload_progress" && it.argument<String>("uuid") == uuid } }
    }

    private fun record(uuid: String) = File(main.filesDir, "boe/oss_record/$uuid")

    /**
     * Waits until the server has seen any request with a partNumber, meaning a part is under way.
     */
    private fun partSent(s: OssServer) = await { s.requests.firstOrNull { "partNumber" in it } }

    @Test
    fun uploadsFilesOfOneAndSeveralPartsWithProgress() {
        val small = file(1000)
        // An upload before initialize returns false at once.
        assertEquals(false, upload(small, "x").result)
        assertEquals(true, init(server).result)
        assertEquals(true, upload(small, "s").result)
        assertEquals(true, upload(big, "m").result)
        for ((uuid, f) in listOf("s" to small, "m" to big)) {
            val done = end(uuid)
            assertEquals("upload_success", done.method)
            assertTrue(done.argument<String>("remotePath")!!.endsWith("k/$uuid"))
            assertArrayEquals(f.readBytes(), server.getObject("bkt", "k/$uuid"))
            assertFalse(record(uuid).exists())
            val last = events.last { it.method == "upload_progress" && it.argument<String>("uuid") == uuid }
            // The last progress event reports the full length as both sent and expected.
            assertEquals(f.length(), last.argument<Long>("totalBytesSent"))
            assertEquals(f.length(), last.argument<Long>("totalBytesExpectedToSend"))
        }
        // The file one byte over 4 MiB goes up as three part requests.
        assertEquals(3, server.requests.count { it.startsWith("PUT /bkt/k/m?") && "partNumber" in it })
    }

    @Test
    fun rejectedKeyIsSignFailedAndReinitializeOnlySwapsTheKey() {
        init(other)
        upload(file(10), "r")
        val fail = end("r")
        assertEquals("upload_fail", fail.method)
        // Uploading with the key the server rejects ends as a sign failure, not a cancel, and
        // leaves no record.
        assertEquals(true, fail.argument<Boolean>("signFailed"))
        assertEquals(false, fail.argument<Boolean>("canceled"))
        assertFalse(record("r").exists())

        // This passes server's endpoint, yet the object lands on other. The second initialize
        // therefore changes the key and keeps the endpoint from the first.
        init(server, "ak2")
        upload(big, "ok")
        assertEquals("upload_success", end("ok").method)
        assertArrayEquals(big.readBytes(), other.getObject("bkt", "k/ok"))
    }

    @Test
    fun cancelKeepsTheRecordForResumeUnlessDelete() {
        init(server)
        // Cancelling an unknown uuid returns null.
        assertNull(call("cancel_upload", "uuid" to "none").result)
        // Each part is held 3 s so the cancel lands mid-upload.
        server.setPartDelayMillis(3000)
        upload(big, "c")
        partSent(server)
        assertEquals("c", call("cancel_upload", "uuid" to "c", "delete" to false).result)
        assertEquals(true, end("c").argument<Boolean>("canceled"))
        // With delete false, the record folder stays and is not empty.
        assertTrue(record("c").list()!!.isNotEmpty())

        server.setPartDelayMillis(0)
        // Cleared so end("c") finds the second run's end, not the earlier cancel.
        events.clear()
        upload(big, "c")
        assertEquals("upload_success", end("c").method)
        assertArrayEquals(big.readBytes(), server.getObject("bkt", "k/c"))
        // Only one initiate request for k/c across both runs, so the second run reuses the earlier
        // multipart upload.
        assertEquals(1, server.requests.count { it == "POST /bkt/k/c?uploads" })

        server.setPartDelayMillis(3000)
        upload(big, "d")
        await { server.requests.firstOrNull { it.startsWith("PUT /bkt/k/d?") } }
        // With delete true, the cancel also removes the record folder.
        assertEquals("d", call("cancel_upload", "uuid" to "d", "delete" to true).result)
        assertEquals(true, end("d").argument<Boolean>("canceled"))
        assertFalse(record("d").exists())
    }

    @Test
    fun md5OfAFileOrEmptyForAMissingPath() {
        val f = file(5000)
        // Lowercase hex, two digits per byte, so byte 0x0a becomes 0a.
        val md5 = MessageDigest.getInstance("MD5").digest(f.readBytes()).joinToString("") { "%02x".format(it) }
        val got = call("calculate_md5", "filePath" to f.path)
        // Read through await, since the result may arrive after callMethod returns.
        assertEquals(md5, await { got.result })
        val missing = call("calculate_md5", "filePath" to f.path + "-none")
        // A missing path yields an empty string, not an error.
        assertEquals("", await { missing.result })
    }

    @Test
    fun logoutCancelsUploadsAndNextInitializeBuildsANewClient() {
        init(server)
        server.setPartDelayMillis(3000)
        upload(big, "l")
        partSent(server)
        // Logout cancels the running upload, and later uploads return false until the next
        // initialize.
        assertEquals(true, call("user_logout").result)
        assertEquals(true, end("l").argument<Boolean>("canceled"))
        assertEquals(false, upload(big, "n").result)

        // After logout, initialize builds a new client that uses other's endpoint and key.
        init(other, "ak2")
        upload(big, "n")
        assertEquals("upload_success", end("n").method)
        assertArrayEquals(big.readBytes(), other.getObject("bkt", "k/n"))
    }
}
