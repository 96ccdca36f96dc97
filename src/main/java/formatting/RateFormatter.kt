package formatting

import android.content.Context
import app.calculator.CurrencyNames

/** How the converter writes an amount: with the currency's sign in front when signs are shown. */
object RateFormatter {
    class Config(val context: Context)

    fun format(config: Config, symbol: String, amount: String, showSign: Boolean): String =
        if (showSign) CurrencyNames.getSignSymbol(config.context, symbol) + " " + amount else amount
}
