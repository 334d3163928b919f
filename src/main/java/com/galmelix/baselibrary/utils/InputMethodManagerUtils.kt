package com.galmelix.baselibrary.utils

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager

object InputMethodManagerUtils {

    /**
     * Whether the event's screen position lies within the view's bounds on screen.
     */
    fun isEventInVIew(view: View, event: MotionEvent): Boolean {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        return event.rawX >= location[0] && event.rawX <= location[0] + view.width &&
                event.rawY >= location[1] && event.rawY <= location[1] + view.height
    }

    /**
     * Hides the soft keyboard of the view's window; returns whether it was hidden.
     */
    fun hideInput(context: Context, view: View): Boolean {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        return imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
