/*
 * Stand-in for MaterialIntroView (not served here): a coach mark that dims the screen, shows its
 * info text beside the target, and on a tap goes away and reports the tap (clicking the target
 * too when asked). Only the builder members the tutorial calls; the animations are not drawn.
 */
package co.mobiwise.materialintro.view

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import co.mobiwise.materialintro.shape.Focus
import co.mobiwise.materialintro.shape.FocusGravity

fun interface MaterialIntroListener {
    fun onUserClicked(materialIntroViewId: String)
}

class MaterialIntroView(private val activity: Activity) : FrameLayout(activity) {
    private var target: View? = null
    private var usageId = ""
    private var delayMillis = 0L
    private var clickTarget = false
    private var listener: MaterialIntroListener? = null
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
            listener?.onUserClicked(usageId)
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

    class Builder(activity: Activity) {
        private val view = MaterialIntroView(activity)

        fun enableDotAnimation(enabled: Boolean) = this

        fun enableFadeAnimation(enabled: Boolean) = this

        fun setFocusGravity(focusGravity: FocusGravity) = this

        fun setFocusType(focus: Focus) = this

        fun setDelayMillis(delayMillis: Int) = apply { view.delayMillis = delayMillis.toLong() }

        fun setInfoText(text: CharSequence) = apply { view.info.text = text }

        fun setTarget(target: View) = apply { view.target = target }

        fun setUsageId(usageId: String) = apply { view.usageId = usageId }

        fun performClick(clickTarget: Boolean) = apply { view.clickTarget = clickTarget }

        fun setListener(listener: MaterialIntroListener) = apply { view.listener = listener }

        fun show(): MaterialIntroView = view.also { it.show() }
    }
}
