package accounting

import android.content.Context
import app.calculator.CurrencyNames
import app.calculator.formatNumber
import tiny.exchangerate.ledger.Travel
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object LedgerDates {
    /** Today as the ledger stores days (spent_on), e.g. "2026-12-16". */
    fun today(): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
}

/** Money as the widget shows it: the app's number format and the currency's sign. */
class MoneyFormatter(private val context: Context) {
    fun symbol(currency: String): String = CurrencyNames.getSignSymbol(context, currency)

    fun format(amount: BigDecimal): String = amount.toDouble().formatNumber()

    fun formatWithCurrency(currency: String, amount: BigDecimal) = symbol(currency) + format(amount)
}

/** The travel the old screens know by this id (their current travel), if the ledger has it. */
fun List<Travel>.findTravel(id: String?): Travel? = firstOrNull { id != null && it.legacyId?.toString() == id }
