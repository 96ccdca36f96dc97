package app.calculator

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 24-hour pattern; a new formatter per call, so none is shared.
 */
fun Date.formatDateTime(): String = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(this)

/** The call the presenter and the widget make. */
object DateUtils {
    fun format(date: Date) = date.formatDateTime()
}
