/*
 * Base ViewModel that asks the UI to act without touching it: navigation requests are packed into
 * a map keyed by ParameterField names and posted to the matching controlChange event for whoever
 * observes it. Each lifecycle callback stores the owner, which addObserver then uses to attach
 * extra observers. Toasts go straight to ToastUtils.
 */
package com.galmelix.baselibrary.base.viewmodel

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import com.blankj.utilcode.util.ToastUtils
import com.galmelix.baselibrary.bean.UiLoadingChange
import com.galmelix.baselibrary.operate.UIControlChange
import com.galmelix.baselibrary.operate.UIControlChange.ParameterField
import org.apache.log4j.Logger

open class BaseViewModel : ViewModel() ,ViewModelLifecycle ,ViewBehavior{
    /**
     * Reassigned by every lifecycle callback; reading it before the first callback throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var lifcycleOwner: LifecycleOwner
    /**
     * Named after the runtime subclass, so each subclass logs under its own name.
     */
    protected val mLogger: Logger by lazy { Logger.getLogger(this.javaClass.name) }

    val loadingChange: UiLoadingChange by lazy { UiLoadingChange() }

    val controlChange: UIControlChange by lazy { UIControlChange() }


    /**
     * Only valid once a lifecycle callback has set lifcycleOwner.
     */
    fun addObserver(observer: LifecycleObserver) {
        lifcycleOwner.lifecycle.addObserver(observer)
    }

    override fun onCreate(owner: LifecycleOwner) {
        lifcycleOwner = owner
        mLogger.debug("onCreate")
    }

    override fun onStart(owner: LifecycleOwner) {
        lifcycleOwner = owner
        mLogger.debug("onStart")
    }

    override fun onResume(owner: LifecycleOwner) {
        lifcycleOwner = owner
        mLogger.debug("onResume")
    }

    override fun onPause(owner: LifecycleOwner) {
        lifcycleOwner = owner
        mLogger.debug("onPause")
    }

    override fun onStop(owner: LifecycleOwner) {
        lifcycleOwner = owner
        mLogger.debug("onStop")
    }

    override fun onDestroy(owner: LifecycleOwner) {
        lifcycleOwner = owner
        mLogger.debug("onDestroy")
    }

    /**
     * 显示toast;
     */
    override fun showToast(text:String) {
        ToastUtils.showShort(text)
    }

    override fun showToast(resId: Int) {
        ToastUtils.showShort(resId)
    }

    open fun startActivity(intent: Intent?) {
        // Nothing here starts the Activity; the intent, possibly null, is only posted to the
        // event.
        controlChange.startIntentActivityEvent.postValue(intent)
    }

    /**
     * 跳转容器页面
     * @param canonicalName 规范名===》 Fragment?.javaClass.canonicalName
     */
    open fun startContainerActivity(canonicalName: String?) {
        // Passes a null bundle, so the posted map carries no BUNDLE key.
        this.startContainerActivity(canonicalName, null)
    }

    /**
     * 跳转容器页面
     * @param canonicalName 规范名   Fragment?.javaClass.canonicalName
     * @param bundle
     */
    open fun startContainerActivity(canonicalName: String?, bundle: Bundle?) {
        val params: MutableMap<String, Any?> = HashMap<String, Any?>()
        params[ParameterField.CANONICAL_NAME] = canonicalName
        // BUNDLE is left out when null, so readers of this event must allow it to be missing.
        if (bundle != null) params[ParameterField.BUNDLE] = bundle
        controlChange.startContainerActivityEvent.postValue(params)
    }

    /**
     * 增加一个Fragment;
     */
    open fun addFragment(canonicalName: String, bundle: Bundle?) {
        val params: MutableMap<String, Any?> = HashMap<String, Any?>()
        params[ParameterField.CANONICAL_NAME] = canonicalName
        if (bundle != null) params[ParameterField.BUNDLE] = bundle
        controlChange.startFragmentEvent.postValue(params)
    }

    /**
     * 增加一个Fragment;
     */
    open fun addFragmentForResult(canonicalName: String, bundle: Bundle?,code:Int) {

        val params: MutableMap<String, Any?> = HashMap<String, Any?>()
        params[ParameterField.CANONICAL_NAME] = canonicalName
        // Both observers read every entry, so a null bundle is sent as an empty one.
        params[ParameterField.BUNDLE] = bundle ?: Bundle()
        // The request code, e.g. 100, travels in the same map as the name and bundle.
        params[ParameterField.REQUESTCODE] = code
        controlChange.startFragmentForResultEvent.postValue(params)

    }
}
