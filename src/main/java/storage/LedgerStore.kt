package storage

/** What the ledger widget reads. */
class LedgerStore(private val dao: LedgerDao) {
    fun travels() = dao.travels()

    fun records(travelId: String) = dao.records(travelId)
}
