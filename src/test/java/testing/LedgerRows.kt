/*
 * Fills the app's ledger database for tests and for the start command. insert first lets the app
 * open its database, then runs raw SQL on the same file through a second connection. The other
 * builders each return one INSERT with its bound arguments, fixing the columns that tests do not
 * vary. deletedAt reads a single value back through the app's DAO.
 */
package testing

import android.content.Context
import tiny.exchangerate.RateApplication
import tiny.exchangerate.ledger.LedgerDatabase
import kotlin.concurrent.thread

/** Writes ledger rows the way the start command does: the app makes the tables, SQL fills them. */
object LedgerRows {
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000.
     */
    const val DAY = 86_400_000L

    fun insert(context: Context, vararg statements: Pair<String, Array<Any?>>) {
        // An empty transaction, run on its own thread and joined before going on, has the app open
        // its database file before raw SQL touches it.
        thread { RateApplication.get().database.transaction { _ -> } }.join()
        // The file name is the app's own, so rows written here are what the app's DAO later reads.
        val db = context.openOrCreateDatabase(LedgerDatabase.FILE_NAME, 0, null)
        // Statements run in order, with no transaction; one that fails throws and leaves the
        // earlier ones applied.
        statements.forEach { (sql, args) -> db.execSQL(sql, args) }
        db.close()
    }

    fun travel(id: String, name: String, currency: String, budget: String?, deletedAt: Long?) =
        "INSERT INTO travel VALUES (?, ?, ?, 'TWD', ?, 1, 1, ?)" to arrayOf<Any?>(id, name, currency, budget, deletedAt)

    fun legacyTravel(legacyId: Int, id: String) =
        "INSERT INTO legacy_id_map VALUES ('travel', ?, ?)" to arrayOf<Any?>(legacyId, id)

    fun account(id: String, name: String, deletedAt: Long?) =
        "INSERT INTO account VALUES (?, ?, 1, 1, ?)" to arrayOf<Any?>(id, name, deletedAt)

    fun tag(id: String, name: String, deletedAt: Long?) =
        "INSERT INTO tag VALUES (?, ?, 0, 1, 1, ?)" to arrayOf<Any?>(id, name, deletedAt)

    fun description(id: String, tagId: String, text: String, deletedAt: Long?) =
        "INSERT INTO description VALUES (?, ?, ?, 0, 1, 1, ?)" to arrayOf<Any?>(id, tagId, text, deletedAt)

    fun record(id: String, travelId: String, amount: String, currency: String, spentOn: String, deletedAt: Long?) =
        "INSERT INTO record VALUES (?, ?, 'a1', 'g1', NULL, ?, ?, '0', 'TWD', NULL, ?, 1, 1, ?)" to
            arrayOf<Any?>(id, travelId, amount, currency, spentOn, deletedAt)

    /** deleted_at of a row in the ledger, read through the app's own database. */
    fun deletedAt(table: String, id: String): Long? {
        var value: Long? = null
        // The read runs on its own thread and is joined, so value is set before it is returned.
        thread {
            RateApplication.get().database.transaction { dao ->
                value = when (table) {
                    "travel" -> dao.travel(id)?.deletedAt
                    else -> dao.deletedSnapshot().records.firstOrNull { it.id == id }?.deletedAt
                }
            }
        }.join()
        return value
    }
}
