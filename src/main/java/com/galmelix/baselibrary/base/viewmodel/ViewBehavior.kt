/*
 * UI actions a ViewModel may request: a short toast by text or resource.
 */
package com.galmelix.baselibrary.base.viewmodel

interface ViewBehavior {

    fun showToast(text:String)

    fun showToast(resId:Int)
}
