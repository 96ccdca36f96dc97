package prefs

import config.Appearance
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.json.JSONArray
import org.json.JSONObject
import ui.PreferenceStore

/** How the converter shows currencies: two at a time, or all rows. */
enum class ConverterLayout { PAIR, ROWS }

/** A currency of the calculator's list that can be offered as a shortcut. */
data class Shortcut(val symbol: String, val enabled: Boolean)

/**
 * The calculator's settings as the newer screens see them. They live in the app's "default" store
 * under the keys the old screens use, so every screen reads the same values.
 */
data class AppSettings(
    val converterLayout: ConverterLayout,
    val decimalPlaces: Int,
    val defaultAmount: String,
    val showSign: Boolean,
    val showName: Boolean,
    val showEditButton: Boolean,
    val showSplash: Boolean,
    val vibrate: Boolean,
    val appearance: Appearance,
    val shortcuts: List<Shortcut>,
    val customSymbols: List<String>,
) {
    /** The number pattern of the decimal places, as the old screens store it: 2 gives "#.##". */
    val displayFormat: String get() = if (decimalPlaces == 0) "#" else "#." + "#".repeat(decimalPlaces)

    /** The layout screen's copy: these settings with another layout. */
    fun withConverterLayout(layout: ConverterLayout) = copy(converterLayout = layout)

    companion object {
        /** The default amounts on offer, "" for none; the old settings screen offers the same. */
        fun defaultAmountOptions() = listOf("", "1", "10", "100")
    }
}

/**
 * Reads and writes AppSettings in the "default" preference store. preferencesFlow follows the
 * store, so a change made by any screen shows here too.
 */
class SettingsStore(private val store: PreferenceStore) {
    private val state = MutableStateFlow(read())
    val preferencesFlow: StateFlow<AppSettings> = state

    private val listener: (String) -> Unit = { state.value = read() }

    init {
        store.addListener(listener)
    }

    fun update(change: (AppSettings) -> AppSettings) {
        val settings = change(state.value)
        store.putString(LAYOUT, settings.converterLayout.name)
        store.putString(DECIMAL_FORMAT, settings.displayFormat)
        store.putString(DEFAULT_AMOUNT, settings.defaultAmount)
        store.putBoolean(SHOW_SIGN, settings.showSign)
        store.putBoolean(SHOW_NAME, settings.showName)
        store.putBoolean(SHOW_EDIT_BUTTON, settings.showEditButton)
        store.putBoolean(SHOW_SPLASH, settings.showSplash)
        store.putBoolean(VIBRATE, settings.vibrate)
        store.putString(APPEARANCE, settings.appearance.name)
        store.putString(SHORTCUTS, settings.shortcuts.filter { it.enabled }.joinToString(",") { it.symbol })
        state.value = read()
    }

    fun setDecimalPlaces(decimalPlaces: Int) = update { it.copy(decimalPlaces = decimalPlaces) }

    fun setDefaultAmount(defaultAmount: String) = update { it.copy(defaultAmount = defaultAmount) }

    fun setShowSign(enabled: Boolean) = update { it.copy(showSign = enabled) }

    fun setShowName(enabled: Boolean) = update { it.copy(showName = enabled) }

    fun setShowEditButton(enabled: Boolean) = update { it.copy(showEditButton = enabled) }

    fun setShowSplash(enabled: Boolean) = update { it.copy(showSplash = enabled) }

    fun setVibrate(enabled: Boolean) = update { it.copy(vibrate = enabled) }

    fun setAppearance(appearance: Appearance) = update { it.copy(appearance = appearance) }

    fun setShortcut(symbol: String, enabled: Boolean) =
        update { settings -> settings.copy(shortcuts = settings.shortcuts.map { if (it.symbol == symbol) it.copy(enabled = enabled) else it }) }

    private fun read(): AppSettings {
        val enabledShortcuts = store.getString(SHORTCUTS).split(",").filter { it.isNotEmpty() }
        return AppSettings(
            converterLayout = enumValueOf(store.getString(LAYOUT, ConverterLayout.ROWS.name)),
            // "#.##" has two places after the dot; "#" none.
            decimalPlaces = store.getString(DECIMAL_FORMAT, "#.##").substringAfter('.', "").length,
            defaultAmount = store.getString(DEFAULT_AMOUNT, "100"),
            showSign = store.getBoolean(SHOW_SIGN, true),
            showName = store.getBoolean(SHOW_NAME, true),
            showEditButton = store.getBoolean(SHOW_EDIT_BUTTON, true),
            showSplash = store.getBoolean(SHOW_SPLASH, true),
            vibrate = store.getBoolean(VIBRATE, true),
            appearance = enumValueOf(store.getString(APPEARANCE, Appearance.SYSTEM.name)),
            shortcuts = calculatorSymbols().map { Shortcut(it, it in enabledShortcuts) },
            customSymbols = store.getString(CUSTOM_SYMBOLS).split(",").filter { it.isNotBlank() },
        )
    }

    /** The currencies of the calculator: the selected one, then its rows. */
    private fun calculatorSymbols(): List<String> {
        val rows = JSONArray(store.getString("row_json_array", PreferenceStore.presets.countryListJson))
        return (listOf(JSONObject(store.getString("selected_row_json", PreferenceStore.presets.defaultCurrencyJson)).getString("symbol")) +
            (0 until rows.length()).map { rows.getJSONObject(it).getString("symbol") }).distinct()
    }

    private companion object {
        // The old screens' keys: CalculatorSettingsActivity, the converter and the widget read them.
        const val DECIMAL_FORMAT = "decimal_places_format"
        const val DEFAULT_AMOUNT = "currency_value"
        const val SHOW_SIGN = "show_currency_sign"
        const val VIBRATE = "vibrate"
        const val CUSTOM_SYMBOLS = "customize_symbols"

        // Settings only the newer screens have.
        const val LAYOUT = "converter_layout"
        const val SHOW_NAME = "show_currency_name"
        const val SHOW_EDIT_BUTTON = "show_edit_button"
        const val SHOW_SPLASH = "show_splash"
        const val APPEARANCE = "appearance"
        const val SHORTCUTS = "shortcut_symbols"
    }
}
