package com.galmelix.boe_screen_cast.utils

import android.content.Context

/**
 * The casting module's name for com.quatatec.screensync.CommonUtils (Java callers reach its
 * static sendLocalBroadcast through this class), plus dip2px.
 */
class CommonUtils : com.quatatec.screensync.CommonUtils() {
    companion object {
        @JvmStatic
        fun dip2px(context: Context, dpValue: Float): Int =
            (dpValue * context.resources.displayMetrics.density + 0.5f).toInt()
    }
}
