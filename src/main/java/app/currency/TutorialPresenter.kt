/*
 * Walks the user through the calculator screen as a chain of highlight steps, each built through
 * a_2, pointed at one view and given text from resources. playTutorial scrolls the currency list
 * and starts the chain. Every step passes its callback to the i(...) call, and that callback
 * starts the next step, so the steps run strictly in sequence. Steps that read a list child call
 * their callback directly when the child is missing, which keeps the chain going.
 * showAccountingIntro is not part of the chain and has no callback.
 */
package app.currency

import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageButton
import androidx.recyclerview.widget.RecyclerView
import app.core.Analytics
import app.core.ResourceIds
import app.util.randomSuffix
import tiny.exchangerate.R
import tiny.exchangerate.ui.calculator.CalculatorActivity
import tiny.exchangerate.ui.widget.CalculatorKeyboardView
import w1.b_2
import w1.c_2
import z1.a_2

/** use coach marks to create a tutorial for the user */
class TutorialPresenter(private val activity: CalculatorActivity) {

    /** tutorial for key pad */
    private fun showCalculatorIntro(nextCallback: (() -> Unit)?) {
        // The target is the back button found inside the keypad view, not searched across the
        // whole activity.
        a_2
            .f_2(activity)
            .b(false)
            .f(c_2.CENTER)
            .g(b_2.ALL)
            .e(500)
            .c(true)
            .h(activity.getString(R.string.intro_accounting))
            .j(activity.findViewById<CalculatorKeyboardView>(ResourceIds.keypad).findViewById<AppCompatImageButton>(ResourceIds.buttonBack))
            .k("flag_intro" + randomSuffix(10))
            .i { nextCallback?.invoke() }.l()
    }

    /** tutorial for after add row */
    private fun showAddRowIntro(nextCallback: (() -> Unit)?) {
        // Reads the last attached child, which follows playTutorial's scroll to the last position.
        // With no children getChildAt(-1) returns null, so the step is skipped.
        val view = activity.findViewById<RecyclerView>(ResourceIds.recyclerView).getChildAt(activity.findViewById<RecyclerView>(ResourceIds.recyclerView).childCount - 1)
        if (view != null) {
            a_2
                .f_2(activity)
                .b(true)
                .f(c_2.CENTER)
                .g(b_2.MINIMUM)
                .e(500)
                .c(true)
                .h(activity.getString(R.string.add_row_intro))
                .j(view)
                .k("row_intro" + randomSuffix(10))
                .i { nextCallback?.invoke() }
                .l()
        } else {
            // Calling the callback here keeps the later steps running when there is nothing to
            // highlight.
            nextCallback?.invoke()
        }
    }

    /** tutorial for flag is clickable */
    private fun showFlagIntro(nextCallback: (() -> Unit)?) {
        // Targets the flag container inside the first visible row; a missing row or a missing
        // container both leave view null.
        val view = activity.findViewById<RecyclerView>(ResourceIds.recyclerView).getChildAt(0)?.findViewById<View>(R.id.flagContainer)
        if (view != null) {
            a_2
                .f_2(activity)
                .b(true)
                .f(c_2.CENTER)
                .g(b_2.ALL)
                .e(500)
                .c(true)
                .h(activity.getString(R.string.intro_flag_clickable))
                .j(view)
                .k("flag_intro" + randomSuffix(10))
                .i { nextCallback?.invoke() }
                .l()
        } else {
            nextCallback?.invoke()
        }
    }

    /** tutorial for row long click */
    private fun showLongClickRowIntro(nextCallback: (() -> Unit)?) {
        // Uses the same first visible child as showRowIntro, this time with the long-press text.
        val view = activity.findViewById<RecyclerView>(ResourceIds.recyclerView).getChildAt(0)
        if (view != null) {
            a_2
                .f_2(activity)
                .b(true)
                .f(c_2.CENTER)
                .g(b_2.MINIMUM)
                .e(500)
                .c(true)
                .h(activity.getString(R.string.long_click_row_intro))
                .j(view)
                .k("long_click_row_intro" + randomSuffix(10))
                .i { nextCallback?.invoke() }
                .l()
        } else {
            nextCallback?.invoke()
        }
    }

    /** tutorial for first row */
    private fun showRowIntro(nextCallback: (() -> Unit)?) {
        val view = activity.findViewById<RecyclerView>(ResourceIds.recyclerView).getChildAt(0)
        if (view != null) {
            a_2
                .f_2(activity)
                .b(true)
                .f(c_2.CENTER)
                .g(b_2.MINIMUM)
                .e(500)
                .c(true)
                .h(activity.getString(R.string.row_intro))
                .j(view)
                .k("row_intro" + randomSuffix(10))
                .i { nextCallback?.invoke() }
                .l()
        } else {
            nextCallback?.invoke()
        }
    }

    /** tutorial for tag */
    private fun showTagIntro(nextCallback: (() -> Unit)?) {
        // Looks up action_tag directly on the activity, and there is no fallback branch, so this
        // step always builds its highlight.
        a_2
            .f_2(activity)
            .b(false)
            .f(c_2.CENTER)
            .g(b_2.ALL)
            .e(500)
            .c(true)
            .h(activity.getString(R.string.intro_tag))
            .j(activity.findViewById(R.id.action_tag))
            .k("flag_intro" + randomSuffix(10))
            .i { nextCallback?.invoke() }
            .l()
    }

    /** tutorial for accounting detail */
    fun showAccountingIntro() {
        // Unlike the chained steps, it also calls d(true) and passes LEFT and 300 where the others
        // pass CENTER and 500.
        a_2
            .f_2(activity)
            .b(true)
            .f(c_2.LEFT)
            .g(b_2.MINIMUM)
            .e(300)
            .c(true)
            .d(true)
            .h(activity.getString(R.string.intro_accounting_detail))
            .j(activity.findViewById(R.id.accounting))
            .k("row_intro" + randomSuffix(10))
            .l()
    }

    /** plays all tutorial steps one after another */
    fun playTutorial() {
        // Logged on every call before any check, so the event is recorded even when no step is
        // shown.
        Analytics.instance.logEvent("show_tutorial")

        // The recycler view must already have an adapter; the non-null assertion throws otherwise.
        activity.findViewById<RecyclerView>(ResourceIds.recyclerView).adapter.apply {
            val count = this!!.itemCount

            // count - 1 is the last position: with RowAdapter and three currency rows, count is 4
            // and the scroll targets position 3.
            if (count > 0) {
                activity.findViewById<RecyclerView>(ResourceIds.recyclerView).layoutManager?.smoothScrollToPosition(activity.findViewById(ResourceIds.recyclerView), RecyclerView.State(), count - 1)
                // The 500 ms delay gives the smooth scroll time to finish before showAddRowIntro
                // reads the last attached child.
                activity.findViewById<LinearLayout>(ResourceIds.mainLayout).postDelayed({
                    showAddRowIntro {
                        activity.findViewById<RecyclerView>(ResourceIds.recyclerView).layoutManager?.smoothScrollToPosition(activity.findViewById(ResourceIds.recyclerView), RecyclerView.State(), 0)
                        // Scrolls back to the top, then waits 500 ms so getChildAt(0) in
                        // showRowIntro sees the first row.
                        activity.findViewById<LinearLayout>(ResourceIds.mainLayout).postDelayed({
                            showRowIntro {
                                // showFlagIntro, showLongClickRowIntro and showTagIntro then
                                // follow without further scrolling, and the first two read the top
                                // row.
                                activity.findViewById<LinearLayout>(ResourceIds.mainLayout).postDelayed({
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
