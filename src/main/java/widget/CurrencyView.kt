package widget

import android.content.Context
import android.graphics.Typeface
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import tiny.exchangerate.R

/** One currency of a saved tag: its flag, code and amount; the tag's selected currency in bold on the accent colour. */
class CurrencyView(context: Context) : FrameLayout(context) {
    init {
        inflate(context, R.layout.item_row, this)
    }

    fun setFlagResId(@DrawableRes resId: Int) = findViewById<ImageView>(R.id.flagImage).setImageResource(resId)

    fun setCurrencySymbol(symbol: String) {
        findViewById<TextView>(R.id.currencySymbolText).text = symbol
    }

    fun setResult(result: String) {
        findViewById<TextView>(R.id.resultText).text = result
    }

    fun select() {
        findViewById<TextView>(R.id.resultText).setTypeface(null, Typeface.BOLD)
        setBackgroundResource(R.color.accent_color)
    }
}
