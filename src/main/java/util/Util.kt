/*
 * Gives short local names to lookups that live in app.calculator, as a CurrencyNames object,
 * typealiases and top-level functions. Each one passes its arguments straight through, so callers
 * in these packages reach the same code under the names they use.
 */
package util

import android.content.Context
import app.calculator.CurrencyNames.getFlagDrawableRes
import app.calculator.CurrencyNames.getSignSymbol
import app.calculator.CurrencyNames.getStringByName
import app.calculator.CurrencyNames.getSymbolName

/** The calculator's, the widget's and the rate history's names for the currency lookups. */
object CurrencyNames {
    fun getFlagResId(context: Context, flagIdentity: String) = getFlagDrawableRes(context, flagIdentity)

    /**
     * The flag identity resolves to the currency code through the string lookup by name.
     */
    fun getCode(context: Context, flagIdentity: String) = getStringByName(context, flagIdentity)

    fun getSign(context: Context, symbol: String) = getSignSymbol(context, symbol)

    fun getSymbol(context: Context, symbol: String) = getSignSymbol(context, symbol)

    /** The currency's name, e.g. "US Dollar" for "USD". */
    fun nameFor(context: Context, symbol: String) = getSymbolName(context, symbol)
}

typealias DimensionUtils = app.calculator.DimensionUtils

typealias NetworkUtils = app.calculator.NetworkUtils

typealias CalculatorEngine = app.calculator.CalculatorEngine

typealias DateUtils = app.calculator.DateUtils

/**
 * Same lookup as CurrencyNames.getCode, for callers that use top-level functions.
 */
fun currencySymbolOf(context: Context, flagIdentity: String) = getStringByName(context, flagIdentity)

fun flagResIdOf(context: Context, flagIdentity: String) = getFlagDrawableRes(context, flagIdentity)

/**
 * Note the argument order, dp first and context second, matching DimensionUtils.dpToPx.
 */
fun dpToPx(dp: Float, context: Context) = DimensionUtils.dpToPx(dp, context)
