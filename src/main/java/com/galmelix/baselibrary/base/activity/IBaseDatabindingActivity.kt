/*
 * Inflates the layout through DataBindingUtil and sets the activity's ViewModel as a binding
 * variable, using the id from IBaseApp.
 */
package com.galmelix.baselibrary.base.activity

import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.galmelix.baselibrary.base.IBaseApp
import com.galmelix.baselibrary.base.viewmodel.BaseViewModel

abstract class IBaseDatabindingActivity<DB : ViewDataBinding, VM : BaseViewModel> :IBaseActivity<VM>(){

    lateinit var mBinding : DB

    override fun setContentViewByBinding(layoutId: Int) {
        // Reached from onCreate because isBinding returns true; the lifecycle owner lets LiveData
        // used in the layout update its views.
        mBinding = DataBindingUtil.setContentView(this,getLayoutId())
        mBinding.lifecycleOwner = this
    }

    override fun bindViewModel() {
        // Runs after onCreate has set both mViewModel and viewModelId.
        mBinding.setVariable(viewModelId, mViewModel)
    }

    override fun initVariableId(): Int = IBaseApp.viewModelId

    override fun isBinding(): Boolean = true
}
