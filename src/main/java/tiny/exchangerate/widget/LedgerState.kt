package tiny.exchangerate.widget

import tiny.exchangerate.ledger.Record
import tiny.exchangerate.ledger.Travel
import java.math.BigDecimal

/** The budget line under today's amount. */
sealed class LedgerFooter(val amount: BigDecimal) {
    class Remaining(amount: BigDecimal) : LedgerFooter(amount)
    class Overspent(amount: BigDecimal) : LedgerFooter(amount)

    /** No budget: what the travel has cost so far. */
    class Total(amount: BigDecimal) : LedgerFooter(amount)
}

/** What the ledger widget shows: nothing to show, or the current travel. */
sealed class LedgerState {
    object Empty : LedgerState()

    /** travelId is the id the old screens know the travel by. */
    data class Active(
        val travelId: Int,
        val name: String,
        val flagCode: String,
        val currency: String,
        val todayAmount: BigDecimal,
        val footer: LedgerFooter,
    ) : LedgerState()
}

object LedgerStateFactory {
    /**
     * Today's amount is the sum of the records spent today; the footer weighs all the records
     * against the budget, or gives their total when the travel has none.
     */
    fun create(travel: Travel?, records: List<Record>, today: String): LedgerState {
        if (travel == null) return LedgerState.Empty
        val todayAmount = records.filter { it.spentOn == today }.sumOf { it.amount.toBigDecimal() }
        val total = records.sumOf { it.amount.toBigDecimal() }
        val budget = travel.budget?.toBigDecimalOrNull()
        val footer = when {
            budget == null -> LedgerFooter.Total(total)
            total <= budget -> LedgerFooter.Remaining(budget - total)
            else -> LedgerFooter.Overspent(total - budget)
        }
        return LedgerState.Active(travel.legacyId ?: 0, travel.name, travel.flag, travel.foreignCurrency, todayAmount, footer)
    }
}
