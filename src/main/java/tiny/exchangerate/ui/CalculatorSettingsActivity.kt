/*
 * Lets the user change five calculator preferences kept in PreferenceStore: number of rate rows,
 * decimal pattern, default amount, vibration, and showing the currency sign. Each setting property
 * reads and writes its store key directly with a fallback default, so the activity caches nothing.
 * A list dialog or switch writes the chosen value, then the matching label or switch is redrawn
 * from the store and an analytics event records the change. Each dialog handler maps the tapped
 * index into a hard-coded list whose order must match its string-array resource.
 */
package tiny.exchangerate.ui

import android.content.DialogInterface
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import base.BaseActivity
import app.core.Analytics
import app.core.ResourceIds
import javax.inject.Inject
import tiny.exchangerate.R
import tiny.exchangerate.RateApplication
import ui.PreferenceStore

class CalculatorSettingsActivity : BaseActivity() {

    /**
     * Filled by the app component in onCreate; reading any setting property before injection
     * throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var defaultStorage: PreferenceStore

    override val layoutId: Int
        get() = R.layout.activity_calculator_settings

    override fun onCreate(savedInstance: Bundle?) {
        super.onCreate(savedInstance)
        // Injection must come before refreshAllSettings, which reads defaultStorage through the
        // setting properties.
        RateApplication.appComponent.inject(this)

        setupToolbar()

        refreshAllSettings()

        // Method references act as listeners; each handler's parameters match the single method of
        // its listener type.
        findViewById<LinearLayout>(ResourceIds.rowCountLayout).setOnClickListener(::showRowCountDialog)
        findViewById<LinearLayout>(ResourceIds.decimalPlacesLayout).setOnClickListener(::showDecimalPlacesDialog)
        findViewById<SwitchCompat>(ResourceIds.vibrateSwitch).setOnCheckedChangeListener(::onVibrateToggled)
        findViewById<LinearLayout>(ResourceIds.currencyValueLayout).setOnClickListener(::showCurrencyValueDialog)
        // Listeners are attached after refreshAllSettings, so setting the initial checked state
        // does not fire the toggle handlers or log analytics.
        findViewById<SwitchCompat>(ResourceIds.currencySignSwitch).setOnCheckedChangeListener(::onCurrencySignToggled)

    }

    /**
     * The up arrow closes the screen, but the call still falls through to super, whose result is
     * returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Falls back to "100" when the key is absent, which the label shows with the 100-value string.
     */
    private var currencyValue: String
        get() = defaultStorage.getString("currency_value", "100")
        set(value) = defaultStorage.putString("currency_value", value)


    /**
     * Falls back to "#.##" when unset, which updateDecimalPlacesLabel shows with the two-places
     * string.
     */
    private var decimalPlacesFormat: String
        get() = defaultStorage.getString("decimal_places_format", "#.##")
        set(value) = defaultStorage.putString("decimal_places_format", value)

    /**
     * Dialog choices give 1 to 5; falls back to 3 when the key is absent.
     */
    private var rowCount: Int
        get() = defaultStorage.getInt("rate_rows_num", 3)
        set(value) = defaultStorage.putInt("rate_rows_num", value)


    private var isCurrencySignShown: Boolean
        get() = defaultStorage.getBoolean("show_currency_sign", true)
        set(value) = defaultStorage.putBoolean("show_currency_sign", value)


    private var isVibrateEnabled: Boolean
        get() = defaultStorage.getBoolean("vibrate", true)
        set(value) = defaultStorage.putBoolean("vibrate", value)

    private fun onDecimalPlacesSelected(dialog: DialogInterface, which: Int) {
        // which is the tapped index, so index 2 stores "#.##"; R.array.decimal_places must list
        // its items in this order and count.
        val value = listOf("#", "#.#", "#.##", "#.###", "#.####")[which]
        decimalPlacesFormat = value
        updateDecimalPlacesLabel()
        // Logs the stored pattern, read back through the property.
        Analytics.getInstance().logEventWithContent("change_decimal_places_setting", decimalPlacesFormat)
    }

    private fun updateDecimalPlacesLabel() {
        val resource: Int
        // A stored value outside these five patterns leaves resource at 0, so the label keeps its
        // current text.
        when (decimalPlacesFormat) {
            "#" -> resource = R.string.none
            "#.#" -> resource = R.string.decimal_Place_1
            "#.##" -> resource = R.string.decimal_Places_2
            "#.###" -> resource = R.string.decimal_Places_3
            "#.####" -> resource = R.string.decimal_Places_4
            else -> resource = 0
        }

        if (resource != 0) {
            findViewById<TextView>(ResourceIds.decimalPlacesText).setText(resource)
        }
    }

