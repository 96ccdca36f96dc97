package app.settings

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject
import ui.PreferenceStore

/**
 * Moves the per-row keys of older versions (row_0_country, row_0_symbol, row_0_rate … row_3_*, or
 * the presets country_rate1, symbol1, rate1 … 4) into the JSON keys the app reads now: the first
 * row becomes selected_row_json, the others row_json_array, and their number rate_rows_num. Runs
 * once per install.
 */
class PreferenceMigrator {
    fun migrate(context: Context, defaultStorage: PreferenceStore, rateStorage: PreferenceStore) {
        if (defaultStorage.getBoolean("preferences_migrated")) return
        val rowKeys = PreferenceStore.getRowCountryKeys().indices.map {
            Triple(PreferenceStore.getRowCountryKeys()[it], PreferenceStore.getRowSymbolKeys()[it], PreferenceStore.getRowRateKeys()[it])
        }
        val presetKeys = (1..4).map {
            Triple(PreferenceStore.getCountryRateKeys()[it], PreferenceStore.getSymbolKeys()[it], PreferenceStore.getRateKeys()[it])
        }
        val rows = rowKeys.mapNotNull { row(defaultStorage, rateStorage, it) }
            .ifEmpty { presetKeys.mapNotNull { row(defaultStorage, rateStorage, it) } }
        if (rows.size > 1) {
            defaultStorage.putString("selected_row_json", rows.first().toString())
            defaultStorage.putString("row_json_array", JSONArray(rows.drop(1)).toString())
            defaultStorage.putInt("rate_rows_num", rows.size - 1)
        }
        (rowKeys + presetKeys).forEach { (country, symbol, rate) ->
            listOf(country, symbol, rate).forEach { defaultStorage.remove(it) }
        }
        defaultStorage.putBoolean("preferences_migrated", true)
    }

    /** A row needs its country and symbol; without a stored rate it takes the rate table's. */
    private fun row(store: PreferenceStore, rates: PreferenceStore, keys: Triple<String, String, String>): JSONObject? {
        val (countryKey, symbolKey, rateKey) = keys
        if (!store.contains(countryKey) || !store.contains(symbolKey)) return null
        val symbol = store.getString(symbolKey)
        val rate = if (store.contains(rateKey)) store.getFloat(rateKey) else rates.getFloat(symbol, 1f)
        return JSONObject().put("identity", store.getString(countryKey)).put("symbol", symbol).put("rate", rate.toDouble())
    }
}
