package app.calculator

import android.content.Context
import tiny.exchangerate.R

/**
 * getIdentifier returns 0 when no drawable has that name; the placeholder is used then.
 */
fun getFlagDrawableRes(context: Context, flagIdentity: String): Int {
    return context.resources.getIdentifier(
        flagIdentity,
        "drawable",
        context.packageName,
    ).let { if (it == 0) R.drawable.unknown_placeholder else it }
}


/**
 * Looks up "<identity>_lan"; the raw identity is shown when missing.
 */
fun getLocalizedString(context: Context, flagIdentity: String): String {
    val id = context.resources.getIdentifier("${flagIdentity}_lan", "string", context.packageName)
    return if (id != 0) context.getString(id) else flagIdentity
}

fun getStringByName(context: Context, flagIdentity: String): String {
    val id = context.resources.getIdentifier(flagIdentity, "string", context.packageName)
    return if (id != 0) context.getString(id) else flagIdentity
}

/**
 * Empty when no "name_" string exists.
 */
fun getSymbolName(context: Context, symbol: String): String {
    val id = context.resources.getIdentifier("name_$symbol", "string", context.packageName)
    return if (id == 0) "" else context.getString(id)
}

/**
 * Falls back to "$" when no "sign_" string exists.
 */
fun getSignSymbol(context: Context, symbol: String): String {
    val id = context.resources.getIdentifier("sign_$symbol", "string", context.packageName)
    return if (id == 0) "$" else context.getString(id)
}
