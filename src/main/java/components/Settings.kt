package components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import storage.LedgerDao
import theme.LocalAppColors
import tiny.exchangerate.R

/**
 * A page of the newer screens: a top bar with back (labelled backLabel, or "Back"), title and actions
 * over a scrolling column.
 */
@Composable
fun SettingsPage(
    title: String,
    onBack: () -> Unit,
    backLabel: String? = null,
    actions: @Composable RowScope.() -> Unit = {},
    content: @Composable ColumnScope.() -> Unit,
) {
    val colors = LocalAppColors.current
    Column(
        Modifier.fillMaxSize().background(colors.background).statusBarsPadding().navigationBarsPadding()
    ) {
        TopBar(backLabel ?: stringResource(R.string.back), onBack, title, actions)
        Column(
            Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(horizontal = 16.dp, vertical = 8.dp),
            content = content,
        )
    }
}

/** Back on the left, the title in the middle, the actions on the right. */
@Composable
fun TopBar(backLabel: String, onBack: () -> Unit, title: String, actions: @Composable RowScope.() -> Unit = {}) {
    val colors = LocalAppColors.current
    Row(Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(
            "‹ $backLabel",
            Modifier.clip(RoundedCornerShape(8.dp)).clickable(onClick = onBack).padding(horizontal = 8.dp, vertical = 10.dp),
            color = colors.accent,
            fontSize = 17.sp,
        )
        Text(
            title,
            Modifier.weight(1f).padding(horizontal = 8.dp),
            color = colors.textPrimary,
            fontSize = 17.sp,
            fontWeight = FontWeight.SemiBold,
        )
        actions()
    }
}

/** Small secondary text: captions and notes. */
@Composable
fun SettingsText(text: String, modifier: Modifier = Modifier) {
    Text(text, modifier, color = LocalAppColors.current.textSecondary, fontSize = 13.sp)
}

/** The text under a page, such as when the rates arrived. */
@Composable
fun SettingsFooterText(text: String, modifier: Modifier) = SettingsText(text, modifier)

/** The rows of a settings group, each added with item. */
class GroupScope {
    internal val items = mutableListOf<@Composable () -> Unit>()

    fun item(content: @Composable () -> Unit) {
        items += content
    }
}

/** A titled card of rows, with an optional note under it. */
@Composable
fun SettingsGroup(title: String, footer: String? = null, content: GroupScope.() -> Unit) {
    val colors = LocalAppColors.current
    val items = GroupScope().apply(content).items
    SettingsText(title, Modifier.padding(start = 12.dp, top = 16.dp, bottom = 6.dp))
    Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(colors.card)) {
        items.forEachIndexed { index, item ->
            if (index > 0) HorizontalDivider(Modifier.padding(start = 16.dp), color = colors.divider)
            item()
        }
    }
    footer?.let { SettingsText(it, Modifier.padding(horizontal = 12.dp, vertical = 6.dp)) }
}

/** A row that opens something: an optional icon, the title, and what it is set to under it. */
@Composable
fun SettingsItem(
    title: String,
    onClick: () -> Unit,
    subtitle: String? = null,
    icon: ImageVector? = null,
    subtitleColor: Color? = null,
) {
    val colors = LocalAppColors.current
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        icon?.let { Icon(it, null, Modifier.padding(end = 12.dp).size(22.dp), tint = colors.accent) }
        Column(Modifier.weight(1f)) {
            Text(title, color = colors.textPrimary, fontSize = 16.sp)
            subtitle?.let { Text(it, color = subtitleColor ?: colors.textSecondary, fontSize = 13.sp) }
        }
        Text("›", color = colors.textMuted, fontSize = 20.sp)
    }
}

/** A row with an on/off switch. */
@Composable
fun SettingsSwitch(title: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable { onCheckedChange(!checked) }.padding(horizontal = 16.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(title, Modifier.weight(1f), color = LocalAppColors.current.textPrimary, fontSize = 16.sp)
        Switch(checked, onCheckedChange)
    }
}

/** A dialog to pick one option; selectedIndex -1 marks none. */
@Composable
fun SettingsPickerDialog(title: String, options: List<String>, selectedIndex: Int, onSelect: (Int) -> Unit, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onDismiss) { Text(stringResource(R.string.cancel)) } },
        title = { Text(title) },
        text = {
            Column {
                options.forEachIndexed { index, option ->
                    Row(
                        Modifier.fillMaxWidth().clickable { onSelect(index) }.padding(vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        RadioButton(index == selectedIndex, { onSelect(index) })
                        Text(option, fontSize = 16.sp)
                    }
                }
            }
        },
    )
}

/** What the settings screen's rows show. */
object SettingsFormat {
    /** When the rates arrived, as stored; null before the first time. */
    fun formatUpdatedTime(updatedAt: String?): String? = updatedAt

    /** Everything in Recently Deleted. */
    fun countDeletedItems(snapshot: LedgerDao.Snapshot): Int =
        snapshot.travels.size + snapshot.records.size + snapshot.tags.size + snapshot.accounts.size + snapshot.descriptions.size

    /** The currencies with a rate of the user's own. */
    fun customRateCount(preferences: prefs.AppSettings): Int = preferences.customSymbols.size
}
