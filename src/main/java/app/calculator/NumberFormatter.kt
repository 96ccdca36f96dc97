/*
 * Formats doubles with the default locale's grouping and decimal marks, and can fix the number of
 * fraction digits.
 */
package app.calculator

import java.text.NumberFormat
import java.util.Locale

fun Double.formatNumber(fractionDigits: Int? = null): String {
    val formatter = NumberFormat.getNumberInstance(Locale.getDefault())
    // Without a count, the formatter keeps its default of at most three fraction digits.
    fractionDigits?.let {
        formatter.maximumFractionDigits = it
        // Setting both bounds pins the count, so 2.5 with two digits gives "2.50" in an English
        // locale.
        formatter.minimumFractionDigits = it
    }
    return formatter.format(this)
}

/** The calls the converter and the record screen make. */
object NumberFormatter {
    fun format(value: Double) = value.formatNumber()

    fun formatDecimals(value: Double, fractionDigits: Int) = value.formatNumber(fractionDigits)

    fun formatNumber(value: Float, fractionDigits: Int) = value.toDouble().formatNumber(fractionDigits)
}
