/*
 * Tests several currency screens against the default and rates_table preference files: the flag
 * picker, custom currency management, the pair rate setter, the rate history chart, calculator
 * settings and the GDPR consent screen. Before each test Io.install runs and the rates table is
 * seeded with USD 1, JPY 150 and TWD 30; the hooks are reset afterwards. Tests drive the screens
 * through clicks, dialogs and listener calls, then check the stored preference values and the
 * displayed texts. RecyclerViews are measured and laid out by hand so their rows exist as child
 * views.
 */
package tiny.exchangerate.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import garbenia.FlagListAdapter
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import rx.plugins.RxJavaHooks
import testing.Io
import tiny.exchangerate.R
import tiny.exchangerate.ui.customizeRate.ManageExchangeRatesActivity
import tiny.exchangerate.ui.flags.FlagsActivity
import java.io.File
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class CurrencyScreensTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("default", Context.MODE_PRIVATE)
    private val rates = app.getSharedPreferences("rates_table", Context.MODE_PRIVATE)

    @Before
    fun setUp() {
        Io.install()
        // All derived rates below come from these three values.
        rates.edit().putFloat("USD", 1f).putFloat("JPY", 150f).putFloat("TWD", 30f).commit()
    }

    @After
    fun reset() {
        // Removes the hooks Io.install set, so other tests get normal schedulers.
        RxJavaHooks.reset()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Without measure and layout a RecyclerView creates no children; 720×4000 pixels gives room
     * for the rows these tests read.
     */
    private fun RecyclerView.bound(): RecyclerView = apply {
        measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 720, 4000)
    }

    /**
     * Reads only the children laid out within the 4000-pixel height.
     */
    private fun RecyclerView.names(id: Int) = bound().let { list -> (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(id).text.toString() } }

    private fun materialDialog() = ShadowDialog.getLatestDialog() as MaterialDialog

    @Test
    fun aPickedFlagReturnsItsRateCountryAndSymbolAndSearchFilters() {
        // With Japan as the selected row, Japan's flag is listed first.
        prefs.edit().putString("selected_row_json", """{"identity":"japan","symbol":"JPY","rate":150}""").commit()
        val activity = Robolectric.buildActivity(FlagsActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.flagList)
        assertEquals("Japan", list.names(R.id.name).first())

        activity.findViewById<EditText>(R.id.searchInput).setText("taiwan")
        idle()
        // Searching "taiwan" leaves a single entry and shows the clear button.
        assertEquals(listOf("Taiwan"), list.names(R.id.name))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.clearSearch).visibility)
        activity.findViewById<View>(R.id.clearSearch).performClick()
        idle()
        assertEquals("", activity.findViewById<EditText>(R.id.searchInput).text.toString())

        (list.adapter as FlagListAdapter).let { activity.onFlagClick("taiwan") }
        val result = shadowOf(activity).resultIntent
        // The result carries TWD's rate of 30 from the rates table, with its country and symbol.
        assertEquals(listOf<Any>(30f, "taiwan", "TWD"), listOf(result.getFloatExtra("rate", 0f), result.getStringExtra("country")!!, result.getStringExtra("symbol")!!))
        // The picked country is appended at the end of the history.
        assertEquals("taiwan", prefs.getString("selected_flags_history", "")!!.split(",").last())
    }

    @Test
    fun customCurrenciesAreAddedEditedAndDeletedFromTheRowsToo() {
        val activity = Robolectric.buildActivity(ManageExchangeRatesActivity::class.java).setup().get()
        // Two additions give CUS1 and CUS2, numbered in order of creation.
        repeat(2) {
            activity.findViewById<View>(R.id.addRateButton).performClick()
            (materialDialog().findViewById(R.id.content) as EditText).setText("2.5")
            materialDialog().getActionButton(DialogAction.POSITIVE).performClick()
        }
        assertEquals("CUS1,CUS2", prefs.getString("customize_symbols", ""))
        assertEquals(2.5f, rates.getFloat("CUS2", 0f), 0f)
        val list = activity.findViewById<RecyclerView>(R.id.rateList)
        assertEquals(listOf("CUS1", "CUS2"), list.names(R.id.symbolText))

        // The rows hold CUS1 twice, so the delete below must remove every CUS1 row and keep
        // taiwan.
        prefs.edit().putString("row_json_array", JSONArray(listOf("CUS1", "taiwan", "CUS1").map {
            org.json.JSONObject().put("identity", it).put("symbol", it)
        }).toString()).commit()
        val adapter = list.adapter as app.rates.RateListAdapter
        // The edit listener opens a dialog whose input sets the custom rate.
        adapter.getEditListener()!!.invoke("CUS1")
        (materialDialog().customView!!.findViewById<EditText>(R.id.content)).setText("4")
        materialDialog().getActionButton(DialogAction.POSITIVE).performClick()
        assertEquals(4f, rates.getFloat("CUS1", 0f), 0f)

        // Deleting removes the symbol from the list, its rate and its rows.
        adapter.getDeleteListener()!!.invoke("CUS1")
        assertEquals("CUS2", prefs.getString("customize_symbols", ""))
        assertFalse(rates.contains("CUS1"))
        val rows = JSONArray(prefs.getString("row_json_array", ""))
        assertEquals(listOf("taiwan"), (0 until rows.length()).map { rows.getJSONObject(it).getString("identity") })
    }

    private fun customRate(first: String, second: String) = Robolectric.buildActivity(SetCustomizeRateActivity::class.java,
        Intent(app, SetCustomizeRateActivity::class.java).putExtra("country_identity_1", first).putExtra("country_identity_2", second)).setup().get()

    @Test
    fun aPairRateIsSavedWithItsInverseSwappedAndCleared() {
        val activity = customRate("united_states_of_america", "japan")
        val input = activity.findViewById<EditText>(R.id.eltRate)
        input.setText("160")
        assertEquals("1 USD = 160 JPY", activity.findViewById<TextView>(R.id.tvEquals).text.toString())
        activity.onOptionsItemSelected(RoboMenuItem(R.id.action_done))
        // The pair is saved under both key orders, with the inverse 1/160 under JPY-USD.
        assertEquals(listOf(160f, 1 / 160f), listOf(rates.getFloat("USD-JPY", 0f), rates.getFloat("JPY-USD", 0f)))
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)

        val again = customRate("united_states_of_america", "japan")
        again.findViewById<View>(R.id.ibtnSwap).performClick()
        again.findViewById<View>(R.id.ibtnClear).performClick()
        // After a swap and a clear, the text falls back to the rate derived from the table: 1 JPY
        // = 1/150 USD.
        assertEquals("1 JPY = " + (1 / 150f) + " USD", again.findViewById<TextView>(R.id.tvEquals).text.toString())
        again.onOptionsItemSelected(RoboMenuItem(R.id.action_done))
        // Confirming a cleared rate removes both pair keys.
        assertFalse(rates.contains("USD-JPY") || rates.contains("JPY-USD"))

        val missing = Robolectric.buildActivity(SetCustomizeRateActivity::class.java).setup().get()
        // Without the two country extras the screen finishes itself.
        assertTrue(missing.isFinishing)
    }

    /**
     * Returns noon of the day the given number of days ago, in epoch seconds, the form of the
     * history keys.
     */
    private fun dayStart(daysAgo: Int) = Calendar.getInstance().run {
        add(Calendar.DATE, -daysAgo)
        set(Calendar.HOUR_OF_DAY, 12)
        timeInMillis / 1000
    }

    @Test
    fun rateHistoryShowsRatiosChangeAndRange() {
        val history = org.json.JSONObject()
            .put("USD", org.json.JSONObject().put("${dayStart(3)}", 1).put("${dayStart(2)}", 1).put("${dayStart(1)}", 1))
            .put("JPY", org.json.JSONObject().put("${dayStart(3)}", 150).put("${dayStart(2)}", 120).put("${dayStart(1)}", 150))
        val file = File.createTempFile("history", ".json").apply { writeText(org.json.JSONObject().put("history", history).toString()) }
        // The old property value is kept so the finally block can restore it.
        val sample = System.getProperty("firebase.database")
        System.setProperty("firebase.database", file.path)
        try {
            val activity = Robolectric.buildActivity(RateHistoryActivity::class.java, Intent(app, RateHistoryActivity::class.java)
                .putExtra("base_identity", "united_states_of_america").putExtra("compared_identity", "japan")).setup().get()
            Io.settle()
            fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
            // Latest rate 150, range 120 to 150; the 25 % change matches (150 − 120) / 120, the
            // step from the day before.
            assertEquals(listOf("1 USD", "JPY", "¥ 150", "25 %", "Min: 120", "Max: 150"),
                listOf(text(R.id.baseName), text(R.id.comparedName), text(R.id.latestRate), text(R.id.rateChange), text(R.id.minRate), text(R.id.maxRate)))
            // One chart point per stored day: three.
            assertEquals(3, (activity.findViewById<com.github.mikephil.charting.charts.LineChart>(R.id.lineChart).data.dataSets[0].entries.size))

            activity.findViewById<View>(R.id.swapButton).performClick()
            // Swapping inverts the rate: 1/150 ≈ 0.006667, shown as 0.0067.
            assertEquals(listOf("1 JPY", "$ 0.0067"), listOf(text(R.id.baseName), text(R.id.latestRate)))

            // A swap while another range loads shows that range in the swapped order.
            val release = Io.hold()
            activity.findViewById<View>(R.id.rangeTwoWeeks).performClick()
            activity.findViewById<View>(R.id.swapButton).performClick()
            release()
            Io.settle()
            // This is the second swap, so the order is back to USD against JPY even though the
            // range load finished after it.
            assertEquals(listOf("1 USD", "¥ 150"), listOf(text(R.id.baseName), text(R.id.latestRate)))
        } finally {
            System.setProperty("firebase.database", sample)
        }
    }

    @Test
    fun calculatorSettingsWriteTheKeysTheCalculatorReads() {
        val activity = Robolectric.buildActivity(CalculatorSettingsActivity::class.java).setup().get()
        fun choose(row: Int, index: Int) {
            activity.findViewById<View>(row).performClick()
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            dialog.listView.performItemClick(null, index, 0)
            idle()
        }
        // Index 3 is four rows, index 0 gives the "#" format and index 2 gives "10"; both switches
        // start on and are turned off.
        choose(R.id.rowCountLayout, 3)
        choose(R.id.decimalPlacesLayout, 0)
        choose(R.id.currencyValueLayout, 2)
        activity.findViewById<View>(R.id.vibrateSwitch).performClick()
        activity.findViewById<View>(R.id.currencySignSwitch).performClick()
        assertEquals(listOf<Any>(4, "#", "10", false, false), listOf(prefs.getInt("rate_rows_num", 0), prefs.getString("decimal_places_format", "")!!,
            prefs.getString("currency_value", "")!!, prefs.getBoolean("vibrate", true), prefs.getBoolean("show_currency_sign", true)))
        assertEquals(app.getString(R.string.rows4), activity.findViewById<TextView>(R.id.rowCountText).text.toString())
    }

    @Test
    fun gdprChoiceIsStoredAndContinueOpensTheCalculator() {
        val activity = Robolectric.buildActivity(GDPRActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.disagreeText).performClick()
        // Disagreeing stores false for consent at once.
        assertFalse(prefs.getBoolean("GDPR_consent_value", true))
        assertEquals(app.getString(R.string.gdpr_disagree_text), activity.findViewById<TextView>(R.id.resultText).text.toString())
        activity.findViewById<View>(R.id.continueButton).performClick()
        // Continue records that a choice was made and opens the calculator.
        assertTrue(prefs.getBoolean("set_GDPR_consent_value", false))
        assertEquals(tiny.exchangerate.ui.calculator.CalculatorActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
