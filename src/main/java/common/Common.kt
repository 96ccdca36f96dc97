/*
 * Holds the small shared pieces of the ledger and feedback screens. Several functions only forward
 * to the components package's page, top bar and caption. The file maps a feedback category to its
 * title string and turns an account's position into one of three cycling icons. It also draws the
 * round badge and the two-line ledger row, and counts the days left before a deleted item is
 * purged. Colours come from LocalAppColors, so the composables must run under a provider of it.
 */
package common

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBox
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.calculator.CurrencyNames
import of.FeedbackCategory
import theme.LocalAppColors
import tiny.exchangerate.R

/** The settings page of the feedback screens: components.SettingsPage. */
@Composable
fun SettingsPage(
    title: String,
    onBack: () -> Unit,
    actions: @Composable RowScope.() -> Unit = {},
    content: @Composable ColumnScope.() -> Unit,
) = components.SettingsPage(title, onBack, actions = actions, content = content)

@Composable
fun SettingsCaption(text: String, modifier: Modifier) = components.SettingsText(text, modifier)

/**
 * Formats epoch milliseconds with the device's locale date format; the time of day is dropped.
 */
fun dateText(context: Context, date: Long): String = android.text.format.DateFormat.getDateFormat(context).format(date)

/**
 * The when covers every category as an expression, so a new FeedbackCategory stops this from
 * compiling until it gets a title.
 */
fun topicTitleRes(topic: FeedbackCategory): Int = when (topic) {
    FeedbackCategory.FEATURE -> R.string.feedback_feature
    FeedbackCategory.BUG -> R.string.feedback_bug
    FeedbackCategory.OTHER -> R.string.feedback_other
}

@Composable
fun BackTopBar(backLabel: String, onBack: () -> Unit, title: String) = components.TopBar(backLabel, onBack, title)

/** The icons of ledger rows: accounts by position, tags and descriptions by kind. */
enum class IconKind(val icon: ImageVector) {
    CASH(Icons.Filled.ShoppingCart),
    CARD(Icons.Filled.AccountBox),
    BANK(Icons.Filled.Home),
    TAG(Icons.Filled.Star),
    NOTE(Icons.Filled.Edit),
}

/**
 * The order sets the cycle used by iconKindForIndex: index 0 is CASH, 4 gives 4 % 3 = 1, CARD, and
 * 5 gives BANK.
 */
private val accountKinds = listOf(IconKind.CASH, IconKind.CARD, IconKind.BANK)

/** The icon of the account at this position in the account list; none for -1 (not in the list). */
fun iconKindForIndex(index: Int): IconKind? = if (index < 0) null else accountKinds[index % accountKinds.size]

/** A round badge: filled with the accent colour, or outlined in it. */
@Composable
fun CategoryIcon(icon: IconKind, filled: Boolean) {
    val colors = LocalAppColors.current
    // Filled swaps the colours: an accent background with a card-coloured icon, against a card
    // background with an accent icon; the border is accent in both.
    Box(
        Modifier.size(40.dp).clip(CircleShape)
            .background(if (filled) colors.accent else colors.card)
            .border(1.dp, colors.accent, CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        // A null content description marks the icon as decorative for accessibility services.
        Icon(icon.icon, null, Modifier.size(22.dp), tint = if (filled) colors.card else colors.accent)
    }
}

/** Amounts with their currency's sign, as the old screens show them. */
class Labels(private val context: Context) {
    /**
     * The sign is joined straight onto the amount with no space between them.
     */
    fun amount(amount: String, currency: String) = CurrencyNames.getSignSymbol(context, currency) + amount
}

@Composable
fun LedgerListItem(
    title: String,
    subtitle: String,
    leading: @Composable () -> Unit,
    trailing: @Composable () -> Unit,
) {
    val colors = LocalAppColors.current
    Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        leading()
        // weight(1f) lets the text column take the leftover width, which pushes trailing to the
        // row's right edge.
        Column(Modifier.weight(1f).padding(horizontal = 12.dp)) {
            Text(title, color = colors.textPrimary, fontSize = 16.sp)
            Text(subtitle, color = colors.textSecondary, fontSize = 13.sp)
        }
        trailing()
    }
}

/**
 * Kotlin's uppercase() ignores the device locale, so the header reads the same in every language
 * setting.
 */
@Composable
fun SectionHeader(text: String, modifier: Modifier) = components.SettingsText(text.uppercase(), modifier)

/**
 * Adding DAY_MS - 1 before the integer division rounds up. With retention of 30 days and now 1 ms
 * after deletedAt, (2,592,000,000 - 1 + 86,399,999) / 86,400,000 = 30. One millisecond overdue
 * gives 0, and larger overdue values go negative and are clamped to 0 by maxOf.
 */
private const val DAY_MS = 86_400_000L

/** Whole days, rounded up, until deletedAt + retentionMs; never below 0. */
fun daysUntilPurge(deletedAt: Long, now: Long, retentionMs: Long): Int =
    maxOf(0L, (deletedAt + retentionMs - now + DAY_MS - 1) / DAY_MS).toInt()
