/*
 * Base for data-binding fragments: it adds an app-scoped AppViewModel taken lazily from the
 * application's provider and a flag recording that lazy initialisation has run. It also supplies
 * empty loading and pre-view hooks that subclasses may override.
 */
package com.galmelix.screensync.demo.base

import android.os.Bundle
import android.view.View
import androidx.databinding.ViewDataBinding
import com.galmelix.baselibrary.base.IBaseApp
import com.galmelix.baselibrary.base.fragment.IBaseDataBindingFragment
import com.galmelix.baselibrary.base.viewmodel.BaseViewModel
import com.galmelix.boe_screen_cast.viewmodel.app.AppViewModel
import java.util.Objects

abstract class MyBaseDatabindingFragment<DB: ViewDataBinding, VM: BaseViewModel> : IBaseDataBindingFragment<DB, VM>() {


    val appViewModel: AppViewModel by lazy {
        // First access must happen while the fragment is attached, since requireActivity throws
        // otherwise; an application that is not an IBaseApp makes requireNonNull throw with the
        // message.
        Objects.requireNonNull<IBaseApp>((requireActivity().application as? IBaseApp),
            "你的Application没有继承框架自带的IBaseApp类，暂时无法使用getAppViewModel该方法")
            .getAppViewModelProvider().get(AppViewModel::class.java)
    }

    var isLazyInit = false

    /**
     * 执行在 Lazy 加载之后
     */
    override fun lazyInit() {
        super.lazyInit()
        isLazyInit = true
    }

    override fun initBeforeInitView(view: View, savedInstanceState: Bundle?) {

    }

    override fun showLoading(message: String) {
    }

    override fun dismissLoading() {
    }

}
