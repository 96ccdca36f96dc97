/*
 * Stand-in for MaterialIntroView (not served here), under the short names the tutorial calls: a_2
 * is the coach mark and a_2.f_2 its builder. The coach mark dims the screen, shows its info text
 * beside the target, and on a tap goes away and reports the tap (clicking the target too when
 * asked). Only the builder members the tutorial calls; the animations are not drawn.
 */
package z1

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import w1.b_2
import w1.c_2

class a_2(private val activity: Activity) : FrameLayout(activity) {
    private var target: View? = null
    private var usageId = ""
    private var delayMillis = 0L
    private var clickTarget = false
    private var listener: ((String) -> Unit)? = null
    private val info = TextView(activity).apply {
        setTextColor(Color.WHITE)
        textSize = 18f
        setPadding(48, 48, 48, 48)
    }

    init {
        setBackgroundColor(Color.argb(0xB0, 0, 0, 0))
        addView(info, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        setOnClickListener {
            (parent as? ViewGroup)?.removeView(this)
            if (clickTarget) target?.performClick()
            listener?.invoke(usageId)
        }
    }

    private fun show() {
        val root = activity.window.decorView as ViewGroup
        postDelayedOn(root) {
            val location = IntArray(2)
            target?.getLocationInWindow(location)
            val below = location[1] + (target?.height ?: 0)
            // The text goes under the target, or over it when the target sits in the lower half.
            (info.layoutParams as LayoutParams).apply {
                gravity = Gravity.TOP
                topMargin = if (below < root.height / 2) below else 0
                bottomMargin = if (below < root.height / 2) 0 else root.height - location[1]
                if (bottomMargin > 0) gravity = Gravity.BOTTOM
            }
            root.addView(this, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
    }

    private fun postDelayedOn(root: View, action: () -> Unit) {
        if (delayMillis > 0) root.postDelayed(action, delayMillis) else root.post(action)
    }

    /** The builder: b dot animation, c fade animation, d click the target, e delay, f focus gravity, g focus type, h info text, i listener, j target, k usage id, l show. */
    class f_2(activity: Activity) {
        private val view = a_2(activity)

        fun b(enabled: Boolean) = this

        fun c(enabled: Boolean) = this

        fun d(clickTarget: Boolean) = apply { view.clickTarget = clickTarget }

        fun e(delayMillis: Int) = apply { view.delayMillis = delayMillis.toLong() }

        fun f(focusGravity: c_2) = this

        fun g(focus: b_2) = this

        fun h(text: CharSequence) = apply { view.info.text = text }

        fun i(listener: (String) -> Unit) = apply { view.listener = listener }

        fun j(target: View) = apply { view.target = target }

        fun k(usageId: String) = apply { view.usageId = usageId }

        fun l(): a_2 = view.also { it.show() }
    }
}
