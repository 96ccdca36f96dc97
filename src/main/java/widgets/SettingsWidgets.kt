/*
 * Draws the cards of the layout-choice screen. LayoutOption frames a radio row and a
 * caller-supplied preview, and PairPreview and RowsPreview fill that preview with lines drawn by
 * PreviewLine. All colours come from LocalAppColors, so the cards follow the app theme. The caller
 * decides which option is selected; selection changes only the border and the radio.
 */
package widgets

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import preview.PairModel
import preview.PreviewRow
import theme.LocalAppColors

/** A choice of the layout screen: title, what it means, whether it is the saved one, and its preview. */
@Composable
fun LayoutOption(title: String, summary: String, selected: Boolean, onSelect: () -> Unit, preview: @Composable () -> Unit) {
    val colors = LocalAppColors.current
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(colors.card)
            .border(if (selected) 2.dp else 1.dp, if (selected) colors.accent else colors.border, RoundedCornerShape(12.dp))
            .clickable(onClick = onSelect).padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The radio and the card share onSelect, so tapping either one chooses the option.
            RadioButton(selected, onSelect)
            Column {
                Text(title, color = colors.textPrimary, fontSize = 16.sp)
                Text(summary, color = colors.textSecondary, fontSize = 13.sp)
            }
        }
        preview()
    }
}

/** The pair layout: the selected currency over the one it converts to. */
@Composable
fun PairPreview(pair: PairModel) {
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // Both lines are 22sp, against 15sp for each line in RowsPreview.
        PreviewLine(pair.from, 22)
        PreviewLine(pair.to, 22)
    }
}

/** The rows layout: one line per currency. */
@Composable
fun RowsPreview(rows: List<PreviewRow>) {
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(2.dp)) {
        // An empty list draws an empty column.
        rows.forEach { PreviewLine(it, 15) }
    }
}

@Composable
private fun PreviewLine(row: PreviewRow, size: Int) {
    val colors = LocalAppColors.current
    Row(Modifier.fillMaxWidth().background(colors.surfaceVariant).padding(horizontal = 8.dp, vertical = 4.dp)) {
        // The symbol takes weight 1f, filling the free width and pushing the amount to the right
        // edge.
        Text(row.symbol, Modifier.weight(1f), color = colors.textSecondary, fontSize = size.sp)
        Text(row.amount, color = colors.textPrimary, fontSize = size.sp)
    }
}
