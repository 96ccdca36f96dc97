package widgetui

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.widget.RemoteViews
import tiny.exchangerate.R

object FooterFit {
    /** True when label, gap and amount fit side by side in the width available. */
    fun fitsOnOneLine(labelPx: Float, amountPx: Float, availablePx: Float, gapPx: Float): Boolean =
        labelPx + gapPx + amountPx <= availablePx
}

/** The widget's background and main text colours, light or dark as the device is. */
class Palette(val background: Int, val text: Int)

object WidgetTheme {
    fun currentPalette(): Palette {
        val night = Resources.getSystem().configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK ==
            Configuration.UI_MODE_NIGHT_YES
        return if (night) Palette(R.color.widget_background_dark, R.color.white_100)
        else Palette(R.color.widget_background, R.color.black_87)
    }

    fun style(context: Context, views: RemoteViews, palette: Palette) {
        views.setInt(R.id.widgetRoot, "setBackgroundColor", context.getColor(palette.background))
        for (id in listOf(R.id.ledgerName, R.id.ledgerSign, R.id.ledgerAmount)) {
            views.setTextColor(id, context.getColor(palette.text))
        }
    }
}
