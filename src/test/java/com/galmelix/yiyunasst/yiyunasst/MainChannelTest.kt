/*
 * Robolectric tests that call MainActivity's main method channel by name and check both the reply
 * and its side effects: the page jumpToActivity opens, the Wi‑Fi name, the network request and
 * process binding made by connectToWifi, and the media-store row and bytes written by saveAudio.
 * JUnit builds a new test instance per test, so each test gets its own activity through the main
 * field and reaches the channel through call, whose reply exposes result, notImplemented and a
 * count of answers. Shadows of the Wi‑Fi, connectivity and media-player services supply the system
 * state the handlers read. The main looper is idled where replies or bindings are posted before
 * they are checked.
 */
package com.galmelix.yiyunasst.yiyunasst

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.NetworkRequest
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Environment
import android.os.Looper.getMainLooper
import android.os.ParcelFileDescriptor
import android.provider.MediaStore.Audio.Media
import com.galmelix.boe_screen_cast.ui.activity.MainCastActivity
import com.galmelix.boe_screen_cast.ui.activity.ScreenCastActivity
import com.galmelix.boe_screen_cast.ui.services.BoeScreenCastService
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers.getField
import org.robolectric.util.ReflectionHelpers.getStaticField
import org.robolectric.util.ReflectionHelpers.setStaticField
import java.io.File
import java.io.FileNotFoundException
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainChannelTest {
    /**
     * Set up through resume, so the Flutter side is ready for call in every test.
     */
    private val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val cm = main.getSystemService(ConnectivityManager::class.java)

    /**
     * args defaults to null, so methods such as getWifiName are called with no argument map at
     * all.
     */
    private fun call(method: String, args: Any? = null) =
        main.flutterEngine!!.dartExecutor.callMethod("method_channel_main_app", method, args)

    @Test
    fun jumpOpensMainCastOrWhileCastingTheCastScreen() {
        // Outside a cast, jumpToActivity answers an empty string and opens MainCastActivity; an
        // empty argument map gives an empty data extra.
        assertEquals("", call("jumpToActivity", emptyMap<String, Any>()).result)
        val open = shadowOf(main).nextStartedActivity
        assertEquals(MainCastActivity::class.java.name, open.component!!.className)
        assertEquals("", open.getStringExtra("data"))

        // While the cast service runs, the same call opens ScreenCastActivity instead and is
        // answered as not implemented; the service is stopped before any assertion, so a failing
        // check cannot leave it running.
        BoeScreenCastService.start(main)
        val casting = call("jumpToActivity", mapOf("data" to "TV"))
        BoeScreenCastService.stop(main)
        val cast = shadowOf(main).nextStartedActivity
        assertTrue(casting.notImplemented)
        assertEquals(ScreenCastActivity::class.java.name, cast.component!!.className)
        // The default here is true, so this passes only if the intent carries the extra as false.
        assertFalse(cast.getBooleanExtra("SCREEN_NEED_OPEN", true))
        // A method name the handler doesn't know is answered as not implemented.
        assertTrue(call("other").notImplemented)
    }

    @Test
    fun wifiNameIsTheSsidOrEmptyWhenUnknownOrWifiIsOff() {
        val wm = main.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val info = ShadowWifiInfo.newInstance()
        shadowOf(info).setSSID("Home")
        shadowOf(wm).setConnectionInfo(info)
        assertEquals("Home", call("getWifiName").result)
        shadowOf(wm).setConnectionInfo(ShadowWifiInfo.newInstance()) // joined to none: UNKNOWN_SSID
        assertEquals("", call("getWifiName").result)
        // Wi‑Fi being off must also give an empty name.
        wm.isWifiEnabled = false
        assertEquals("", call("getWifiName").result)
    }

    @Test
    fun connectRequestsTheNetworkAnswersTrueAndBindsWifi() {
        val answer = call("connectToWifi", mapOf("ssid" to "TvNet", "password" to "pass1234"))
        // single() fails unless the handler registered exactly one network callback.
        val cb = shadowOf(cm).networkCallbacks.single()
        // The shadow keeps each callback's registration in a private static map; the request
        // stored with this callback must name the SSID in its network specifier.
        val reg = getStaticField<Map<*, *>>(ShadowConnectivityManager::class.java, "networkCallbacks")[cb]
        assertTrue(getField<NetworkRequest>(reg, "request").networkSpecifier.toString().contains("TvNet"))
        val requested = ShadowNetwork.newInstance(400)
        // Plays the system offering the requested network; idling the main looper runs whatever
        // the callback posted before the answer is read.
        cb.onAvailable(requested)
        shadowOf(getMainLooper()).idle()
        assertEquals(true, answer.result)
        // The handler must bind the process to the very network it was offered.
        assertEquals(requested, cm.boundNetworkForProcess)

        // The listener (the binding before Android 10) binds Wi-Fi once it is the default network.
        val wifi = cm.allNetworks.first { cm.getNetworkInfo(it)!!.type == ConnectivityManager.TYPE_WIFI }
        // Makes the active network a connected Wi‑Fi one (type 1 is TYPE_WIFI), so the listener
        // sees Wi‑Fi as default when the broadcast arrives.
        shadowOf(cm).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, 1, 0, true, true))
        main.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        // idleFor moves the looper clock ahead five seconds, so work the listener posted with a
        // delay up to that has run.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(wifi, cm.boundNetworkForProcess)
    }

    @Test
    fun failedConnectAnswersFalseOnce() {
        val answer = call("connectToWifi", mapOf("ssid" to "TvNet", "password" to ""))
        val cb = shadowOf(cm).networkCallbacks.single()
        // Two failures in a row must still give one reply; a second reply would raise answers to
        // 2.
        cb.onUnavailable()
        cb.onUnavailable()
        shadowOf(getMainLooper()).idle()
        assertEquals(1, answer.answers)
        assertEquals(false, answer.result)
    }

    /**
     * Provider for the media authority: insert keeps each row's values in order and returns the
     * row number as id (1 for the first), and openFile maps that id to cache file row plus id, so
     * bytes written to an inserted uri can be read back.
     */
    class MediaProvider : ContentProvider() {
        val rows = ArrayList<ContentValues>()
        override fun onCreate() = true
        override fun insert(uri: Uri, v: ContentValues?): Uri {
            rows.add(v!!)
            return ContentUris.withAppendedId(uri, rows.size.toLong())
        }
        override fun openFile(uri: Uri, mode: String) = ParcelFileDescriptor.open(
            File(context!!.cacheDir, "row" + uri.lastPathSegment), ParcelFileDescriptor.parseMode(mode))
        /**
         * Query, delete and update do nothing; the tests here only insert rows and open their
         * files.
         */
        override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor? = null
        override fun getType(uri: Uri): String? = null
        override fun delete(u: Uri, s: String?, a: Array<String>?) = 0
        override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @Test
    fun saveAudioWritesTheRowAndTheBytes() {
        // Registers the provider under the media authority, so the handler's media-store inserts
        // land in rows.
        val media = Robolectric.setupContentProvider(MediaProvider::class.java, "media")
        val file = File(main.cacheDir, "song.mp3").apply { writeBytes(byteArrayOf(1, 2, 3, 4)) }
        // MediaInfo(1500, 0) gives the file a 1500 ms duration and no preparation delay; the
        // handler must copy that duration into the row.
        ShadowMediaPlayer.addMediaInfo(
            DataSource.toDataSource(file.path), ShadowMediaPlayer.MediaInfo(1500, 0))
        assertEquals("", call("saveAudio", mapOf("path" to file.path, "title" to "Song")).result)
        val row = media.rows.single()
        assertEquals("Song", row.getAsString(Media.TITLE))
        assertEquals("audio/mp3", row.getAsString(Media.MIME_TYPE))
        assertEquals(1500, row.getAsInteger(Media.DURATION))
        // The first insert got id 1, so this uri opens cache file row1, which must hold the copied
        // bytes.
        val uri = ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, 1)
        assertArrayEquals(byteArrayOf(1, 2, 3, 4), main.contentResolver.openInputStream(uri)!!.readBytes())

        val missing = File(main.cacheDir, "none.mp3").path
        // A missing source throws out of the call and must add no row, so the count stays 1.
        assertThrows(FileNotFoundException::class.java) { call("saveAudio", mapOf("path" to missing, "title" to "X")) }
        assertEquals(1, media.rows.size)

        // Before Q the media store has no relative-path column.
        val pub = File(Environment.getExternalStorageDirectory(), "old.mp3").apply { writeBytes(byteArrayOf(5)) }
        // SDK_INT is forced to 28 for this one call and set back in finally, so a failure doesn't
        // leave the older version in place.
        setStaticField(Build.VERSION::class.java, "SDK_INT", 28)
        try { call("saveAudio", mapOf("path" to pub.path, "title" to "Old")) }
        finally { setStaticField(Build.VERSION::class.java, "SDK_INT", 35) }
        // The pre-Q save is the second row.
        assertFalse(media.rows[1].containsKey(Media.RELATIVE_PATH))
    }
}
