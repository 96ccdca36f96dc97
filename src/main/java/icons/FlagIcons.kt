package icons

import android.content.Context
import flags.flagDrawable

object FlagIcons {
    /** The flag drawable of a currency code: flags.flagDrawable. */
    fun resourceFor(context: Context, code: String): Int = flagDrawable(context, code)
}
