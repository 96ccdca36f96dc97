/*
 * Formats a message's timestamp as date plus time in the device's own style, and maps a status
 * string to a label, where any value other than exactly "answered" counts as open. It also draws
 * the placeholder rows for a message list that is still loading or that failed to load.
 */
package inbox

import android.content.Context
import android.text.format.DateUtils
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import components.SettingsText
import tiny.exchangerate.R

/** Date and time of a message, in the device's format. */
fun formatFeedbackTime(context: Context, timestamp: Long): String =
    DateUtils.formatDateTime(context, timestamp, DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_TIME)

/** "answered" once the developer wrote last, else "open". */
fun statusLabelRes(status: String): Int =
    if (status == "answered") R.string.feedback_status_answered else R.string.feedback_status_open

/**
 * The ellipsis is a literal, not a string resource, so it shows the same in every language.
 */
@Composable
fun FeedbackLoadingItem() = SettingsText("…", Modifier.padding(vertical = 8.dp))

/**
 * Uses the same vertical padding as the loading row.
 */
@Composable
fun FeedbackErrorItem() = SettingsText(stringResource(R.string.feedback_load_failed), Modifier.padding(vertical = 8.dp))
