/*
 * Reads current rates and rate histories from a Firebase Realtime Database and exposes each read
 * as an RxJava Observable that emits once and completes, or emits an error. Latest rates come from
 * the "rate" node. They are written as floats into one preference store and then copied into the
 * cached selected-row and row-list JSON kept in a second store. A comparison queries the "history"
 * node for the base symbol, then for the compared symbol, over the same time window, and emits
 * both day-grouped lists together. Each database read uses a single-value listener, so it delivers
 * at most one result.
 */
package rate.repository

import android.content.Context
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import currency.CurrencyNames
import logging.ErrorLogger
import model.Rate
import model.RateHistory
import org.json.JSONArray
import org.json.JSONObject
import ui.PreferenceStore
import tiny.exchangerate.RateApplication
import rx.Observable
import rx.Observer
import java.util.Calendar
import javax.inject.Inject

class RateRepositoryImpl(context: Context) : RateRepository {

    private val database: FirebaseDatabase = FirebaseDatabase.getInstance()
    private val rateReference: DatabaseReference = database.getReference("rate")
    private val historyReference: DatabaseReference = database.getReference("history")

    @Inject
    lateinit var ratePrefsManager: PreferenceStore
    @Inject
    lateinit var defaultStorage: PreferenceStore

    private val context: Context = context
    init {
        // Fills both lateinit preference stores from the application component; it runs in the
        // constructor so the stores are set before any load can write to them.
        RateApplication.appComponent.inject(this)
    }

    /**
     * Nothing is fetched until subscription, and each subscriber triggers its own database read.
     */
    override fun loadLatestRates(): Observable<List<Rate>> {
        return Observable.create { emitter ->
            fetchLatestRates(emitter)
        }
    }

    override fun loadComparison(
        baseSymbol: String,
        comparedSymbol: String,
        days: Int,
    ): Observable<Pair<List<RateHistory>, List<RateHistory>>> {
        // Each subscription runs two history queries, one after the other.
        return Observable.create { emitter ->
            emitComparison(days, baseSymbol, comparedSymbol, emitter)
        }
    }

    private fun fetchLatestRates(emitter: Observer<in List<Rate>>) {
        rateReference.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // A missing or empty "rate" node is reported as an error rather than as an empty
                // list.
                if (!dataSnapshot.exists() || dataSnapshot.childrenCount <= 0L) {
                    emitter.onError(Exception("rates are not exist"))
                    return
                }

                // The "lastUpdatedAt" child is metadata, not a currency rate.
                val currencyRates = dataSnapshot.children
                    .filterNot { child -> child.key == "lastUpdatedAt" }
                    .map { child ->
                        Rate(
                            currency = child.key!!,
                            rate = child.value.toString().toDouble(),
                        )
                    }

                // Rates are stored and the cached JSON is refreshed before emission, so a
                // subscriber that reads the stores in onNext sees the new values.
                storeRates(currencyRates)
                emitter.onNext(currencyRates)
                emitter.onCompleted()
            }

