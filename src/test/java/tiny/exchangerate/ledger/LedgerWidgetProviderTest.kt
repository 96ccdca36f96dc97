/*
 * Tests the ledger home-screen widget from four sides. The broadcast draw path is tested with rows
 * seeded through LedgerRows. LedgerStateFactory is tested as a pure function that turns a travel,
 * its records and today's date into today's spending and a budget footer. FooterFit's one-line
 * check and the time of the next midnight refresh are tested too. Widget tests bind id 1 to the
 * provider, send an update broadcast and poll until the ledger has drawn its own view.
 */
package tiny.exchangerate.ledger

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testing.LedgerRows
import testing.Screen
import tiny.exchangerate.R
import tiny.exchangerate.ui.accounting.RecordActivity
import tiny.exchangerate.widget.LedgerFooter
import tiny.exchangerate.widget.LedgerState
import tiny.exchangerate.widget.LedgerStateFactory
import tiny.exchangerate.widget.LedgerWidgetProvider
import widgetui.FooterFit
import java.math.BigDecimal
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class LedgerWidgetProviderTest {
    private val app = RuntimeEnvironment.getApplication()
    private val manager = AppWidgetManager.getInstance(app)

    /** Places a ledger widget and lets it draw, as after Android's first update. */
    private fun place(): View {
        // Binding id 1 to the provider lets the shadow manager keep the views the provider pushes
        // for it.
        shadowOf(manager).bindAppWidgetId(1, ComponentName(app, LedgerWidgetProvider::class.java))
        app.sendBroadcast(
            Intent(app, LedgerWidgetProvider::class.java).setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(1))
        )
        // Robolectric also hands this explicit broadcast to the calculator widget's receiver, whose
        // view lands first; the ledger's own, drawn on its worker thread, replaces it.
        Screen.waitFor { shadowOf(manager).getViewFor(1)?.findViewById<TextView>(R.id.ledgerName)?.text?.isNotEmpty() == true }
        return shadowOf(manager).getViewFor(1)
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun showsTodaysSpendingOfTheOldScreensCurrentTravelAndWhatIsLeftOfItsBudget() {
        val today = accounting.LedgerDates.today()
        // Budget 50000: today's r1 of 1200 and the older r2 of 30000 both count against it, giving
        // 18,800 left. Only r1 counts as today's amount. r3 carries a set last argument, which is
        // the deletion time in the deleted-rows tests, and it counts in neither figure.
        LedgerRows.insert(
            app,
            LedgerRows.travel("t1", "Tokyo", "JPY", "50000", null),
            LedgerRows.legacyTravel(7, "t1"),
            LedgerRows.record("r1", "t1", "1200", "JPY", today, null),
            LedgerRows.record("r2", "t1", "30000", "JPY", "2020-01-01", null),
            LedgerRows.record("r3", "t1", "999", "JPY", today, 1L),
        )
        // The current travel is stored under the numeric legacy id 7, which the legacyTravel row
        // links to travel t1.
        app.getSharedPreferences("default", 0).edit().putInt("pref_accounting_current_travel", 7).commit()
        val widget = place()
        assertEquals("Tokyo", widget.text(R.id.ledgerName))
        assertEquals("¥", widget.text(R.id.ledgerSign))
        assertEquals("1,200", widget.text(R.id.ledgerAmount))
        assertEquals("Left", widget.text(R.id.ledgerFooterLabel))
        assertEquals("¥18,800", widget.text(R.id.ledgerFooterAmountBelow))
        // Add expense opens the old record screen on the travel id the old screens know.
        widget.findViewById<View>(R.id.ledgerAdd).performClick()
        val started = shadowOf(app).nextStartedActivity
        assertEquals(RecordActivity::class.java.name, started.component!!.className)
        // The started screen gets the numeric legacy id, not the text id t1.
        assertEquals(7, started.getIntExtra("travel_id", 0))
    }

    @Test
    fun withoutACurrentTravelShowsTheEmptyLedger() {
        // A travel exists but no current travel is set, so the widget shows the empty state.
        LedgerRows.insert(app, LedgerRows.travel("t1", "Tokyo", "JPY", null, null))
        val widget = place()
        assertEquals("Ledger", widget.text(R.id.ledgerName))
        assertEquals(View.GONE, widget.findViewById<View>(R.id.ledgerAmountRow).visibility)
        assertEquals(View.VISIBLE, widget.findViewById<View>(R.id.ledgerEmpty).visibility)
        assertEquals("New travel", widget.text(R.id.ledgerAddText))
    }

    @Test
    fun theFooterWeighsAllRecordsAgainstTheBudgetAndTodayCountsOnlyToday() {
        // Builds a record whose id and amount both come from the given amount, on the given day.
        fun record(amount: String, day: String) = Record("r$amount", "t", "a", "g", null, amount, "JPY", day, null)
        fun state(budget: String?) = LedgerStateFactory.create(
            Travel("t", "Tokyo", "JPY", budget, null, 3),
            listOf(record("100.5", "2026-12-16"), record("200", "2026-12-15")),
            "2026-12-16",
        ) as LedgerState.Active
        // Only the 100.5 spent on 2026-12-16 counts as today.
        assertEquals(BigDecimal("100.5"), state(null).todayAmount)
        val total = state(null).footer
        // With no budget the footer is a Total of all records: 100.5 + 200 = 300.5.
        assertTrue(total is LedgerFooter.Total && total.amount == BigDecimal("300.5"))
        val left = state("300.5").footer
        // A budget equal to the total leaves Remaining zero; signum is used because BigDecimal
        // equality also compares scale.
        assertTrue(left is LedgerFooter.Remaining && left.amount.signum() == 0)
        val over = state("250").footer
        // Budget 250 against a total of 300.5 is Overspent by 50.5.
        assertTrue(over is LedgerFooter.Overspent && over.amount == BigDecimal("50.5"))
        // With no travel the state is Empty, whatever the records.
        assertEquals(LedgerState.Empty, LedgerStateFactory.create(null, emptyList(), "2026-12-16"))
    }

    @Test
    fun theFooterAmountStaysBesideItsLabelOnlyWhenBothAndTheGapFit() {
        // 100 + 50 + 8 = 158, so a width of 158 fits and 157 does not.
        assertTrue(FooterFit.fitsOnOneLine(100f, 50f, 158f, 8f))
        assertFalse(FooterFit.fitsOnOneLine(100f, 50f, 157f, 8f))
    }

    @Test
    fun theMidnightRefreshIsBookedHalfAMinuteIntoTheNextDay() {
        // 23:59:50 on the last day of 2026 rolls over the year end to 00:00:30 on 1 January 2027.
        val now = Calendar.getInstance().apply { set(2026, Calendar.DECEMBER, 31, 23, 59, 50) }
        val next = Calendar.getInstance().apply { timeInMillis = LedgerWidgetProvider.nextMidnight(now.timeInMillis) }
        assertEquals(listOf(2027, Calendar.JANUARY, 1, 0, 0, 30), listOf(
            next.get(Calendar.YEAR), next.get(Calendar.MONTH), next.get(Calendar.DAY_OF_MONTH),
            next.get(Calendar.HOUR_OF_DAY), next.get(Calendar.MINUTE), next.get(Calendar.SECOND),
        ))
    }
}
