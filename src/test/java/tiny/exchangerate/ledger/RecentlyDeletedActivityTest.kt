/*
 * Tests the recently deleted screen with rows seeded through LedgerRows, each carrying a deletion
 * time offset from a single now. open() builds the activity and polls until loading has ended,
 * shown by either a Restore button or the empty message. The tests then check the section order,
 * the per-row texts with days left, and that a restore reloads the list and shows a toast for
 * success or failure.
 */
package tiny.exchangerate.ledger

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import testing.LedgerRows
import testing.LedgerRows.DAY
import testing.Screen
import tiny.exchangerate.ui.accounting.deleted.RecentlyDeletedActivity

/** Drawn with real graphics: the rows show flag images. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RecentlyDeletedActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Taken once, so every offset in a test shares the same base time.
     */
    private val now = System.currentTimeMillis()

    @Before
    fun frames() = Screen.reviveFrames()

    /**
     * Restore appears only when there are rows, and the message only when there are none; either
     * one means the load has finished.
     */
    private fun open() = Robolectric.buildActivity(RecentlyDeletedActivity::class.java).setup().get().also { activity ->
        Screen.waitFor { "Restore" in Screen.texts(activity) || "Nothing has been deleted." in Screen.texts(activity) }
    }

    @Test
    fun softDeletedRowsOfEachKindShowInTheirSectionWithTheDaysLeft() {
        // The days left fit a thirty-day window in which part of a day counts as a whole day.
        // Seoul, deleted 3 days ago, has 27 left; the old card, at 10 days, has 20; Souvenirs, at
        // 29.5 days, has 1; Sushi, at 1 day, has 29; r1, at 2 days, has 28.
        LedgerRows.insert(
            app,
            LedgerRows.travel("t1", "Tokyo", "JPY", null, null),
            LedgerRows.travel("t2", "Seoul", "KRW", null, now - 3 * DAY),
            LedgerRows.account("a1", "Cash", null),
            LedgerRows.account("a2", "Old card", now - 10 * DAY),
            LedgerRows.tag("g1", "Food", null),
            LedgerRows.tag("g2", "Souvenirs", now - 29 * DAY - DAY / 2),
            LedgerRows.description("d1", "g1", "Sushi", now - DAY),
            LedgerRows.record("r1", "t1", "980", "JPY", "2026-01-02", now - 2 * DAY),
            LedgerRows.record("r2", "t2", "15000", "KRW", "2026-01-01", now - 3 * DAY),
            LedgerRows.record("r3", "t1", "500", "JPY", "2026-01-02", null),
        )
        val texts = Screen.texts(open())
        val sections = listOf("TRAVELS", "EXPENSES", "TAGS", "ACCOUNTS", "DESCRIPTIONS")
        // Section headers appear in this order.
        assertEquals(sections, texts.filter { it in sections })
        // A travel counts all its records; a record shows its travel; a description its tag.
        val expected = listOf(
            "Seoul", "1 expense · 27 days left",
            "Food ₩15000", "Seoul · 27 days left", "Food ¥980", "Tokyo · 28 days left",
            "Souvenirs", "1 day left", "Old card", "20 days left", "Sushi", "Food · 29 days left",
        )
        // Filtering keeps the expected texts in screen order, so the order of the rows is checked
        // as well.
        assertEquals(expected, texts.filter { it in expected })
    }

    @Test
    fun restoringARecordBringsBackItsDeletedTravelAndTheListReloads() {
        // The record and the travel it belongs to are both deleted.
        LedgerRows.insert(
            app,
            LedgerRows.travel("t2", "Seoul", "KRW", null, now - 3 * DAY),
            LedgerRows.record("r2", "t2", "15000", "KRW", "2026-01-01", now - 3 * DAY),
        )
        val activity = open()
        // The second Restore is the record's; the first is the travel's.
        Screen.click(activity, "Restore", index = 1)
        Screen.waitFor { "Nothing has been deleted." in Screen.texts(activity) }
        assertEquals("₩15000 restored", ShadowToast.getTextOfLatestToast())
        // Both deletion times are cleared, so restoring the record also restored its travel.
        assertNull(LedgerRows.deletedAt("record", "r2"))
        assertNull(LedgerRows.deletedAt("travel", "t2"))
    }

    @Test
    fun aRowRestoredElsewhereMeanwhileReportsAFailedRestore() {
        LedgerRows.insert(app, LedgerRows.tag("g2", "Souvenirs", now - DAY))
        val activity = open()
        // Clears the deletion time after the screen has loaded, so the row on screen is already
        // restored when its button is pressed.
        LedgerRows.insert(app, "UPDATE tag SET deleted_at = NULL" to emptyArray())
        Screen.click(activity, "Restore")
        Screen.waitFor { "Nothing has been deleted." in Screen.texts(activity) }
        assertEquals("Could not restore", ShadowToast.getTextOfLatestToast())
    }
}
