// Stand-in for the floating-window library, which no registry serves, with only the members the app calls:
// a float laid over an activity's content, kept under its tag, dragged with the finger and docked by its
// side pattern when let go.
package com.lzf.easyfloat

import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout
import com.lzf.easyfloat.enums.SidePattern
import com.lzf.easyfloat.interfaces.OnInvokeView

object EasyFloat {
    private val floats = HashMap<String?, Builder>()

    @JvmStatic
    fun with(activity: Activity) = Builder(activity)

    @JvmStatic
    fun show(tag: String?) {
        val float = floats[tag] ?: return
        float.frame.visibility = View.VISIBLE
        float.callbacks.shown?.invoke(float.frame)
    }

    @JvmStatic
    fun hide(tag: String?) {
        val float = floats[tag] ?: return
        float.frame.visibility = View.GONE
        float.callbacks.hidden?.invoke(float.frame)
    }

    @JvmStatic
    fun dismiss(tag: String?) {
        val float = floats.remove(tag) ?: return
        (float.frame.parent as? ViewGroup)?.removeView(float.frame)
        float.callbacks.dismissed?.invoke()
    }

    class Builder(private val activity: Activity) {
        private var sidePattern = SidePattern.RIGHT
        private var gravity = Gravity.START
        private var offsetX = 0
        private var offsetY = 0
        private var tag: String? = null
        private var layout: View? = null
        private var layoutId = 0
        private var invokeView: OnInvokeView? = null
        internal val callbacks = Callbacks()
        internal val frame = Frame()

        fun setSidePattern(sidePattern: SidePattern) = apply { this.sidePattern = sidePattern }

        // Inside an activity's content there is no status bar to draw under.
        fun setImmersionStatusBar(immersionStatusBar: Boolean) = this

        fun setGravity(gravity: Int, offsetX: Int = 0, offsetY: Int = 0) = apply {
            this.gravity = gravity
            this.offsetX = offsetX
            this.offsetY = offsetY
        }

        // The float keeps the place it was dragged to when the content changes size.
        fun setLayoutChangedGravity(gravity: Int) = this

        fun setLayout(layout: View, invokeView: OnInvokeView? = null) = apply {
            this.layout = layout
            this.invokeView = invokeView
        }

        fun setLayout(layoutId: Int, invokeView: OnInvokeView? = null) = apply {
            this.layoutId = layoutId
            this.invokeView = invokeView
        }

        fun setTag(tag: String?) = apply { this.tag = tag }

        fun registerCallback(builder: Callbacks.() -> Unit) = apply { callbacks.builder() }

        fun show() {
            frame.addView(layout ?: LayoutInflater.from(activity).inflate(layoutId, frame, false))
            val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity)
            activity.findViewById<ViewGroup>(android.R.id.content).addView(frame, params)
            frame.translationX = offsetX.toFloat()
            frame.translationY = offsetY.toFloat()
            floats[tag] = this
            invokeView?.invoke(frame)
            // Creation is always reported here as successful with no message, even when the tag
            // already belongs to a float, which the line above then overwrites; the library
            // instead reports false with a warning message for a repeated tag.
            callbacks.created?.invoke(true, null, frame)
            callbacks.shown?.invoke(frame)
        }

        /** Holds the float's layout and sees every touch before it does, to tell a drag from a tap. */
        inner class Frame : FrameLayout(activity) {
            private val touchSlop = ViewConfiguration.get(activity).scaledTouchSlop
            private var grabX = 0f
            private var grabY = 0f
            private var dragging = false

            override fun dispatchTouchEvent(event: MotionEvent): Boolean {
                callbacks.touched?.invoke(this, event)
                when (event.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        grabX = event.rawX - x
                        grabY = event.rawY - y
                        dragging = false
                    }
                    MotionEvent.ACTION_MOVE -> {
                        if (!dragging && Math.hypot((event.rawX - grabX - x).toDouble(), (event.rawY - grabY - y).toDouble()) > touchSlop) {
                            dragging = true
                            // The layout's views lose the touch, so a drag is never taken for a tap.
                            super.dispatchTouchEvent(MotionEvent.obtain(event).apply { action = MotionEvent.ACTION_CANCEL })
                        }
                        if (dragging) {
                            x = event.rawX - grabX
                            y = event.rawY - grabY
                            callbacks.dragged?.invoke(this, event)
                            return true
                        }
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (dragging) {
                        dragging = false
                        val parentWidth = (parent as View).width
                        val toRight = sidePattern == SidePattern.RIGHT || x + width / 2 > parentWidth / 2
                        x = if (toRight) (parentWidth - width).toFloat() else 0f
                        callbacks.dragEnded?.invoke(this)
                        return true
                    }
                }
                return super.dispatchTouchEvent(event)
            }
        }
    }

    class Callbacks {
        internal var created: ((Boolean, String?, View?) -> Unit)? = null
        internal var shown: ((View) -> Unit)? = null
        internal var hidden: ((View) -> Unit)? = null
        internal var dismissed: (() -> Unit)? = null
        internal var touched: ((View, MotionEvent) -> Unit)? = null
        internal var dragged: ((View, MotionEvent) -> Unit)? = null
        internal var dragEnded: ((View) -> Unit)? = null

        fun createResult(action: (Boolean, String?, View?) -> Unit) { created = action }
        fun show(action: (View) -> Unit) { shown = action }
        fun hide(action: (View) -> Unit) { hidden = action }
        fun dismiss(action: () -> Unit) { dismissed = action }
        fun touchEvent(action: (View, MotionEvent) -> Unit) { touched = action }
        fun drag(action: (View, MotionEvent) -> Unit) { dragged = action }
        fun dragEnd(action: (View) -> Unit) { dragEnded = action }
    }
}
