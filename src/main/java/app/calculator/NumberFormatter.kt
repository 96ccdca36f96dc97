package app.calculator

import java.text.NumberFormat
import java.util.Locale

/**
 * Null keeps locale defaults; otherwise exactly that many fraction digits.
 */
fun Double.formatNumber(fractionDigits: Int? = null): String {
    val formatter = NumberFormat.getNumberInstance(Locale.getDefault())
    fractionDigits?.let {
        formatter.maximumFractionDigits = it
        formatter.minimumFractionDigits = it
    }
    return formatter.format(this)
}
