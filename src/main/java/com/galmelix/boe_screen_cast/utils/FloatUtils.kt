/*
 * Opens, closes and checks one app-wide floating window shown with EasyFloat under the tag
 * SCREEN_TAG. The window uses the float_app layout and stays visible at all times. It can be
 * dragged and settles against a horizontal side. A tap on it opens ScreenCastActivity.
 * destroyFloatingWindow and isShow use the same tag, so they act on the window that doOpen
 * created.
 */
package com.galmelix.boe_screen_cast.utils

import android.content.Context
import android.view.Gravity
import android.view.MotionEvent

import com.galmelix.boe_screen_cast.R
import com.galmelix.boe_screen_cast.ui.activity.ScreenCastActivity
import com.lzf.easyfloat.EasyFloat
import com.lzf.easyfloat.anim.DefaultAnimator
import com.lzf.easyfloat.enums.ShowPattern
import com.lzf.easyfloat.enums.SidePattern

class FloatUtils {

    companion object {

        fun openFloatingWindow(context: Context) {
            doOpen(context)
        }

        private fun doOpen(context: Context) {
            // A touch-up that ends a drag only drops the window; it does not open the cast screen.
            var dragged = false

            EasyFloat.with(context)
                .setLayout(R.layout.float_app) {
                }
                .setShowPattern(ShowPattern.ALL_TIME)
                .setSidePattern(SidePattern.RESULT_HORIZONTAL)
                .setTag("SCREEN_TAG")
                .setDragEnable(true)
                .hasEditText(false)
                .setGravity(Gravity.END or Gravity.CENTER, 0, 200)
                .setLayoutChangedGravity(Gravity.END)
                .setMatchParent(widthMatch = false, heightMatch = false)
                .setAnimator(DefaultAnimator())
                .registerCallback {
                    createResult { isCreated, msg, view ->

                    }
                    show {
                    }
                    hide {
                    }
                    dismiss {
                    }
                    touchEvent { view, motionEvent ->
                        if (motionEvent.action == MotionEvent.ACTION_UP && !dragged) {
                            ScreenCastActivity.goHere(context, false)
                        }
                    }
                    drag { view, motionEvent ->
                        dragged = true
                    }
                    dragEnd {
                        dragged = false
                    }
                }
                .show()
        }

        fun destroyFloatingWindow() {
            EasyFloat.dismiss("SCREEN_TAG")
        }

        fun isShow(): Boolean {
            return EasyFloat.isShow("SCREEN_TAG")
        }
    }
}