    private fun onRowCountSelected(dialog: DialogInterface, which: Int) {
        // Index 0 gives one row and index 4 five rows, matching the order of R.array.rows.
        rowCount = listOf(1, 2, 3, 4, 5)[which]
        updateRowCountLabel()
        Analytics.getInstance().logEventWithContent("change_row_count_setting", rowCount.toString())

    }

    private fun updateRowCountLabel() {
        val resId: Int

        // Only 1 to 5 have labels; any other stored count leaves resId at 0 and the text
        // unchanged.
        when (rowCount) {
            1 -> resId = R.string.row1
            2 -> resId = R.string.rows2
            3 -> resId = R.string.rows3
            4 -> resId = R.string.rows4
            5 -> resId = R.string.rows5
            else -> resId = 0
        }

        if (resId != 0) {
            findViewById<TextView>(ResourceIds.rowCountText).setText(resId)
        }
    }


    private fun onCurrencySignToggled(button: CompoundButton, checked: Boolean) {
        isCurrencySignShown = checked
        // Setting the switch to the state it already shows does not call the listener again,
        // because CompoundButton notifies only on a real change.
        refreshCurrencySignSwitch()
        Analytics.getInstance().logEventWithStatus("switch_currency_sign_setting", checked)
    }

    private fun onCurrencyValueSelected(dialog: DialogInterface, which: Int) {
        // Index 3 stores "100", the same as the unset default; the list must follow the order of
        // R.array.default_currency_value.
        val value = listOf("", "1", "10", "100")[which]

        currencyValue = value
        updateCurrencyValueLabel()

        Analytics.getInstance().logEventWithContent("change_default_value_setting", currencyValue)
    }

    private fun updateCurrencyValueLabel() {
        val resource: Int

        // A stored value outside these four leaves resource at 0, so the label keeps its current
        // text.
        when (currencyValue) {
            "" -> resource = R.string.none
            "1" -> resource = R.string.default_currency_value_1
            "10" -> resource = R.string.default_currency_value_10
            "100" -> resource = R.string.default_currency_value_100
            else -> resource = 0
        }

        if (resource != 0) {
            findViewById<TextView>(ResourceIds.currencyValueText).setText(resource)
        }
    }

    private fun showRowCountDialog(view: View) {
        // setItems shows the array entries as a list; tapping one dismisses the dialog and calls
        // the handler with that entry's index.
        AlertDialog.Builder(this)
                .setTitle(R.string.change_row_title)
                .setItems(R.array.rows, this::onRowCountSelected)
                .show()
    }

    private fun showDecimalPlacesDialog(view: View) {
        AlertDialog.Builder(this)
                .setTitle(R.string.change_decimal_places)
                .setItems(R.array.decimal_places, this::onDecimalPlacesSelected)
                .show()
    }

    private fun showCurrencyValueDialog(view: View) {
        AlertDialog.Builder(this)
                .setTitle(R.string.change_currency_value)
                .setItems(R.array.default_currency_value, this::onCurrencyValueSelected)
                .show()
    }

    private fun onVibrateToggled(view: CompoundButton, checked: Boolean) {
        // Stored first, so refreshVibrateSwitch reads back the new value.
        isVibrateEnabled = checked
        refreshVibrateSwitch()
        Analytics.getInstance().logEventWithStatus("switch_vibrate_setting", checked)
    }

    private fun refreshVibrateSwitch() {
        findViewById<SwitchCompat>(ResourceIds.vibrateSwitch).setChecked(isVibrateEnabled)
    }

    private fun refreshCurrencySignSwitch() {
        findViewById<SwitchCompat>(ResourceIds.currencySignSwitch).setChecked(isCurrencySignShown)
    }

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(ResourceIds.toolbar)
        setSupportActionBar(toolbar)
        val ab = supportActionBar
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true)
        }

        // Called after the toolbar becomes the action bar, so the title shows on the toolbar.
        setTitle(R.string.calculator_settings)
    }

    /**
     * Shows the current values of all settings.
     */
    private fun refreshAllSettings() {
        // Each call reads its own key and touches its own view, so their order does not matter.
        updateRowCountLabel()

        updateDecimalPlacesLabel()

        refreshVibrateSwitch()

        updateCurrencyValueLabel()

        refreshCurrencySignSwitch()
    }
}
