package app.currency

import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageButton
import androidx.recyclerview.widget.RecyclerView
import app.core.Analytics
import app.core.ResourceIds
import app.calculator.randomString as randomSuffix
import tiny.exchangerate.R
import tiny.exchangerate.ui.calculator.CalculatorActivity
import tiny.exchangerate.ui.widget.CalculatorKeyboardView
import co.mobiwise.materialintro.shape.Focus
import co.mobiwise.materialintro.shape.FocusGravity
import co.mobiwise.materialintro.view.MaterialIntroView

/** use coach marks to create a tutorial for the user */
class TutorialPresenter(private val activity: CalculatorActivity) {

    /** tutorial for key pad */
    private fun showCalculatorIntro(nextCallback: (() -> Unit)?) {
        MaterialIntroView
            .Builder(activity)
            .enableDotAnimation(false)
            .setFocusGravity(FocusGravity.CENTER)
            .setFocusType(Focus.ALL)
            .setDelayMillis(500)
            .enableFadeAnimation(true)
            .setInfoText(activity.getString(R.string.intro_accounting))
            .setTarget(activity.findViewById<CalculatorKeyboardView>(ResourceIds.keypad).findViewById<AppCompatImageButton>(ResourceIds.buttonBack))
            .setUsageId("flag_intro" + randomSuffix(10))
            .setListener { nextCallback?.invoke() }.show()
    }

    /** tutorial for after add row */
    private fun showAddRowIntro(nextCallback: (() -> Unit)?) {
        // Takes the last attached child, not the adapter's last position. It only hits the add row
        // once scrolling has brought it on screen. With no children the index is -1 and getChildAt
        // returns null.
        val view = activity.findViewById<RecyclerView>(ResourceIds.recyclerView).getChildAt(activity.findViewById<RecyclerView>(ResourceIds.recyclerView).childCount - 1)
        if (view != null) {
            MaterialIntroView
                .Builder(activity)
                .enableDotAnimation(true)
                .setFocusGravity(FocusGravity.CENTER)
                .setFocusType(Focus.MINIMUM)
                .setDelayMillis(500)
                .enableFadeAnimation(true)
                .setInfoText(activity.getString(R.string.add_row_intro))
                .setTarget(view)
                .setUsageId("row_intro" + randomSuffix(10))
                .setListener { nextCallback?.invoke() }
                .show()
        } else {
            // A missing target skips this step but still calls the next one, so the chain never
            // stalls.
            nextCallback?.invoke()
        }
    }

    /** tutorial for flag is clickable */
    private fun showFlagIntro(nextCallback: (() -> Unit)?) {
        // Null both when the list has no children and when the first child lacks flagContainer.
        val view = activity.findViewById<RecyclerView>(ResourceIds.recyclerView).getChildAt(0)?.findViewById<View>(R.id.flagContainer)
        if (view != null) {
            MaterialIntroView
                .Builder(activity)
                .enableDotAnimation(true)
                .setFocusGravity(FocusGravity.CENTER)
                .setFocusType(Focus.ALL)
                .setDelayMillis(500)
                .enableFadeAnimation(true)
                .setInfoText(activity.getString(R.string.intro_flag_clickable))
                .setTarget(view)
                .setUsageId("flag_intro" + randomSuffix(10))
                .setListener { nextCallback?.invoke() }
                .show()
        } else {
            nextCallback?.invoke()
        }
    }

    /** tutorial for row long click */
    private fun showLongClickRowIntro(nextCallback: (() -> Unit)?) {
        val view = activity.findViewById<RecyclerView>(ResourceIds.recyclerView).getChildAt(0)
        if (view != null) {
            MaterialIntroView
                .Builder(activity)
                .enableDotAnimation(true)
                .setFocusGravity(FocusGravity.CENTER)
                .setFocusType(Focus.MINIMUM)
                .setDelayMillis(500)
                .enableFadeAnimation(true)
                .setInfoText(activity.getString(R.string.long_click_row_intro))
                .setTarget(view)
                .setUsageId("long_click_row_intro" + randomSuffix(10))
                .setListener { nextCallback?.invoke() }
                .show()
        } else {
            nextCallback?.invoke()
        }
    }

