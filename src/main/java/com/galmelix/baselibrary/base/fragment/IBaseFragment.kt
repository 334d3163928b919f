/*
 * Gives every screen fragment one setup path: lay out the view, obtain its view model, wire the
 * view model's UI events to dialogs and navigation, then hand off to the subclass hooks. After the
 * view is created, the view model is built first, then bindViewModel, the default observers,
 * initBeforeInitView, initViews, initData and initListener run in that order. The view model's
 * loading and control LiveData drive showLoading, dismissLoading, activity finish or back, and the
 * activity and fragment starts below. Fragments named by a class-name string are built by
 * reflection.
 */
package com.galmelix.baselibrary.base.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.blankj.utilcode.util.ToastUtils
import com.galmelix.baselibrary.base.viewmodel.BaseViewModel
import com.galmelix.baselibrary.operate.UIControlChange
import com.weikaiyun.fragmentation.SupportFragment
import java.lang.InstantiationException
import org.apache.log4j.Logger
import org.greenrobot.eventbus.EventBus
import com.galmelix.baselibrary.ext.getVmClazz

abstract class IBaseFragment<VM : BaseViewModel> : SupportFragment() {
    /**
     * Assigned only in onViewCreated, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mViewModel: VM
    /**
     * Filled from initVariableId right after the view model is created and before bindViewModel,
     * so bindViewModel can already use it.
     */
    protected var viewModelId: Int = 0
    /**
     * True between onVisible and onInvisible, false before the first onVisible.
     */
    var mIsShow:Boolean=false
    protected val mLogger by lazy {
        Logger.getLogger(this.javaClass.name)
    }

    /**
     * Set by casting the attach context, so a host that is not an AppCompatActivity fails with
     * ClassCastException in onAttach.
     */
    private lateinit var mActivity: AppCompatActivity

    abstract fun initVariableId(): Int

    protected open fun initBeforeInitView(view: View, savedInstanceState: Bundle?) {}

    protected abstract fun initViews(savedInstanceState: Bundle?)

    protected abstract fun initData()

    protected abstract fun initListener()

    protected open fun bindViewModel(){

    }

    protected abstract fun getLayoutId(): Int

    protected open fun haveBus(): Boolean = false

