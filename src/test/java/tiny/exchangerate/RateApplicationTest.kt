/*
 * Checks that every component receiving injected preference stores gets the file its field name
 * says. The check writes a different float under the same key "k" to the default, rates_table and
 * ad files, then reads it back through each component's stores. A second test takes the last
 * Timber tree planted by the application and checks which log levels reach the crash-reporting
 * tag, and how they are split.
 */
package tiny.exchangerate

import android.content.Context
import app.currency.CurrencyConverter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import rate.repository.RateRepositoryImpl
import timber.log.Timber
import tiny.exchangerate.ui.accounting.RecordActivity

@RunWith(RobolectricTestRunner::class)
class RateApplicationTest {
    private val app = RuntimeEnvironment.getApplication() as RateApplication

    private fun put(file: String, key: String, value: Float) =
        app.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putFloat(key, value).commit()

    @Test
    fun eachInjectedStoreIsTheFileItsNameSays() {
        // Distinct values 1, 2 and 3 make any mix-up of files show up as a wrong number.
        put("default", "k", 1f)
        put("rates_table", "k", 2f)
        put("ad", "k", 3f)

        val converter = CurrencyConverter()
        val repository = RateRepositoryImpl(app)
        val widget = CalculatorWidgetProvider()
        val record = Robolectric.buildActivity(RecordActivity::class.java).get()

        // Each pair must read 1 then 2: the default file first, then the rates file.
        assertEquals(listOf(1f, 2f), listOf(converter.defaultStorage.getFloat("k"), converter.rateStorage.getFloat("k")))
        assertEquals(listOf(1f, 2f), listOf(repository.defaultStorage.getFloat("k"), repository.ratePrefsManager.getFloat("k")))
        assertEquals(listOf(1f, 2f, 3f), listOf(widget.defaultStorage, widget.rateStorage, widget.adStorage).map { it.getFloat("k") })
        assertEquals(listOf(1f, 2f), listOf(record.defaultStorage.getFloat("k"), record.rateStorage.getFloat("k")))
        assertEquals(listOf(1f, 2f), listOf(app.defaultStorage.getFloat("k"), app.rateStorage.getFloat("k")))
    }

    @Test
    fun crashReportingTreeRecordsInfoAndAboveAndMessageAndThrowableApart() {
        // The last tree in the forest is taken to be the crash-reporting one that the application
        // planted.
        val tree = Timber.forest().last()
        ShadowLog.clear()
        tree.v("verbose")
        tree.d("debug")
        // Verbose and debug messages add nothing under the tag.
        assertEquals(0, ShadowLog.getLogsForTag("FirebaseCrashlytics").size)
        // Info is the lowest level that is recorded.
        tree.i("information")
        assertEquals(1, ShadowLog.getLogsForTag("FirebaseCrashlytics").size)
        tree.e(IllegalStateException("broken"), "while saving")
        val recorded = ShadowLog.getLogsForTag("FirebaseCrashlytics").map { it.throwable.message }
        // The error adds two entries, so the count goes from 1 to 3; the entry at index 1 carries
        // the throwable, whose message is "broken".
        assertEquals(3, recorded.size)
        assertEquals("broken", recorded[1])
    }
}
