/*
 * Runs the base screen classes through small test subclasses under Robolectric. TActivity records
 * what the base activity calls: loading dialogs, handler messages and EventBus posts. TFragment
 * counts lazy inits. The tests drive the view model's LiveData events, recreation, logging,
 * navigation, hiding the keyboard on an outside touch, stacking fragments added by class name with
 * back and finish events, and the main cast screen's bindings and shared app view model.
 */
package com.galmelix.baselibrary.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.os.Message
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.galmelix.baselibrary.base.activity.IBaseActivity
import com.galmelix.baselibrary.base.viewmodel.BaseViewModel
import com.galmelix.baselibrary.utils.LogConfiguration
import com.galmelix.boe_screen_cast.R
import com.galmelix.boe_screen_cast.databinding.ActivityMainCastBinding
import com.galmelix.boe_screen_cast.ui.activity.MainCastActivity
import com.galmelix.boe_screen_cast.viewmodel.state.ActivityMainCastViewModel
import com.galmelix.screensync.demo.base.MyBaseDatabindingFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * Exposes the base view model's logger so the test can write a marker line.
 */
class TVm : BaseViewModel() { fun log(s: String) = mLogger.debug(s) }

/**
 * haveBus and haveHandler return true so the base class registers with EventBus and creates the
 * default handler.
 */
class TActivity : IBaseActivity<TVm>() {
    val loads = ArrayList<String>(); var msg = 0; var bus = ""
    lateinit var edit: EditText
    override fun getLayoutId() = 0
    override fun initViews(savedInstanceState: Bundle?) {
        edit = EditText(this)
        // A tall empty View below the EditText gives a spot 300 px down that lies outside the edit
        // field.
        setContentView(LinearLayout(this).apply { addView(edit, 200, 80); addView(View(context), 200, 600) })
    }
    override fun initData() {}
    override fun initListener() {}
    override fun initVariableId() = 0
    override fun showLoading(message: String) { loads += message }
    override fun dismissLoading() { loads += "-" }
    override fun haveBus() = true
    override fun haveHandler() = true
    override fun handleMessage(message: Message) { msg = message.what }
    @Subscribe fun on(s: String) { bus = s }
    fun handler() = mDefaultHandler!!
}

class TFragment : MyBaseDatabindingFragment<ActivityMainCastBinding, ActivityMainCastViewModel>() {
    var lazies = 0
    override fun getLayoutId() = R.layout.activity_main_cast
    override fun initViews(savedInstanceState: Bundle?) {}
    override fun initData() {}
    override fun initListener() {}
    override fun lazyInit() { super.lazyInit(); lazies++ }
}

