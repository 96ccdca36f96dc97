/*
 * Implements the ledger queries as raw SQL on a RoomDatabase. Every read goes through list, which
 * runs the query with string parameters, turns each cursor row into an entity through a mapper,
 * and closes the cursor. Travels and records share select helpers that take a WHERE clause, so the
 * live lists, the id lookups and the deleted snapshot differ only in their filter. The text, long
 * and int helpers turn SQL NULL into null, and restoreEntity is the only write.
 */
package tiny.exchangerate.ledger

import android.database.Cursor
import androidx.room.RoomDatabase
import storage.LedgerDao
import storage.LedgerDao.EntityType
import kotlin.reflect.KClass

/** LedgerDao over the tables LedgerDatabase_Impl creates; values go in as parameters. */
class LedgerDaoImpl(private val database: RoomDatabase) : data.LedgerDao {

    /**
     * Tags, accounts and descriptions come newest-deleted first, while travels and records keep
     * the creation or spending order of their select helpers.
     */
    override fun deletedSnapshot() = LedgerDao.Snapshot(
        selectTravels("deleted_at IS NOT NULL"),
        selectRecords("deleted_at IS NOT NULL"),
        list("SELECT id, name, deleted_at FROM tag WHERE deleted_at IS NOT NULL ORDER BY deleted_at DESC", ::tag),
        list("SELECT id, name, deleted_at FROM account WHERE deleted_at IS NOT NULL ORDER BY deleted_at DESC", ::account),
        list("SELECT id, tag_id, name, deleted_at FROM description WHERE deleted_at IS NOT NULL ORDER BY deleted_at DESC", ::description),
    )

    override fun accounts() = list("SELECT id, name, deleted_at FROM account WHERE deleted_at IS NULL ORDER BY created_at", ::account)

    /**
     * COUNT(*) always returns exactly one row, so single() cannot fail, and deleted records are
     * counted too.
     */
    override fun recordCount(travelId: String) =
        list("SELECT COUNT(*) FROM record WHERE travel_id = ?", { it.getInt(0) }, travelId).single()

    /**
     * An unknown id gives null, and the lookup does not exclude deleted rows.
     */
    override fun description(id: String) =
        list("SELECT id, tag_id, name, deleted_at FROM description WHERE id = ?", ::description, id).firstOrNull()

    override fun tag(id: String) = list("SELECT id, name, deleted_at FROM tag WHERE id = ?", ::tag, id).firstOrNull()

    override fun travel(id: String) = selectTravels("id = ?", id).firstOrNull()

    /**
     * Example: restoring TAG "t1" updates the tag table. If t1 is absent or already live, no row
     * changes and the result is false. On a restore, updated_at is set to the current time in
     * milliseconds.
     */
    override fun restoreEntity(type: EntityType, id: String): Boolean {
        // The table name comes from the enum because a table name cannot be bound as a parameter.
        val statement = database.compileStatement(
            "UPDATE `${type.table}` SET deleted_at = NULL, updated_at = ? WHERE id = ? AND deleted_at IS NOT NULL"
        )
        statement.bindLong(1, System.currentTimeMillis())
        statement.bindString(2, id)
        return statement.executeUpdateDelete() > 0
    }

    override fun travels() = selectTravels("deleted_at IS NULL")

    override fun records(travelId: String) = selectRecords("deleted_at IS NULL AND travel_id = ?", travelId)

    /**
     * legacy_id comes from a correlated subquery, so a travel with no mapping row reads null.
     * Since where is pasted into the SQL, values must be passed through args.
     */
    private fun selectTravels(where: String, vararg args: String) = list(
        "SELECT id, name, foreign_currency, budget, deleted_at, " +
            "(SELECT legacy_id FROM legacy_id_map WHERE table_name = 'travel' AND new_id = travel.id) " +
            "FROM travel WHERE $where ORDER BY created_at",
        { Travel(it.getString(0), it.getString(1), it.getString(2), it.text(3), it.long(4), it.int(5)) },
        *args,
    )

    /**
     * Rows are ordered by day, then by creation within a day, because "yyyy-MM-dd" text sorts in
     * date order.
     */
    private fun selectRecords(where: String, vararg args: String) = list(
        "SELECT id, travel_id, account_id, tag_id, description_id, foreign_amount, foreign_currency, spent_on, deleted_at " +
            "FROM record WHERE $where ORDER BY spent_on, created_at",
        {
            Record(
                it.getString(0), it.getString(1), it.getString(2), it.getString(3), it.text(4),
                it.getString(5), it.getString(6), it.getString(7), it.long(8),
            )
        },
        *args,
    )

    private fun tag(cursor: Cursor) = Tag(cursor.getString(0), cursor.getString(1), cursor.long(2))

    private fun account(cursor: Cursor) = Account(cursor.getString(0), cursor.getString(1), cursor.long(2))

    private fun description(cursor: Cursor) =
        Description(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.long(3))

    /**
     * use closes the cursor even if a mapper throws, and args bind in order to the ? marks.
     */
    private fun <T> list(sql: String, row: (Cursor) -> T, vararg args: String): List<T> =
        database.query(sql, args).use { cursor -> buildList { while (cursor.moveToNext()) add(row(cursor)) } }

    /**
     * These helpers read the nullable columns (budget, description_id, deleted_at and the legacy
     * id) and check isNull before reading.
     */
    private fun Cursor.text(index: Int): String? = if (isNull(index)) null else getString(index)

    private fun Cursor.long(index: Int): Long? = if (isNull(index)) null else getLong(index)

    private fun Cursor.int(index: Int): Int? = if (isNull(index)) null else getInt(index)

    companion object {
        /** No type converters: every column is read as plain text or numbers. */
        fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
