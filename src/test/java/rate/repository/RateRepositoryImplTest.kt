/*
 * Runs RateRepositoryImpl against a JSON file named by the firebase.database system property.
 * serve writes that file for each test, and restore puts the property back after each one. Each
 * test blocks on the repository's Observable on the io scheduler. It then checks what was emitted
 * and what was written to the "default" and "rates_table" preferences.
 */
package rate.repository

import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import rx.schedulers.Schedulers
import ui.SharedPreferenceStore
import java.io.File
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class RateRepositoryImplTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Read when the test instance is built, so restore can put back the value the run started
     * with.
     */
    private val sample = System.getProperty("firebase.database")
    private val defaultStore = SharedPreferenceStore(app, "default")
    private val rateStore = SharedPreferenceStore(app, "rates_table")

    @After
    fun restore() {
        System.setProperty("firebase.database", sample)
    }

    private fun serve(tree: JSONObject) {
        // A fresh temp file for each call, so trees from earlier tests are never read.
        val file = File.createTempFile("firebase", ".json").apply { writeText(tree.toString()) }
        System.setProperty("firebase.database", file.path)
    }

    /** Epoch seconds of the given hour, days back from today, in local time. */
    private fun at(daysAgo: Int, hour: Int): String = Calendar.getInstance().run {
        // The day moves first and the hour is set after, so at(1, 20) is 20:00 yesterday in local
        // time.
        add(Calendar.DATE, -daysAgo)
        set(Calendar.HOUR_OF_DAY, hour)
        set(Calendar.MINUTE, 0)
        (timeInMillis / 1000).toString()
    }

    private fun dayKey(daysAgo: Int): String = Calendar.getInstance().run {
        add(Calendar.DATE, -daysAgo)
        // Calendar months start at 0, hence the +1; the key has the form yyyyMMdd.
        String.format("%04d%02d%02d", get(Calendar.YEAR), get(Calendar.MONTH) + 1, get(Calendar.DAY_OF_MONTH))
    }

    @Test
    fun latestRatesAreStoredAndCopiedIntoTheRows() {
        serve(JSONObject("""{"rate":{"USD":1,"TWD":30.5,"JPY":150,"KRW":1300,"lastUpdatedAt":123}}"""))
        // A selected row is stored before loading, so the test can see its rate of 1 replaced.
        defaultStore.putString("selected_row_json", """{"identity":"taiwan","symbol":"TWD","rate":1}""")

        val rates = RateRepositoryImpl(app).loadLatestRates().subscribeOn(Schedulers.io()).toBlocking().single()

        // lastUpdatedAt does not become a rate: four currencies come back, not five.
        assertEquals(listOf("JPY", "KRW", "TWD", "USD"), rates.map { it.currency }.sorted())
        assertEquals(30.5f, rateStore.getFloat("TWD"), 0f)
        // The selected TWD row now carries 30.5 instead of 1.
        assertEquals(30.5, JSONObject(defaultStore.getString("selected_row_json")).getDouble("rate"), 0.0)
        val rows = JSONArray(defaultStore.getString("row_json_array"))
        // The stored rows get the TWD, JPY and KRW rates, in that order.
        assertEquals(listOf(30.5, 150.0, 1300.0), (0 until rows.length()).map { rows.getJSONObject(it).getDouble("rate") })
    }

    @Test
    fun anAbsentNodeIsAnError() {
        serve(JSONObject("""{"history":{}}"""))
        // materialize turns the error into a notification, so first() returns it instead of
        // throwing.
        val error = RateRepositoryImpl(app).loadLatestRates().subscribeOn(Schedulers.io()).materialize().toBlocking().first()
        assertEquals("rates are not exist", error.throwable.message)
    }

    @Test
    fun historyKeepsOneValuePerLocalDayWithinTheRange() {
        serve(JSONObject().put("history", JSONObject()
            .put("USD", JSONObject().put(at(9, 12), 1).put(at(2, 9), 1).put(at(1, 8), 1).put(at(1, 20), 1))
            .put("JPY", JSONObject().put(at(9, 12), 99).put(at(2, 9), 140).put(at(1, 8), 150).put(at(1, 20), 152))))

        // This is a 7-day range, so the points 9 days back are dropped.
        val (base, compared) = RateRepositoryImpl(app).loadComparison("USD", "JPY", 7)
            .subscribeOn(Schedulers.io()).toBlocking().single()

        // The two points from yesterday, at 08:00 and 20:00, collapse into one day; the value kept
        // is 152, the later one.
        assertEquals(listOf(dayKey(2), dayKey(1)), compared.map { it.date })
        assertEquals(listOf(140.0, 152.0), compared.map { it.rate })
        // The base series is cut to the same two days.
        assertEquals(2, base.size)
    }
}
