/*
 * Shows one currency row inflated from a layout, with setters that write the sign, symbol, flag
 * image and result into its child views. Children are found by id once and kept in viewCache; each
 * setter requires its id to be present with the cast type, or the cast throws.
 */
package tiny.exchangerate.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.appcompat.widget.AppCompatTextView

import res.ViewIds

import tiny.exchangerate.R

class RowView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    // ids -> view
    private val viewCache = hashMapOf<Int, View>()

    init {
        initLayout()
    }

    private fun initLayout() {
        inflate(context, R.layout.item_row, this)
    }

    private fun findCachedView(@IdRes id: Int): View? {
        // Only non-null lookups are cached, so later calls for an absent id search again.
        return viewCache[id] ?: findViewById<View?>(id)?.apply {
            viewCache[id] = this
        }
    }

    fun setCurrencySign(sign: String) {
        (findCachedView(ViewIds.currencySignText) as TextView).text = sign
    }

    fun setCurrencySymbol(symbol: String) {
        (findCachedView(ViewIds.currencySymbolText) as TextView).text = symbol
    }

    fun setFlagResId(@DrawableRes resId: Int) {
        (findCachedView(ViewIds.flagImage) as ImageView).setImageResource(resId)
    }

    fun setResult(result: String) {
        (findCachedView(ViewIds.resultText) as AppCompatTextView).text = result
    }
}
