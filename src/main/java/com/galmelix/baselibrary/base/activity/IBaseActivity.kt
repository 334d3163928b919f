/*
 * Wires a ViewModel into an activity and turns the ViewModel's loading and navigation LiveData
 * events into dialogs, finishes, back presses and activity or fragment starts. onCreate runs a
 * fixed sequence: optional SafeHandler, content view (plain or through the binding hook), optional
 * EventBus registration, ViewModel creation, variable id lookup, binding, UI-event observers, then
 * the subclass hooks initBeforeInitView, initViews, initData and initListener. Subclasses supply
 * the layout, the variable id and the loading dialog. Touch dispatch also hides the soft keyboard
 * when a tap lands outside the focused EditText.
 */
package com.galmelix.baselibrary.base.activity

import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.view.MotionEvent
import android.widget.EditText
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.blankj.utilcode.util.ToastUtils
import com.galmelix.baselibrary.base.fragment.IBaseFragment
import com.galmelix.baselibrary.base.tools.SafeHandler
import com.galmelix.baselibrary.base.viewmodel.BaseViewModel
import com.galmelix.baselibrary.operate.UIControlChange
import com.galmelix.baselibrary.utils.InputMethodManagerUtils
import com.weikaiyun.fragmentation.SupportActivity
import org.apache.log4j.Logger
import org.greenrobot.eventbus.EventBus
import com.galmelix.baselibrary.ext.getVmClazz

abstract class IBaseActivity<VM : BaseViewModel> : SupportActivity(), SafeHandler.HandlerContainer {

    /**
     * Assigned in onCreate before any init hook runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mViewModel: VM
    /**
     * Null unless haveHandler returns true when onCreate runs.
     */
    protected open var mDefaultHandler: SafeHandler<IBaseActivity<VM>>? = null
    /**
     * Lazy, so the logger named after localClassName is only created on first use.
     */
    protected val mLogger: Logger by lazy { Logger.getLogger(localClassName) }
    private lateinit var mActivity: IBaseActivity<VM>
    /**
     * Filled from initVariableId in onCreate just before bindViewModel reads it.
     */
    protected var viewModelId = 0

    /**
     * 显示/隐藏是否自动隐藏输入法
     */
    var isAutoHideInputView = true
    /**
     * When true, the focused EditText also loses focus after a tap outside it has hidden the
     * keyboard.
     */
    public var isClearFocusWhileAutoHideInputView = false

    /**
     * True between onResume and onPause.
     */
    var mIsShow = false

