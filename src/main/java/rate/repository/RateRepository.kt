/*
 * Contract for loading current currency rates and a pair of per-day rate histories, each as an
 * Observable.
 */
package rate.repository

import model.Rate
import model.RateHistory
import rx.Observable

interface RateRepository {

    fun loadLatestRates(): Observable<List<Rate>>

    fun loadComparison(
        baseSymbol: String,
        comparedSymbol: String,
        days: Int,
    ): Observable<Pair<List<RateHistory>, List<RateHistory>>>
}
