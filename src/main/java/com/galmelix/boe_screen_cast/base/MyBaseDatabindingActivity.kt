/*
 * A base data-binding activity that gets an app-wide AppViewModel and turns the loading hooks into
 * debug log lines. The AppViewModel is fetched lazily, on first use, from the IBaseApp
 * application's provider. So an Application that is not an IBaseApp only fails when appViewModel
 * is first read, not when the activity is created.
 */
package com.galmelix.boe_screen_cast.base

import android.os.Bundle

import androidx.databinding.ViewDataBinding

import com.galmelix.baselibrary.base.IBaseApp
import com.galmelix.baselibrary.base.activity.IBaseDatabindingActivity
import com.galmelix.baselibrary.base.viewmodel.BaseViewModel
import com.galmelix.boe_screen_cast.viewmodel.app.AppViewModel

import java.util.Objects

abstract class MyBaseDatabindingActivity<DB : ViewDataBinding, VM : BaseViewModel> :
    IBaseDatabindingActivity<DB, VM>() {

    // Application-scoped view model, provided by the IBaseApp application
    val appViewModel: AppViewModel by lazy {
        // If the cast gives null, requireNonNull throws a NullPointerException with this message.
        val app: IBaseApp = Objects.requireNonNull<IBaseApp>(
            application as? IBaseApp,
            "你的Application没有继承框架自带的IBaseApp类，暂时无法使用getAppViewModel该方法"
        )
        app.getAppViewModelProvider().get(AppViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    /**
     * No loading UI is shown; the message is ignored and only a debug line is logged.
     */
    override fun showLoading(message: String) {
        mLogger.debug("showLoading: ")
    }

    override fun dismissLoading() {
        mLogger.debug("dismissLoading: ")
    }
}
