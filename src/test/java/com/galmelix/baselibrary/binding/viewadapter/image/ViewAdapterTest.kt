/*
 * Checks the data-binding adapters. setImageUri loads a local file into a view, falls back to the
 * placeholder on a failed URL load, and skips loading for a finishing activity while still setting
 * a foreground. The switch and radio-group adapters pass a change to their command only when the
 * checked state actually changes.
 */
package com.galmelix.baselibrary.binding.viewadapter.image

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Switch
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.galmelix.baselibrary.binding.command.BindingCommand
import com.galmelix.boe_screen_cast.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import com.galmelix.baselibrary.binding.viewadapter.mswitch.ViewAdapter as SwitchAdapter
import com.galmelix.baselibrary.binding.viewadapter.radiogroup.ViewAdapter as RadioAdapter

@RunWith(RobolectricTestRunner::class)
class ViewAdapterTest {
    private fun activity() = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @Test
    fun imageLoadsFileOrShowsPlaceholderAndSkipsFinishingScreens() {
        val a = activity()
        // An 8x8 all-red PNG in the cache directory.
        val png = File(a.cacheDir, "p.png").apply {
            outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        val views = List(3) { ImageView(a).apply { layoutParams = ViewGroup.LayoutParams(8, 8) } }
        val (file, url, gone) = views
        // With the last argument true the view ends up with a foreground; with false, as for url,
        // it has none.
        ViewAdapter.setImageUri(file, png.path, R.mipmap.mike_close, true)
        // Port 1 on loopback refuses the connection, so the load fails and the placeholder shows.
        ViewAdapter.setImageUri(url, "http://127.0.0.1:1/x.png", R.mipmap.mike_close, false)
        // Idles the main looper until neither Glide request is still running, polling for up to
        // about a minute.
        for (i in 0..600) {
            shadowOf(Looper.getMainLooper()).idle()
            if (views.take(2).none { DrawableImageViewTarget(it).request!!.isRunning }) break
            Thread.sleep(100)
        }
        assertEquals(Color.RED, (file.drawable as BitmapDrawable).bitmap.getPixel(3, 3))
        assertEquals(a.getDrawable(R.mipmap.mike_close)!!.intrinsicWidth, url.drawable.intrinsicWidth)
        assertTrue(file.foreground != null && url.foreground == null)
        a.finish()
        // After finish no image is loaded, yet the foreground is still set.
        ViewAdapter.setImageUri(gone, png.path, R.mipmap.mike_close, true)
        assertTrue(gone.drawable == null && gone.foreground != null)
    }

    @Test
    fun switchAndRadioGroupHandTheirChangesToTheCommand() {
        val a = activity(); val got = ArrayList<Any>()
        val sw = Switch(a)
        // Set before the command is attached, so nothing is recorded; the click turns it off
        // (false), and setting true afterwards records true.
        SwitchAdapter.setSwitchState(sw, true)
        SwitchAdapter.onCheckedChangeCommand(sw, BindingCommand { got.add(it) })
        sw.performClick(); SwitchAdapter.setSwitchState(sw, true)
        val g = RadioGroup(a)
        for (t in listOf("A", "B")) g.addView(RadioButton(a).apply { id = View.generateViewId(); text = t })
        RadioAdapter.onCheckedChangedCommand(g, BindingCommand { got.add(it) })
        // Clearing a group with nothing checked adds nothing; clicking the second button hands
        // over its text "B".
        g.clearCheck(); g.getChildAt(1).performClick()
        assertEquals(listOf(false, true, "B"), got)
    }
}