    public fun initBeforeInitView(savedInstanceState: Bundle?) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mActivity = this
        if (haveHandler()) {
            mDefaultHandler = SafeHandler(this)
        }
        // A layout id of 0 skips setting any content view here.
        if (getLayoutId() != 0) {
            if (!isBinding()) {
                setContentView(getLayoutId())
            } else {
                setContentViewByBinding(getLayoutId())
            }
        }
        //注册事件总线
        if (haveBus()) {
            // Paired with unregister in onDestroy through the same haveBus check, so haveBus
            // should give the same answer both times.
            EventBus.getDefault().register(this)
        }
        // Order matters: bindViewModel needs both mViewModel and viewModelId, and the observers
        // are in place before initViews and initData can post events.
        mViewModel = createViewModel()
        viewModelId = initVariableId()
        bindViewModel()
        registerDefUIChange(mViewModel)
        initBeforeInitView(savedInstanceState)
        initViews(savedInstanceState)
        initData()
        initListener()
    }

    /**
     * When true, onCreate calls setContentViewByBinding instead of setContentView.
     */
    protected open fun isBinding(): Boolean = false

    /**
     * getVmClazz resolves the VM class handed to the provider; subclasses can override to build
     * the ViewModel another way.
     */
    protected open fun createViewModel(): VM {
        // ViewModelProvider(this) scopes the instance to this activity, so it survives
        // configuration changes.
        return ViewModelProvider(this).get(getVmClazz(this))
    }

    override fun onDestroy() {
        if (haveBus()) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }

    protected open fun haveBus(): Boolean = false

    protected open fun haveHandler(): Boolean = false

    /**
     * Does nothing here; a subclass returning true from isBinding must override it or no content
     * view is set.
     */
    protected open fun setContentViewByBinding(layoutId: Int) {}

    override fun handleMessage(message: Message) {

    }

    protected abstract fun getLayoutId(): Int

    protected abstract fun initViews(savedInstanceState: Bundle?)

    protected abstract fun initData()

    protected abstract fun initListener()

    open protected fun bindViewModel() {}

    abstract fun initVariableId(): Int

    /**
     * Every observer is bound to this activity's lifecycle, so events are delivered only while it
     * is at least started and the observers are removed on destroy.
     */
    private fun registerDefUIChange(viewModel: BaseViewModel) {
        viewModel.loadingChange.showDialog.observe(this, Observer {
            showLoading(it)
        })
        viewModel.loadingChange.dismissDialog.observe(this, Observer {
            dismissLoading()
        })
        viewModel.controlChange.finishEvent.observe(this, Observer { finish() })
        viewModel.controlChange.onBackPressedEvent.observe(this, Observer { onBackPressed() })
        viewModel.controlChange.startIntentActivityEvent.observe(this, Observer {
            startActivity(it)
        })
        viewModel.controlChange.startContainerActivityEvent.observe(this, Observer { params ->
            val canonicalName = params?.get(UIControlChange.ParameterField.CANONICAL_NAME) as String
            val bundle = params[UIControlChange.ParameterField.BUNDLE] as Bundle
        })

        // The payload is a map keyed by UIControlChange.ParameterField; the name must be the fully
        // qualified class of an IBaseFragment subclass.
        viewModel.controlChange.startFragmentEvent.observe(this, Observer { params ->
            val canonicalName = params[UIControlChange.ParameterField.CANONICAL_NAME] as String
            val bundle = params[UIControlChange.ParameterField.BUNDLE] as Bundle?
            startFragment(canonicalName, bundle!!)
        })

        // REQUESTCODE is read as an Int and passed through with the created fragment.
        viewModel.controlChange.startFragmentForResultEvent.observe(this, Observer { params ->
            val requestCode = params[UIControlChange.ParameterField.REQUESTCODE] as Int
            val canonicalName = params[UIControlChange.ParameterField.CANONICAL_NAME] as String
            val bundle = params[UIControlChange.ParameterField.BUNDLE] as Bundle?
            startFragmentForResult(canonicalName, bundle!!, requestCode)
        })
        // Registering the ViewModel as a lifecycle observer lets it receive this activity's
        // lifecycle callbacks.
        lifecycle.addObserver(viewModel)
    }

    /**
     * 启动fragment
     */
    open fun startFragment(canonicalName: String, bundle: Bundle) {
        // An unknown class name is printed and the method returns without starting anything.
        var clz: Class<*>? = null
        try {
            clz = Class.forName(canonicalName)
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
            return
        }
        try {
            // newInstance needs an accessible no-argument constructor, and the class must be an
            // IBaseFragment for the cast to succeed.
            val fragment = clz!!.newInstance() as IBaseFragment<*>
            fragment.arguments = bundle
            start(fragment)
        } catch (e: InstantiationException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }

    }

    /**
     * 启动fragment
     */
    open fun startFragmentForResult(canonicalName: String, bundle: Bundle, requestCode: Int) {
        // Same lookup and instantiation as startFragment, but the fragment is started with
        // requestCode so it can hand a result back.
        var clz: Class<*>? = null
        try {
            clz = Class.forName(canonicalName)
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
            return
        }
        try {
            val fragment = clz!!.newInstance() as IBaseFragment<*>
            fragment.arguments = bundle
            startForResult(fragment, requestCode)
        } catch (e: InstantiationException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }

    }

    /**
     * 为其他ViewModel注册默认UI事件观察
     * @param viewModels
     */
    protected fun addUIObserve(vararg viewModels: BaseViewModel) {
        // Adds the full observer set, navigation included, for each model; calling it twice for
        // one model registers every observer twice, so each event is handled twice.
        for (model in viewModels) registerDefUIChange(model)
    }

    /**
     * Observes only the loading events, for ViewModels that should not drive navigation.
     */
    protected fun addLoadingObserve(vararg viewModels: BaseViewModel) {
        for (model in viewModels) {
            model.loadingChange.showDialog.observe(this, Observer { showLoading(it) })
            model.loadingChange.dismissDialog.observe(this, Observer { dismissLoading() })
            lifecycle.addObserver(model)
        }
    }

    //toast
    open fun toast(message: CharSequence) {
        ToastUtils.showShort(message)
    }

    //toast
    open fun toast(messageId: Int) {
        ToastUtils.showShort(messageId)
    }

    //toast long
    open fun toastLong(message: CharSequence) {
        ToastUtils.showLong(message)
    }

    //toast long
    open fun toastLong(messageId: Int) {
        ToastUtils.showLong(messageId)
    }

    /**
     * 显示进度加载框
     *
     * @param message 显示文字
     */
    protected abstract fun showLoading(message: String = "加载中...")

    /**
     * Called on each dismissDialog event whether or not a dialog is showing.
     */
    protected abstract fun dismissLoading()


    /**
     * Returns the instance stored in onCreate; calling it earlier throws because mActivity is
     * lateinit.
     */
    open fun getThisActivity(): IBaseActivity<VM> {
        return mActivity
    }

    /**
     * 获取Main中 Intent,本地Main
     */
    open fun getToMainIntent(mainAction: String): Intent {
        val intent = Intent(mainAction)
        // Restricts resolution of the implicit mainAction intent to this app's package.
        intent.setPackage(packageName)
        // Assigned rather than added, so CLEAR_TOP replaces earlier flags and any activities above
        // an existing instance are finished.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        // MAIN页面不会重复创建，确保是只有一个实例
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        return intent
    }

    /**
     * Activity跳转
     * @param clz clz
     */
    open fun gotoActivity(clz: Class<*>) {
        gotoActivity(clz, false, null)
    }

    /**
     * Activity跳转
     * @param clz clz
     * @param isCloseCurrentActivity true关闭当前activity
     */
    open fun gotoActivity(clz: Class<*>, isCloseCurrentActivity: Boolean) {
        gotoActivity(clz, isCloseCurrentActivity, null)
    }

    /**
     * Activity跳转
     * @param clz clz
     * @param isCloseCurrentActivity true关闭当前activity
     * @param ex bundle
     */
    open fun gotoActivity(clz: Class<*>, isCloseCurrentActivity: Boolean, ex: Bundle?) {
        // Explicit intent; extras are copied only when a bundle is given.
        val intent = Intent(this, clz)
        if (ex != null) {
            intent.putExtras(ex)
        }
        startActivity(intent)
        // finish runs after startActivity, so the next activity is already requested when this one
        // closes.
        if (isCloseCurrentActivity) {
            finish()
        }
    }

    /**
     * @param clz 转跳Activity
     * @param code requestCode
     */
    open fun gotoActivityForResult(clz: Class<*>, code: Int) {
        gotoActivityForResult(clz, code, null)
    }


    /**
     * @param clz 转跳Activity
     * @param code requestCode
     * @param ex bundle
     */
    open fun gotoActivityForResult(clz: Class<*>, code: Int, ex: Bundle?) {
        val intent = Intent(this, clz)
        if (ex != null) {
            intent.putExtras(ex)
        }
        // The result comes back to this activity's onActivityResult with the same code.
        startActivityForResult(intent, code)
    }

    override fun onResume() {
        super.onResume()
        mIsShow = true
    }

    override fun onPause() {
        super.onPause()
        mIsShow = false
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        try {
            // With auto-hide off, the event takes the default dispatch path and an exception
            // counts as not consumed.
            if (!isAutoHideInputView) {
                return try {
                    super.dispatchTouchEvent(ev)
                } catch (e: Exception) {
                    false
                }
            }
            // Only ACTION_DOWN touches the keyboard: a focused EditText outside the touch point
            // gets hideInput, and focus is cleared only if that call returns true and the clear
            // flag is set.
            if (ev.action == MotionEvent.ACTION_DOWN) {
                val currentFocus = currentFocus
                if (currentFocus != null && currentFocus is EditText && !InputMethodManagerUtils.isEventInVIew(
                        currentFocus,
                        ev
                    )
                    && InputMethodManagerUtils.hideInput(this, currentFocus)
                ) {
                    if (isClearFocusWhileAutoHideInputView) {
                        currentFocus.clearFocus()
                    }
                }
                // The down event is still dispatched normally after the keyboard handling.
                return super.dispatchTouchEvent(ev)
            }
            // Other actions go to the window's views first and fall back to the activity's
            // onTouchEvent.
            return if (window.superDispatchTouchEvent(ev)) {
                true
            } else try {
                onTouchEvent(ev)
            } catch (e: Exception) {
                false
            }
        } catch (e: Exception) {
            // Any exception is printed and the event is reported as not consumed.
            e.printStackTrace()
        }
        return false
    }

}