    private fun createViewModel(): VM {
        // ViewModelProvider(this) uses this fragment's ViewModelStore, so a re-created view gets
        // the same view model instance while the fragment lives.
        return ViewModelProvider(this).get(getVmClazz(this))
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        mLogger.debug("onCreateView")
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false)
    }

    open fun initPreView(savedInstanceState: Bundle?) {

    }

    override fun onDestroyView() {
        mLogger.debug("onDestroyView")
        // Mirrors the registration in onViewCreated, so each created view has a matching
        // unregister and re-creating the view does not register twice.
        if (haveBus()) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroyView()
    }

    override fun onAttach(context: Context) {
        mLogger.debug("onAttach")
        super.onAttach(context)
        mActivity = context as AppCompatActivity
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mLogger.debug("onViewCreated")
        super.onViewCreated(view, savedInstanceState)
        if (haveBus()) {
            EventBus.getDefault().register(this@IBaseFragment)
        }
        // The view model must exist before bindViewModel and registerDefUIChange, which both read
        // it.
        mViewModel = createViewModel()
        viewModelId = initVariableId()
        //指定具体的viewmodel
        bindViewModel()
        registerDefUIChange(mViewModel)
        initBeforeInitView(view, savedInstanceState)
        initViews(savedInstanceState)
        //数据回调
        initData()
        //事件回调
        initListener()
    }

    private fun registerDefUIChange(viewModel: BaseViewModel) {
        // Observers use viewLifecycleOwner, so they are dropped at onDestroyView and set up again
        // on the next onViewCreated.
        viewModel.loadingChange.showDialog.observe(viewLifecycleOwner) {
            showLoading(it)
        }
        viewModel.loadingChange.dismissDialog.observe(viewLifecycleOwner) {
            dismissLoading()
        }
        viewModel.controlChange.finishEvent.observe(viewLifecycleOwner) {
            activity?.finish()
        }

        viewModel.controlChange.onBackPressedEvent.observe(viewLifecycleOwner) {
            activity?.onBackPressed()
        }
        viewModel.controlChange.startIntentActivityEvent.observe(viewLifecycleOwner) {
            startActivity(it)
        }

        viewModel.controlChange.startContainerActivityEvent.observe(viewLifecycleOwner) {
            val canonicalName =
                it[UIControlChange.ParameterField.CANONICAL_NAME] as String
            val bundle = it[UIControlChange.ParameterField.BUNDLE] as Bundle?
        }

        viewModel.controlChange.startFragmentEvent.observe(viewLifecycleOwner) {
            val canonicalName =
                it[UIControlChange.ParameterField.CANONICAL_NAME] as String
            val bundle = it[UIControlChange.ParameterField.BUNDLE] as Bundle?
            startFragment(canonicalName, bundle ?: Bundle())
        }

        viewModel.controlChange.startFragmentForResultEvent.observe(viewLifecycleOwner) {
            val requestCode = it[UIControlChange.ParameterField.REQUESTCODE] as Int
            val canonicalName =
                it[UIControlChange.ParameterField.CANONICAL_NAME] as String
            val bundle = it[UIControlChange.ParameterField.BUNDLE] as Bundle
            // The request code travels with the event and is passed on, so the result comes back
            // to this fragment.
            startFragmentForResult(canonicalName, bundle, requestCode)
        }

        // This is the fragment lifecycle rather than the view lifecycle, so the view model
        // receives lifecycle callbacks for the whole life of the fragment.
        lifecycle.addObserver(viewModel)
    }

    /**
     * Lets a subclass attach the same default observers to extra view models; it relies on
     * viewLifecycleOwner, so call it only while the view exists, for example from initViews.
     */
    protected fun addUIObserve(vararg viewModels: BaseViewModel) {
        viewModels.forEach {
            registerDefUIChange(it)
        }
    }

    override fun onPause() {
        mLogger.debug("onPause")
        super.onPause()
    }

    override fun onResume() {
        mLogger.debug("onResume")
        super.onResume()
    }

    override fun onStart() {
        mLogger.debug("onStart")
        super.onStart()
    }

    override fun onStop() {
        mLogger.debug("onStop")
        super.onStop()
    }

    override fun onDestroy() {
        mLogger.debug("onDestroy")
        super.onDestroy()
    }

    /**
     * Subclasses supply the dialog; showDialog events pass their own message to it.
     */
    protected abstract fun showLoading(message: String = "加载中...")

    protected abstract fun dismissLoading()

    override fun onVisible() {
        mLogger.debug("onVisible")
        super.onVisible()
        // mIsShow follows the visibility callbacks that SupportFragment delivers.
        this.mIsShow = true
    }

    override fun onInvisible() {
        mLogger.debug("onInvisible")
        super.onInvisible()
        this.mIsShow = false
    }

    override fun lazyInit() {
        mLogger.debug("lazyInit")
        super.lazyInit()
    }

    fun toast(s: CharSequence) {
        ToastUtils.showShort(s)
    }

    fun toast(id: Int) {
        ToastUtils.showShort(id)
    }

    fun toastLong(s: CharSequence) {
        ToastUtils.showLong(s)
    }

    fun toastLong(id: Int) {
        ToastUtils.showLong(id)
    }

    fun getThisActivity(): Activity {
        return this.mActivity
    }

    fun gotoActivity(clz: Class<*>?) {
        startActivity(Intent(context, clz))
    }

    fun gotoActivity(clz: Class<*>?, bundle: Bundle?) {
        val intent = Intent(context, clz)
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        startActivity(intent)
    }

    fun gotoActivityForResult(clz: Class<*>, code: Int) {
        gotoActivityForResult(clz, code, null)
    }

    fun gotoActivityForResult(clz: Class<*>, code: Int, ex: Bundle?) {
        // Built from the host activity instead of the context, which is the same object once the
        // fragment is attached.
        val intent = Intent(activity, clz)
        if (ex != null) intent.putExtras(ex)
        startActivityForResult(intent, code)
    }

    /**
     * Resolves the class by name and creates it through its no-arg constructor; an unknown name or
     * a failed creation only prints the stack trace and starts nothing. A class that is not an
     * IBaseFragment throws ClassCastException, which is not caught here.
     */
    fun startFragment(canonicalName: String, bundle: Bundle? = null) {
        val c = try {
            Class.forName(canonicalName)
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
            return
        }
        try {
            val fragment = c.newInstance() as IBaseFragment<*>
            fragment.arguments = bundle
            start(fragment)
        } catch (e: InstantiationException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
    }

    /**
     * Same reflective path as startFragment, but requestCode goes to startForResult so the started
     * fragment can return a result.
     */
    fun startFragmentForResult(canonicalName: String, bundle: Bundle? = null, requestCode: Int) {
        val c = try {
            Class.forName(canonicalName)
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
            return
        }
        try {
            val fragment = c.newInstance() as IBaseFragment<*>
            fragment.arguments = bundle
            startForResult(fragment, requestCode)
        } catch (e: InstantiationException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
    }
}
