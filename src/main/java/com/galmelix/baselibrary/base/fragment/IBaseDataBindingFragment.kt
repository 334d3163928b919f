package com.galmelix.baselibrary.base.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.galmelix.baselibrary.base.IBaseApp
import com.galmelix.baselibrary.base.viewmodel.BaseViewModel

abstract class IBaseDataBindingFragment<DB : ViewDataBinding, VM : BaseViewModel> : IBaseFragment<VM>() {

    lateinit var mBinding: DB

    /**
     * The view is the binding's root; bound LiveData updates while the fragment's view is active.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        mBinding = DataBindingUtil.inflate(inflater, getLayoutId(), container, false)
        mBinding.lifecycleOwner = viewLifecycleOwner
        return mBinding.root
    }

    override fun bindViewModel() {
        // Runs in onViewCreated after viewModelId has been set from initVariableId().
        mBinding.setVariable(viewModelId, mViewModel)
    }

    override fun initVariableId(): Int = IBaseApp.viewModelId
}
