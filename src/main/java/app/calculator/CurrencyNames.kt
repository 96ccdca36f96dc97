/*
 * Looks up app resources by name at run time through Resources.getIdentifier and falls back
 * whenever no resource has that name, which getIdentifier reports as 0. A missing flag gives a
 * placeholder drawable, a missing name or label gives back the identity passed in, a missing
 * symbol name gives an empty string, and a missing sign gives "$". The other functions forward to
 * these lookups under the names the screens use.
 */
package app.calculator

import android.content.Context
import tiny.exchangerate.R

object CurrencyNames {
fun getFlagDrawableRes(context: Context, flagIdentity: String): Int {
    return context.resources.getIdentifier(
        flagIdentity,
        "drawable",
        context.packageName,
    ).let { if (it == 0) R.drawable.unknown_placeholder else it }
}


fun getLocalizedString(context: Context, flagIdentity: String): String {
    // The resource name is the identity plus "_lan", so identity "x" looks up the string "x_lan".
    val id = context.resources.getIdentifier("${flagIdentity}_lan", "string", context.packageName)
    return if (id != 0) context.getString(id) else flagIdentity
}

fun getStringByName(context: Context, flagIdentity: String): String {
    val id = context.resources.getIdentifier(flagIdentity, "string", context.packageName)
    return if (id != 0) context.getString(id) else flagIdentity
}

fun getSymbolName(context: Context, symbol: String): String {
    // Symbol "X" looks up the string "name_X".
    val id = context.resources.getIdentifier("name_$symbol", "string", context.packageName)
    return if (id == 0) "" else context.getString(id)
}

fun getSignSymbol(context: Context, symbol: String): String {
    val id = context.resources.getIdentifier("sign_$symbol", "string", context.packageName)
    // Symbol "X" looks up "sign_X"; when it is absent the caller gets "$", not the code itself.
    return if (id == 0) "$" else context.getString(id)
}

    // The names the screens call these lookups by.
    fun flagResId(context: Context, flagIdentity: String) = getFlagDrawableRes(context, flagIdentity)
    fun getCurrencyCode(context: Context, flagIdentity: String) = getStringByName(context, flagIdentity)
    fun labelFor(context: Context, flagIdentity: String) = getStringByName(context, flagIdentity)
    fun nameFor(context: Context, flagIdentity: String) = getLocalizedString(context, flagIdentity)
    fun getCurrencySign(context: Context, symbol: String) = getSignSymbol(context, symbol)
    fun localizedName(context: Context, symbol: String) = getSignSymbol(context, symbol)
    fun getCurrencyCodeByCurrencyIdentity(context: Context, flagIdentity: String) = getStringByName(context, flagIdentity)
    fun getCurrencySymbolByCurrencyCode(context: Context, symbol: String) = getSignSymbol(context, symbol)
    fun getCurrency(context: Context, flagIdentity: String) = getStringByName(context, flagIdentity)
    /** A code names no string, so it comes back as it is. */
    fun getSimpleIdentity(context: Context, currency: String) = getStringByName(context, currency)
}
