package widget

import android.content.Context
import android.widget.TextView
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import tiny.exchangerate.R

/**
 * The rate history's marker: the tapped day (the entry's data, yyyy/MM/dd) and its rate.
 */
class RateMarkerView(context: Context, layoutResource: Int) : MarkerView(context, layoutResource) {
    override fun refreshContent(e: Entry, highlight: Highlight) {
        findViewById<TextView>(R.id.markerDate).text = e.data?.toString()
        findViewById<TextView>(R.id.markerRate).text = app.calculator.DimensionUtils.formatDecimal(e.y, "#.####")
        super.refreshContent(e, highlight)
    }
}