@RunWith(RobolectricTestRunner::class)
class BaseScreensTest {
    /**
     * Runs every task posted to the main looper.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Collects the text of every TextView in the tree, depth first.
     */
    private fun texts(v: View): List<String> = if (v is TextView) listOf(v.text.toString())
        else if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else listOf()
    private fun touch(a: TActivity, x: Float, y: Float) = a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))

    @Test
    fun activityRunsItsViewModelEventsBusHandlerAndLog() {
        val c = Robolectric.buildActivity(TActivity::class.java).setup()
        var a = c.get(); val vm = a.mViewModel
        // Setting the LiveData values drives showLoading and then dismissLoading, recorded as "L"
        // and "-".
        vm.loadingChange.showDialog.value = "L"; vm.loadingChange.dismissDialog.value = true
        assertEquals(listOf("L", "-"), a.loads)
        // An unknown fragment class name adds nothing and does not throw.
        vm.startActivity(Intent("x.Y")); vm.addFragment("no.Such", Bundle()); idle()
        assertEquals("x.Y", shadowOf(a).nextStartedActivity.action)
        assertTrue(a.supportFragmentManager.fragments.isEmpty())
        // After recreation the same view model comes back and the earlier start event is not
        // delivered again.
        a = c.recreate().get(); idle()
        assertSame(vm, a.mViewModel)
        assertNull(shadowOf(a).nextStartedActivity)
        EventBus.getDefault().post("hi"); a.handler().sendEmptyMessage(4); idle()
        assertEquals("hi" to 4, a.bus to a.msg)
        // A unique marker makes the log-file check match only this run's line.
        val m = "mark${System.nanoTime()}"; vm.log(m)
        assertTrue(File(LogConfiguration.DEFAULT_LOG_PATH).readText().contains(m))
        a.gotoActivityForResult(TActivity::class.java, 3)
        assertEquals(3, shadowOf(a).nextStartedActivityForResult.requestCode)
        // Passing true also finishes the current activity.
        a.gotoActivity(TActivity::class.java, true)
        assertEquals(TActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        assertTrue(a.isFinishing)
        // Destroying the activity unregisters it from EventBus.
        c.destroy()
        assertFalse(EventBus.getDefault().isRegistered(a))
    }

    @Test
    fun touchOutsideTheEditTextHidesTheKeyboard() {
        val a = Robolectric.buildActivity(TActivity::class.java).setup().get()
        val imm = a.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        a.isClearFocusWhileAutoHideInputView = true
        // Touch mode is switched on before focus is set on the EditText.
        a.window.decorView.viewRootImpl.touchModeChanged(true); idle()
        a.edit.requestFocus(); shadowOf(a).setCurrentFocus(a.edit); imm.showSoftInput(a.edit, 0)
        val at = IntArray(2).also { a.edit.getLocationOnScreen(it) }
        // A touch inside the EditText keeps the keyboard and the focus.
        touch(a, at[0] + 5f, at[1] + 5f)
        assertTrue(shadowOf(imm).isSoftInputVisible && a.edit.hasFocus())
        // A touch in the empty View hides the keyboard, and with the clear-focus flag set it also
        // drops the focus.
        touch(a, at[0] + 5f, at[1] + 300f)
        assertFalse(shadowOf(imm).isSoftInputVisible || a.edit.hasFocus())
    }

    @Test
    fun fragmentsShownByNameRunLikeScreens() {
        val a = Robolectric.buildActivity(TActivity::class.java).setup().get()
        // The fragment is shown and lazily initialised, and its binding's vm variable is its own
        // view model.
        a.mViewModel.addFragmentForResult(TFragment::class.java.name, Bundle(), 7); idle()
        val f = a.supportFragmentManager.fragments.single() as TFragment
        assertSame(f.mViewModel, f.mBinding.vm)
        assertTrue(f.mIsShow && f.isLazyInit)
        // Adding a second fragment hides the first and shows the new one.
        f.mViewModel.startActivity(Intent("x.F")); f.mViewModel.addFragment(TFragment::class.java.name, null); idle()
        assertEquals("x.F", shadowOf(a).nextStartedActivity.action)
        val g = a.supportFragmentManager.fragments.last() as TFragment
        assertFalse(f.mIsShow); assertTrue(g.mIsShow)
        // A back event from g removes it, shows f again and does not rerun lazyInit.
        g.mViewModel.controlChange.onBackPressedEvent.value = null; idle()
        assertTrue(f.mIsShow); assertEquals(1, f.lazies)
        f.mViewModel.addFragmentForResult(TFragment::class.java.name, null, 8); idle(); assertFalse(f.mIsShow)
        // g is gone after the back event, so its finish event does not finish the activity; f's
        // does.
        g.mViewModel.controlChange.finishEvent.value = null
        assertFalse(a.isFinishing)
        f.mViewModel.controlChange.finishEvent.value = null
        assertTrue(a.isFinishing)
    }

    @Test
    fun mainCastScreenShowsTheNameLiveAndSharesTheAppViewModel() {
        // The "data" extra appears at the end of one of the screen's texts.
        val a = Robolectric.buildActivity(MainCastActivity::class.java, Intent().putExtra("data", "X")).setup().get(); idle()
        assertTrue(texts(a.mBinding.root).any { it.endsWith("X") })
        a.mViewModel.showDeviceName.value = "Y"; idle()
        assertTrue("Y" in texts(a.mBinding.root))
        a.mViewModel.addFragment(TFragment::class.java.name, Bundle()); idle()
        val f = a.supportFragmentManager.fragments.single() as TFragment
        val b = Robolectric.buildActivity(MainCastActivity::class.java).setup().get()
        // One app view model is shared by the activity, its fragment and a second activity
        // instance.
        assertSame(a.appViewModel, f.appViewModel); assertSame(a.appViewModel, b.appViewModel)
    }
}
