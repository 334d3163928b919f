/*
 * Mutable result of one request: success flag, optional data, error message.
 */
package com.galmelix.baselibrary.bean

data class HttpUiChangeState<T>(
    var isSuccess : Boolean = true,
    var data: T? = null,
    var errorMsg: String = ""
)
