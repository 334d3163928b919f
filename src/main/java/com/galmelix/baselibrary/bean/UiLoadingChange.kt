/*
 * Holds two lazily created events: a loading-dialog message to show, and a dismiss signal.
 */
package com.galmelix.baselibrary.bean

import com.kunminx.architecture.ui.callback.UnPeekLiveData

class UiLoadingChange{
    //显示弹窗加载;
    val showDialog by lazy { UnPeekLiveData<String>() }
    //关闭弹窗加载;
    val dismissDialog by lazy { UnPeekLiveData<Boolean>() }


}