    /** tutorial for first row */
    private fun showRowIntro(nextCallback: (() -> Unit)?) {
        val view = activity.findViewById<RecyclerView>(ResourceIds.recyclerView).getChildAt(0)
        if (view != null) {
            MaterialIntroView
                .Builder(activity)
                .enableDotAnimation(true)
                .setFocusGravity(FocusGravity.CENTER)
                .setFocusType(Focus.MINIMUM)
                .setDelayMillis(500)
                .enableFadeAnimation(true)
                .setInfoText(activity.getString(R.string.row_intro))
                .setTarget(view)
                .setUsageId("row_intro" + randomSuffix(10))
                .setListener { nextCallback?.invoke() }
                .show()
        } else {
            nextCallback?.invoke()
        }
    }

    /** tutorial for tag */
    private fun showTagIntro(nextCallback: (() -> Unit)?) {
        MaterialIntroView
            .Builder(activity)
            .enableDotAnimation(false)
            .setFocusGravity(FocusGravity.CENTER)
            .setFocusType(Focus.ALL)
            .setDelayMillis(500)
            .enableFadeAnimation(true)
            .setInfoText(activity.getString(R.string.intro_tag))
            .setTarget(activity.findViewById(R.id.action_tag))
            .setUsageId("flag_intro" + randomSuffix(10))
            .setListener { nextCallback?.invoke() }
            .show()
    }

    /** tutorial for accounting detail */
    fun showAccountingIntro() {
        // This step is not part of playTutorial and has no follow-up callback.
        MaterialIntroView
            .Builder(activity)
            .enableDotAnimation(true)
            .setFocusGravity(FocusGravity.LEFT)
            .setFocusType(Focus.MINIMUM)
            .setDelayMillis(300)
            .enableFadeAnimation(true)
            .performClick(true)
            .setInfoText(activity.getString(R.string.intro_accounting_detail))
            .setTarget(activity.findViewById(R.id.accounting))
            .setUsageId("row_intro" + randomSuffix(10))
            .show()
    }

    /** The name the calculator screen calls playTutorial by. */
    fun showTutorial() = playTutorial()

    /** plays all tutorial steps one after another */
    fun playTutorial() {
        // Logged before any check, so the event is recorded even when no step is shown.
        Analytics.instance.logEvent("show_tutorial")

        // Requires an adapter on the RecyclerView; without one, this!! throws.
        activity.findViewById<RecyclerView>(ResourceIds.recyclerView).adapter.apply {
            val count = this!!.itemCount

            if (count > 0) {
                // Scrolls to the end so the add row is on screen when showAddRowIntro reads the
                // last child. The 500 ms delay gives the smooth scroll time to move first.
                activity.findViewById<RecyclerView>(ResourceIds.recyclerView).layoutManager?.smoothScrollToPosition(activity.findViewById(ResourceIds.recyclerView), RecyclerView.State(), count - 1)
                activity.findViewById<LinearLayout>(ResourceIds.mainLayout).postDelayed({
                    showAddRowIntro {
                        // Scrolls back to the top so getChildAt(0) in the later steps is the first
                        // row again.
                        activity.findViewById<RecyclerView>(ResourceIds.recyclerView).layoutManager?.smoothScrollToPosition(activity.findViewById(ResourceIds.recyclerView), RecyclerView.State(), 0)
                        activity.findViewById<LinearLayout>(ResourceIds.mainLayout).postDelayed({
                            showRowIntro {
                                activity.findViewById<LinearLayout>(ResourceIds.mainLayout).postDelayed({
                                    // From here the steps run strictly in order: flag, long click,
                                    // tag, then keypad. Each one starts only when the previous
                                    // step calls back.
                                    showFlagIntro {
                                        showLongClickRowIntro {
                                            showTagIntro {
                                                showCalculatorIntro {}
                                            }
                                        }
                                    }
                                }, 200)
                            }
                        }, 500)
                    }
                }, 500)
            }
        }
    }
}
