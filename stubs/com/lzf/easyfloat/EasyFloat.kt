// Stand-in for EasyFloat (com.lzf.easyfloat.EasyFloat): a floating view in an overlay window
// (WindowManager, TYPE_APPLICATION_OVERLAY), known by its tag; it can be dragged and reports its
// touches to the registered callbacks.
package com.lzf.easyfloat

import android.content.Context
import android.graphics.PixelFormat
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.WindowManager
import com.lzf.easyfloat.anim.DefaultAnimator
import com.lzf.easyfloat.enums.ShowPattern
import com.lzf.easyfloat.enums.SidePattern
import com.lzf.easyfloat.interfaces.FloatCallbacks
import kotlin.math.abs

class EasyFloat {
    companion object {
        /** The floats on screen, by tag. */
        private val floats = HashMap<String?, Builder>()

        fun with(context: Context) = Builder(context)

        /**
         * Removes the window at once, while EasyFloat first plays the animator's exit animation
         * before removing a float.
         */
        fun dismiss(tag: String?) {
            floats.remove(tag)?.remove()
        }

        fun isShow(tag: String?): Boolean = floats[tag]?.view?.visibility == View.VISIBLE
    }

    class Builder(private val context: Context) {
        private var layoutId = 0
        private var invokeView: ((View) -> Unit)? = null
        private var sidePattern: SidePattern? = null
        private var tag: String? = null
        private var dragEnable = true
        private var hasEditText = false
        private var gravity = Gravity.START or Gravity.TOP
        private var offsetX = 0
        private var offsetY = 0
        private var layoutChangedGravity = Gravity.START
        private var widthMatch = false
        private var heightMatch = false
        private var animator: DefaultAnimator? = null
        private val callbacks = FloatCallbacks()

        internal var view: View? = null
        private var windowManager: WindowManager? = null
        private var params: WindowManager.LayoutParams? = null
        private var lastX = 0f
        private var lastY = 0f
        private var dragging = false

        /** invokeView gets the inflated view before it is shown. */
        fun setLayout(layoutId: Int, invokeView: ((View) -> Unit)? = null) = apply {
            this.layoutId = layoutId
            this.invokeView = invokeView
        }

        /** Every float here is an overlay window, shown over every app (ALL_TIME). */
        fun setShowPattern(showPattern: ShowPattern) = this
        fun setSidePattern(sidePattern: SidePattern) = apply { this.sidePattern = sidePattern }
        fun setTag(tag: String?) = apply { this.tag = tag }
        fun setDragEnable(dragEnable: Boolean) = apply { this.dragEnable = dragEnable }

        /** Without an EditText the window never takes the keyboard focus. */
        fun hasEditText(hasEditText: Boolean) = apply { this.hasEditText = hasEditText }

        fun setGravity(gravity: Int, offsetX: Int = 0, offsetY: Int = 0) = apply {
            this.gravity = gravity
            this.offsetX = offsetX
            this.offsetY = offsetY
        }

        /** The side that stays put when the float's size changes (after a drag). */
        fun setLayoutChangedGravity(gravity: Int) = apply { layoutChangedGravity = gravity }

        fun setMatchParent(widthMatch: Boolean = false, heightMatch: Boolean = false) = apply {
            this.widthMatch = widthMatch
            this.heightMatch = heightMatch
        }

        fun setAnimator(animator: DefaultAnimator?) = apply { this.animator = animator }

        fun registerCallback(builder: FloatCallbacks.() -> Unit) = apply { callbacks.builder() }

        /**
         * EasyFloat asks for the overlay permission before showing an app-wide float, but this
         * stub just adds the window; without the permission addView throws, and createResult
         * reports the failure.
         */
        fun show() {
            if (floats.containsKey(tag)) {
                callbacks.createResult?.invoke(false, "a float with tag $tag is already shown", null)
                return
            }
            val wm = context.applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val floatView = LayoutInflater.from(context).inflate(layoutId, null)
            invokeView?.invoke(floatView)
            val lp = WindowManager.LayoutParams(
                if (widthMatch) WindowManager.LayoutParams.MATCH_PARENT else WindowManager.LayoutParams.WRAP_CONTENT,
                if (heightMatch) WindowManager.LayoutParams.MATCH_PARENT else WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                if (hasEditText) 0 else WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
            )
            lp.gravity = gravity
            lp.x = offsetX
            lp.y = offsetY
            try {
                wm.addView(floatView, lp)
            } catch (e: RuntimeException) {
                callbacks.createResult?.invoke(false, e.message, null)
                return
            }
            view = floatView
            windowManager = wm
            params = lp
            floats[tag] = this
            floatView.setOnTouchListener { v, event ->
                onTouch(v, event)
                true
            }
            animator?.enterAnim(floatView)?.start()
            callbacks.createResult?.invoke(true, null, floatView)
            callbacks.show?.invoke(floatView)
        }

        internal fun remove() {
            windowManager?.removeView(view)
            view = null
            callbacks.dismiss?.invoke()
        }

        private fun onTouch(v: View, event: MotionEvent) {
            callbacks.touchEvent?.invoke(v, event)
            if (!dragEnable) return
            val lp = params ?: return
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    lastX = event.rawX
                    lastY = event.rawY
                    dragging = false
                }

                MotionEvent.ACTION_MOVE -> {
                    val dx = event.rawX - lastX
                    val dy = event.rawY - lastY
                    val slop = ViewConfiguration.get(context).scaledTouchSlop
                    if (!dragging && abs(dx) < slop && abs(dy) < slop) return
                    if (!dragging) {
                        // From here on the window is placed by its top-left corner on the screen.
                        val location = IntArray(2)
                        v.getLocationOnScreen(location)
                        lp.gravity = Gravity.TOP or Gravity.START
                        lp.x = location[0]
                        lp.y = location[1]
                        dragging = true
                    }
                    lp.x += dx.toInt()
                    lp.y += dy.toInt()
                    lastX = event.rawX
                    lastY = event.rawY
                    windowManager?.updateViewLayout(v, lp)
                    callbacks.drag?.invoke(v, event)
                }

                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    if (!dragging) return
                    dragging = false
                    val screenWidth = v.resources.displayMetrics.widthPixels
                    if (sidePattern == SidePattern.RESULT_HORIZONTAL) {
                        lp.x = if (lp.x + v.width / 2 < screenWidth / 2) 0 else screenWidth - v.width
                    }
                    val horizontal = Gravity.getAbsoluteGravity(layoutChangedGravity, v.layoutDirection) and
                        Gravity.HORIZONTAL_GRAVITY_MASK
                    if (horizontal == Gravity.RIGHT) {
                        lp.gravity = Gravity.TOP or Gravity.END
                        lp.x = screenWidth - lp.x - v.width
                    }
                    windowManager?.updateViewLayout(v, lp)
                    callbacks.dragEnd?.invoke(v)
                }
            }
        }
    }
}
