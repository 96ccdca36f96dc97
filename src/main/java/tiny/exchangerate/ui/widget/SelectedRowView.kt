/*
 * Shows the currently selected currency row, filling its sign, result and an optional calculation
 * line from a CurrencyRow. Taps on its calculating container are reported through
 * onCalculatingContainerClick. The layout is inflated and the click is wired once in init, and
 * view lookups go through an id-to-view cache.
 */
package tiny.exchangerate.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.IdRes
import androidx.appcompat.widget.AppCompatTextView

import app.currency.CurrencyConverter

import currency.CurrencyNames

import res.ViewIds

import tiny.exchangerate.R

class SelectedRowView(
    context: Context, attrs: AttributeSet
) : FrameLayout(
    context, attrs
) {
    // ids -> view
    private val viewCache = mutableMapOf<Int, View>()

    var onCalculatingContainerClick: (() -> Unit)? = null

    @JvmName("listenToCalculatingContainer")
    fun setOnCalculatingContainerClick(listener: () -> Unit) {
        onCalculatingContainerClick = listener
    }

    init {
        initViews()
    }

    private fun initViews() {
        inflate(context, R.layout.widget_selecetd_row, this)

        (findCachedView(ViewIds.calculatingContainer) as LinearLayout).setOnClickListener {
            onCalculatingContainerClick?.invoke()
        }
    }

    private fun findCachedView(@IdRes id: Int): View? {
        return viewCache[id] ?: findViewById<View>(id)?.also {
            viewCache[id] = it
        }
    }

    fun setContainerHeight(h: Int) {
        // Changes the height by editing the existing params and assigning them back; assigning
        // layoutParams is what makes the view lay out again with the new height.
        val curLayoutParams = (findCachedView(ViewIds.calculatingContainer) as LinearLayout).layoutParams
        curLayoutParams.height = h
        (findCachedView(ViewIds.calculatingContainer) as LinearLayout).layoutParams = curLayoutParams
    }

    fun setData(row: CurrencyConverter.CurrencyRow) {
        (findCachedView(ViewIds.currencySignText) as TextView).text =
            CurrencyNames.getCurrencySign(context, row.currencySymbol)
        (findCachedView(ViewIds.currencySignText) as TextView).visibility =
            if (row.showCurrencySign) View.VISIBLE else View.GONE

        (findCachedView(ViewIds.resultText) as AppCompatTextView).text =
            row.result ?: row.defaultValue
        (findCachedView(ViewIds.resultText) as AppCompatTextView).setTextColor(
                context
                    .resources
                    .getColor(
                        when (row.result) {
                            // A dimmer colour is used when the text shows defaultValue because no
                            // result exists yet.
                            null -> R.color.white_70
                            else -> R.color.white_100
                        }
                    )
            )
        // The line is hidden when there is no expression or the expression equals the result:
        // calculating "2+3" with result "5" shows it, while "5" with "5" hides it. The text is
        // only updated when the line is shown.
        if (row.calculating.isNullOrBlank() || row.calculating == row.result) {
            (findCachedView(ViewIds.calculatingLayout) as LinearLayout).visibility = View.GONE
        } else {
            (findCachedView(ViewIds.calculatingLayout) as LinearLayout).visibility = View.VISIBLE
            (findCachedView(ViewIds.calculatingText) as TextView).text = row.calculating
        }
    }
}