            override fun onCancelled(databaseError: DatabaseError) {
                // A cancelled read reaches subscribers as the Observable's error.
                emitter.onError(databaseError.toException())
            }
        })
    }

    /**
     * Each currency code becomes a key in ratePrefsManager, and the Double rate is narrowed to
     * Float.
     */
    private fun storeRates(rates: List<Rate>) {
        rates.forEach { currencyRate ->
            ratePrefsManager.putFloat(currencyRate.currency, currencyRate.rate.toFloat())
        }
        refreshStoredRates()
    }

    // Copies the freshly stored rates into the cached selected row and row list JSON.
    private fun refreshStoredRates() {
        // Falls back to the preset default currency JSON when nothing is cached; the object must
        // contain an "identity" string.
        val selectedJson = JSONObject(
            defaultStorage.getString(
                "selected_row_json",
                PreferenceStore.presets.defaultCurrencyJson,
            ),
        )
        // The row's identity is mapped to a currency code to look up its stored rate; a code with
        // no stored rate gets 1.0.
        val selectedName = CurrencyNames.getCurrencyCode(context, selectedJson.getString("identity"))
        selectedJson.put(
            "rate",
            ratePrefsManager.getFloat(selectedName, 1.0f),
        )
        defaultStorage.putString("selected_row_json", selectedJson.toString())

        val jsonArray = JSONArray(
            defaultStorage.getString(
                "row_json_array",
                PreferenceStore.presets.countryListJson,
            ),
        )
        // Rows are updated in place and put back at the same index, so the array keeps its order
        // and length.
        for (index in 0 until jsonArray.length()) {
            val currencyRow = jsonArray.getJSONObject(index)
            val displayName = CurrencyNames.getCurrencyCode(context, currencyRow.getString("identity"))
            currencyRow.put(
                "rate",
                ratePrefsManager.getFloat(displayName, 1.0f),
            )
            jsonArray.put(index, currencyRow)
        }
        defaultStorage.putString("row_json_array", jsonArray.toString())
    }

    private fun emitComparison(
        days: Int,
        baseSymbol: String,
        comparedSymbol: String,
        emitter: Observer<in Pair<List<RateHistory>, List<RateHistory>>>,
    ) {
        // These lists are filled in two asynchronous callbacks and emitted as a pair only after
        // both queries succeed.
        val baseSymbolRateList = mutableListOf<RateHistory>()
        val comparedSymbolRateList = mutableListOf<RateHistory>()

        // Example: days = 7 gives a window from the start of the day six days ago until now, which
        // is seven calendar days including today.
        val start = daysAgoTimestamp(days)
        val end = nowTimestamp()

        ErrorLogger.log(days.toString())
        ErrorLogger.log(start)
        ErrorLogger.log(end)

        // The compared query starts only after the base query emits, so an error or empty history
        // for the base symbol means the compared symbol is never queried.
        queryHistory(baseSymbol, start, end)
            .flatMap { baseRates ->
                baseSymbolRateList.addAll(baseRates)
                queryHistory(comparedSymbol, start, end)
            }
            .subscribe(
                { comparedRates ->
                    comparedSymbolRateList.addAll(comparedRates)
                    emitter.onNext(
                        baseSymbolRateList to comparedSymbolRateList,
                    )
                    emitter.onCompleted()
                },
                { throwable ->
                    emitError(emitter, throwable)
                },
            )
    }

    /**
     * Wraps one history read in an Observable so the comparison can chain it with flatMap.
     */
    private fun queryHistory(
        symbol: String,
        start: String,
        end: String,
    ): Observable<List<RateHistory>> {
        return Observable.create { emitter ->
            queryRateHistory(symbol, start, end, emitter)
        }
    }

    private fun queryRateHistory(
        symbol: String,
        start: String,
        end: String,
        emitter: Observer<in List<RateHistory>>,
    ) {
        // Limits the symbol's history to keys from start to end inclusive, ordered by key, with
        // the bounds given as epoch-second strings.
        historyReference
            .child(symbol)
            .orderByKey()
            .startAt(start)
            .endAt(end)
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onCancelled(databaseError: DatabaseError) {
                    emitter.onError(databaseError.toException())
                }

                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    // A symbol with no entries in the window produces an error, which fails the
                    // whole comparison.
                    if (!dataSnapshot.exists() || dataSnapshot.childrenCount <= 0L) {
                        emitter.onError(Exception("rates are not exist"))
                        return
                    }

                    // Keys are epoch seconds; entries of the same day collapse into one, the latest rate winning.
                    val dateRates = mutableListOf<RateHistory>()
                    // Keys are converted from seconds to milliseconds for Calendar, and every
                    // value must parse as a Double.
                    dataSnapshot.children
                        .map { child ->
                            child.key!!.toLong() * 1000L to child.value.toString().toDouble()
                        }
                        .sortedWith(PairKeyComparator())
                        .forEach { (timestamp, rate) ->
                            val dateKey = toDateKey(timestamp)
                            // Sorting by time first means a later entry on the same day overwrites
                            // an earlier one; for example, 1.10 at 09:00 and 1.12 at 18:00 on one
                            // day leave a single entry of 1.12.
                            val existingDateRate = dateRates.firstOrNull { it.date == dateKey }
                            if (existingDateRate != null) {
                                existingDateRate.setRate(rate)
                            } else {
                                dateRates.add(RateHistory(dateKey, rate))
                            }
                        }

                    // Days appear in ascending order because they are added in timestamp order.
                    emitter.onNext(dateRates)
                    emitter.onCompleted()
                }
            })
    }

    /**
     * Generic helper that lets the comparison's error lambda forward any Throwable to an Observer
     * of any element type.
     */
    private fun <T> emitError(emitter: Observer<in T>, throwable: Throwable) {
        emitter.onError(throwable)
    }

    private class PairKeyComparator : Comparator<kotlin.Pair<Long, Double>> {
        override fun compare(
            lhs: kotlin.Pair<Long, Double>,
            rhs: kotlin.Pair<Long, Double>,
        ): Int {
            // Compares only the timestamps; equal timestamps return 0, and sortedWith keeps those
            // pairs in their original order.
            return compareValues(lhs.first, rhs.first)
        }
    }

    // Start of the day (days - 1) days ago, in epoch seconds.
    private fun daysAgoTimestamp(days: Int): String {
        // Uses the default time zone, so the day boundary is local midnight.
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.DATE, -days + 1)
        calendar.set(Calendar.HOUR_OF_DAY, calendar.getMinimum(Calendar.HOUR_OF_DAY))
        calendar.set(Calendar.MINUTE, calendar.getMinimum(Calendar.MINUTE))
        calendar.set(Calendar.SECOND, calendar.getMinimum(Calendar.SECOND))
        // Milliseconds are not reset, but dividing by 1000 drops them.
        return (calendar.timeInMillis / 1000).toString()
    }

    /**
     * The current time in epoch seconds serves as the inclusive upper bound of the history query.
     */
    private fun nowTimestamp(): String {
        val calendar = Calendar.getInstance()
        return (calendar.timeInMillis / 1000).toString()
    }

    // Formats the time as a yyyyMMdd key.
    private fun toDateKey(timeInMillis: Long): String {
        // Uses the same default time zone as daysAgoTimestamp, so entries are grouped by local
        // day.
        return Calendar.getInstance().apply {
            this.timeInMillis = timeInMillis
        }.let { calendar ->
            buildString {
                append(calendar.get(Calendar.YEAR).toString())
                // Calendar months start at 0, so month index 2 becomes "03".
                append((calendar.get(Calendar.MONTH) + 1).toString().padStart(2, '0'))
                append(calendar.get(Calendar.DAY_OF_MONTH).toString().padStart(2, '0'))
            }
        }
    }
}
