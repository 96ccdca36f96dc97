package flags

import android.content.Context
import app.calculator.CurrencyNames

/**
 * The flag of a currency code such as "JPY": the flag whose identity's string is that code; the
 * unknown placeholder when none is.
 */
fun flagDrawable(context: Context, flag: String): Int {
    val identity = FlagOrderSource.getDrawableNames().firstOrNull { CurrencyNames.getStringByName(context, it) == flag }
    return CurrencyNames.getFlagDrawableRes(context, identity ?: flag)
}
