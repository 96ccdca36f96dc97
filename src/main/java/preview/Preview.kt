package preview

import app.currency.CurrencyConverter
import formatting.RateFormatter
import prefs.AppSettings
import prefs.ConverterLayout
import rates.RatesState

/** One currency of a preview: its code and its amount as the converter writes it. */
data class PreviewRow(val symbol: String, val amount: String)

/** The pair layout: the selected currency and the one it converts to. */
data class PairModel(val from: PreviewRow, val to: PreviewRow)

/** What a converter layout shows: the pair (pair layout only) and all rows. */
data class ConverterModel(val pair: PairModel?, val rows: List<PreviewRow>)

/** Builds what the converter would show, from the user's rows as the app's own converter converts them. */
object ConverterModelBuilder {
    fun build(settings: AppSettings, rates: RatesState, config: RateFormatter.Config): ConverterModel {
        // Without stored rates the converter has nothing to convert with.
        if (rates.updatedAt == null) return ConverterModel(null, emptyList())
        val (selected, others) = CurrencyConverter().loadRows()
        val rows = (listOf(selected) + others).map { PreviewRow(it.currencySymbol, RateFormatter.format(config, it.currencySymbol, it.defaultValue, settings.showSign)) }
        val pair = if (settings.converterLayout == ConverterLayout.PAIR && rows.size > 1) PairModel(rows[0], rows[1]) else null
        return ConverterModel(pair, rows)
    }
}
