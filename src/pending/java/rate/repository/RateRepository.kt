package rate.repository

import model.Rate
import model.RateHistory
import xh.e_2

interface RateRepository {

    fun loadLatestRates(): e_2<List<Rate>>

    /**
     * The pair holds the base symbol's history first and the compared symbol's history second.
     */
    fun loadComparison(
        baseSymbol: String,
        comparedSymbol: String,
        days: Int,
    ): e_2<Pair<List<RateHistory>, List<RateHistory>>>
}
