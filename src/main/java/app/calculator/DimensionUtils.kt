/*
 * Converts dp to whole pixels using the display density, and formats floats with a DecimalFormat
 * pattern; the object forwards to both extensions.
 */
package app.calculator

import android.content.Context
import android.util.DisplayMetrics
import android.util.TypedValue

import java.text.DecimalFormat

fun Float.formatFloat(f: String): String = DecimalFormat(f).format(this)

fun Float.dpToPx(context: Context): Int {
    val metrics: DisplayMetrics = context.getResources().getDisplayMetrics()
    // toInt truncates, so 1.5dp at density 1.5 (2.25px) gives 2.
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this, metrics).toInt()
}

/** The calls the calculator, the tag history and the rate history make. */
object DimensionUtils {
    fun dpToPx(dp: Float, context: Context): Int = dp.dpToPx(context)

    fun formatDecimal(value: Float, pattern: String) = value.formatFloat(pattern)
}
