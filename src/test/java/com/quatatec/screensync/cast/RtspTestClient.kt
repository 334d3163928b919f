/*
 * RTSP client for tests that talks to a server on localhost over one TCP socket, plus a helper
 * that builds a fake screen-capture consent result. Each request goes out with a rising CSeq and,
 * after SETUP, the session id, and fails unless the status is 200. Media comes interleaved on the
 * same socket, and readRtp picks RTP packets off it. The expected order is describe, then play,
 * then readRtp as long as needed, then teardown or close.
 */
package com.quatatec.screensync.cast

import android.content.Intent
import android.media.projection.IMediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Binder
import android.os.Bundle
import java.io.DataInputStream
import java.io.IOException
import java.net.Socket

/** Test-side RTSP client over TCP interleaved RTP. */
class RtspTestClient(private val port: Int) : java.io.Closeable {
    /**
     * Ten-second read timeout; an expired read raises an IOException, which readRtp turns into
     * null.
     */
    private val socket = Socket("127.0.0.1", port).apply { soTimeout = 10_000 }
    private val input = DataInputStream(socket.getInputStream())
    private val url = "rtsp://127.0.0.1:$port/screen"
    private var cseq = 0
    /**
     * Null until a SETUP reply; once set, every later request carries it.
     */
    private var session: String? = null

    data class Rtp(val channel: Int, val marker: Boolean, val timestamp: Long, val payload: ByteArray)

    /**
     * Sends one request, checks the status line for 200, reads headers up to the blank line with
     * names lowercased, then reads exactly Content-Length body bytes (none when the header is
     * absent) and returns headers and body.
     */
    private fun request(method: String, uri: String, extra: String = ""): Pair<Map<String, String>, String> {
        val s = session?.let { "Session: $it\r\n" } ?: ""
        socket.getOutputStream().write("$method $uri RTSP/1.0\r\nCSeq: ${++cseq}\r\n$s$extra\r\n".toByteArray())
        val status = line()
        check(status.contains(" 200 ")) { "$method: $status" }
        val headers = HashMap<String, String>()
        while (true) {
            val l = line().ifEmpty { break }
            headers[l.substringBefore(':').trim().lowercase()] = l.substringAfter(':').trim()
        }
        val body = ByteArray(headers["content-length"]?.toInt() ?: 0).also { input.readFully(it) }
        return headers to String(body)
    }

    /**
     * Reads one line byte by byte, dropping CR and ending at LF; reading raw bytes keeps the
     * stream in step with the binary RTP that follows on the same input.
     */
    private fun line(): String {
        val b = StringBuilder()
        while (true) {
            val c = input.read()
            if (c < 0) throw IOException("end of stream")
            if (c == '\n'.code) return b.toString()
            if (c != '\r'.code) b.append(c.toChar())
        }
    }

    fun describe(): String {
        request("OPTIONS", url)
        return request("DESCRIBE", url, "Accept: application/sdp\r\n").second
    }

    fun play(tracks: Int = 1) {
        for (t in 0 until tracks) {
            // Track t gets interleaved channels 2t for RTP and 2t+1 for RTCP, e.g. track 1 uses
            // 2-1 3; the session id drops anything after ';' such as a timeout.
            val h = request("SETUP", "$url/trackID=$t", "Transport: RTP/AVP/TCP;unicast;interleaved=${2 * t}-${2 * t + 1}\r\n").first
            session = h["session"]?.substringBefore(';')
        }
        request("PLAY", url, "Range: npt=0.000-\r\n")
    }

    fun readRtp(): Rtp? = try {
        var rtp: Rtp? = null
        while (rtp == null) {
            // Skips bytes until the '$' that starts an interleaved frame, then reads its channel
            // and two-byte length.
            if (input.readUnsignedByte() != '$'.code) continue
            val channel = input.readUnsignedByte()
            val p = ByteArray(input.readUnsignedShort()).also { input.readFully(it) }
            // Keeps only even channels (RTP); the marker is the top bit of byte 1, the timestamp
            // is bytes 4 to 7 big-endian, and the payload starts after the 12-byte fixed header.
            if (channel % 2 == 0) rtp = Rtp(channel, p[1].toInt() and 0x80 != 0,
                (0..3).fold(0L) { a, i -> (a shl 8) or (p[4 + i].toLong() and 0xFF) }, p.copyOfRange(12, p.size))
        }
        rtp
    } catch (e: IOException) {
        null
    }

    fun teardown() {
        socket.getOutputStream().write("TEARDOWN $url RTSP/1.0\r\nCSeq: ${++cseq}\r\nSession: $session\r\n\r\n".toByteArray())
    }

    override fun close() = socket.close()
}

/** The consent result data the system gives: the projection token as a Proxy of the hidden IMediaProjection. */
fun projectionConsent(): Intent {
    val binder = Binder()
    val cls = IMediaProjection::class.java
    // The proxy answers every IMediaProjection call: asBinder gives the local binder,
    // applyVirtualDisplayFlags returns the flags it got, equals and hashCode go by identity, other
    // boolean methods give true, int methods 0 and the rest null.
    val proxy = java.lang.reflect.Proxy.newProxyInstance(cls.classLoader, arrayOf(cls)) { self, m, args ->
        when {
            m.name == "asBinder" -> binder
            m.name == "applyVirtualDisplayFlags" -> args[0]
            m.name == "equals" -> self === args[0]
            m.name == "hashCode" -> System.identityHashCode(self)
            m.name == "toString" -> "IMediaProjection"
            m.returnType == Boolean::class.javaPrimitiveType -> true
            m.returnType == Int::class.javaPrimitiveType -> 0
            else -> null
        }
    } as IMediaProjection
    // attachInterface makes queryLocalInterface on this binder return the proxy, so code in the
    // same process that reads the binder back gets the proxy without IPC.
    binder.attachInterface(proxy, cls.name)
    // Puts the binder under the extra key MediaProjectionManager reads from consent data.
    return Intent().putExtras(Bundle().apply { putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, binder) })
}
