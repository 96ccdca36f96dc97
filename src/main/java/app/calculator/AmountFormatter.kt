/*
 * Formats a float in two stages, first through a caller's DecimalFormat pattern and then through
 * the default locale's number format, and tests whether text parses as a double; the locale
 * formatter is built lazily, once, with up to 15 fraction digits.
 */
package app.calculator

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.util.Locale

object AmountFormatter {
    private val NumberFormatFactory = {
        val numberFormat = NumberFormat.getNumberInstance(Locale.getDefault())
        numberFormat.maximumFractionDigits = 15
        numberFormat
    }

    private val lazyNumberFormat: Lazy<NumberFormat> = lazy(NumberFormatFactory)

    fun formatWithPattern(pattern: String, num: Float): String =
        DecimalFormat(pattern).apply {
            decimalFormatSymbols = DecimalFormatSymbols(Locale.US)
        }.run {
            numberFormat.format(format(num).toDouble())
        }


    fun isNumeric(str: String): Boolean {
        return try {
            str.toDouble()
            true
        } catch (e: NumberFormatException) {
            false
        }
    }

    private val numberFormat: NumberFormat get() = lazyNumberFormat.value

    // The names the converter and the ledger screens call.
    fun isNumber(str: String) = isNumeric(str)

    fun format(pattern: String, num: Float) = formatWithPattern(pattern, num)

    /** The ledger chart reads its pattern as String?; the store always gives one. */
    @JvmName("formatWithStoredPattern")
    fun formatWithPattern(pattern: String?, num: Float) = formatWithPattern(pattern!!, num)
}
