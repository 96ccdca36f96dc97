/*
 * Robolectric tests of the calculator home-screen widget. The constructor seeds two preference
 * files before each test: a selected USD row with rate 1, two stored rows (TWD at 30 and JPY at
 * 150), and a TWD entry in the rates table. Each test places widgets through the shadow
 * AppWidgetManager, clicks views in their rendered layouts and reads texts back. After every click
 * the main looper is drained so the widget has redrawn before anything is asserted. Derived
 * amounts therefore scale from those seeded rates.
 */
package tiny.exchangerate

import android.appwidget.AppWidgetManager
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CalculatorWidgetProviderTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Shadow of the real manager; it creates widgets and returns the view last drawn for each
     * widget id.
     */
    private val widgets = shadowOf(AppWidgetManager.getInstance(app))

    /**
     * Returns the new widget id, which the text, click and view lookups take as their first
     * argument.
     */
    private fun place() = widgets.createWidget(CalculatorWidgetProvider::class.java, R.layout.widget_calculator)

    /**
     * Reads from the view drawn most recently, so a lookup made after a click sees the redrawn
     * widget.
     */
    private fun text(widget: Int, id: Int) = widgets.getViewFor(widget).findViewById<TextView>(id).text.toString()

    private fun click(widget: Int, id: Int) {
        widgets.getViewFor(widget).findViewById<View>(id).performClick()
        // Runs the work the click posted to the main thread, so the widget's redraw has happened
        // before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle()
    }

    init {
        // JUnit builds a new instance for every test, so this seeding runs before each one;
        // commit() writes synchronously, so the provider sees the values at placement.
        app.getSharedPreferences("rates_table", Context.MODE_PRIVATE).edit().putFloat("TWD", 30f).commit()
        app.getSharedPreferences("default", Context.MODE_PRIVATE).edit()
            .putString("selected_row_json", """{"identity":"united_states_of_america","symbol":"USD","rate":1}""")
            .putString("row_json_array", """[{"identity":"taiwan","symbol":"TWD","rate":30},{"identity":"japan","symbol":"JPY","rate":150}]""")
            .commit()
    }

    @Test
    fun aPlacedWidgetShowsTheStoredRowsAndTheEnableOverlay() {
        val widget = place()
        // The selected row comes first, then the stored rows in array order.
        assertEquals(listOf("USD", "TWD", "JPY"), listOf(R.id.selectedSymbol, R.id.symbol0, R.id.symbol1).map { text(widget, it) })
        assertEquals("NT$", text(widget, R.id.sign0))
        // Only two rows are stored, so the third row slot stays hidden.
        assertEquals(View.GONE, widgets.getViewFor(widget).findViewById<View>(R.id.row2).visibility)
        assertEquals(View.VISIBLE, widgets.getViewFor(widget).findViewById<View>(R.id.enableContainer).visibility)
    }

    @Test
    fun keysOfEachWidgetEvaluateTheExpressionForThatWidget() {
        val first = place()
        val second = place()
        click(first, R.id.two)
        click(first, R.id.times)
        click(first, R.id.three)
        assertEquals("2×3", text(first, R.id.selectedCalculatingText))
        // The expression 2×3 is 6 in the selected USD row; 6 × 30 gives 180.00 for TWD and 6 × 150
        // gives 900.00 for JPY.
        assertEquals(listOf("180.00", "900.00"), listOf(text(first, R.id.calculatingText0), text(first, R.id.calculatingText1)))
        // The second widget's display is untouched, so key presses are tied to the widget that
        // received them.
        assertEquals("", text(second, R.id.selectedCalculatingText))
        // The typed expression is also kept under this preference key.
        assertEquals("2×3", app.getSharedPreferences("default", Context.MODE_PRIVATE).getString("temp_widget_calculating_value", ""))
        assertEquals("USD", text(first, R.id.selectedSymbol))
    }

    @Test
    fun updateFetchesRatesAndEnableOpensThePurchase() {
        // Installed before placing the widget, and settled after the update click, so the rate
        // fetch the click starts has completed before the checks.
        testing.Io.install()
        val widget = place()
        click(widget, R.id.update)
        testing.Io.settle()
        val time = app.getSharedPreferences("default", Context.MODE_PRIVATE).getString("last_update_rate_time", "")!!
        assertEquals(app.getString(R.string.last_update_rate_time, time), text(widget, R.id.updatedTime))
        // The seeded TWD rate of 30 has been replaced, which shows that the fetched table was
        // written to the rates file.
        assertEquals(32.1f, app.getSharedPreferences("rates_table", Context.MODE_PRIVATE).getFloat("TWD", 0f), 0f)

        click(widget, R.id.enable)
        val started = shadowOf(app).nextStartedActivity
        assertEquals("enable_widget", started.action)
        assertEquals(tiny.exchangerate.ui.calculator.CalculatorActivity::class.java.name, started.component!!.className)
        // Removes the scheduler hooks that Io.install set, so later tests run on their normal
        // schedulers.
        rx.plugins.RxJavaHooks.reset()
    }

    @Test
    fun aRowTapSwapsItWithTheSelectedRow() {
        val widget = place()
        // Row 1 holds JPY; tapping it moves JPY into the selected slot, and USD takes JPY's place
        // at the end of the list.
        click(widget, R.id.row1)
        assertEquals(listOf("JPY", "TWD", "USD"), listOf(R.id.selectedSymbol, R.id.symbol0, R.id.symbol1).map { text(widget, it) })
    }
}
