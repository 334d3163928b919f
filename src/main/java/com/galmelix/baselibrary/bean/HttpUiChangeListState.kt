package com.galmelix.baselibrary.bean

/**
 * 加载一页的回调;
 */
data class HttpUiChangeListState<T>(
    val isSuccess : Boolean,
    val errMessage: String = "",
    val isRefresh:Boolean = false,
    //是否空数据;
    val isEmpty:Boolean = false,
    //是否有更多;
    val hasMore:Boolean = false,
    //首页数据是否为空;
    val isFirstEmpty:Boolean = false,
    val listData: ArrayList<T> = arrayListOf()
)
