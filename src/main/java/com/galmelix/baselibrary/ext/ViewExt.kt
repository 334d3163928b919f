package com.galmelix.baselibrary.ext

import android.os.SystemClock
import android.view.View

/**
 * Runs action on click, dropping clicks that come within throttleTime ms of the last accepted one.
 */
fun View.clickWithThrottle(throttleTime: Long = 500L, action: () -> Unit) {
    setOnClickListener(object : View.OnClickListener {
        private var lastClickTime = -throttleTime

        override fun onClick(v: View) {
            val now = SystemClock.elapsedRealtime()
            if (now - lastClickTime < throttleTime) return
            lastClickTime = now
            action()
        }
    })
}
