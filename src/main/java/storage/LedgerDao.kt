package storage

import tiny.exchangerate.ledger.Account
import tiny.exchangerate.ledger.Description
import tiny.exchangerate.ledger.Record
import tiny.exchangerate.ledger.Tag
import tiny.exchangerate.ledger.Travel

/** The ledger's queries; LedgerDaoImpl runs them on LedgerDatabase. All of them block. */
interface LedgerDao {
    /** The kinds of row that are soft-deleted, each with its table. */
    enum class EntityType(val table: String) {
        TRAVEL("travel"), RECORD("record"), TAG("tag"), ACCOUNT("account"), DESCRIPTION("description")
    }

    /** Every row whose deleted_at is set, by kind. */
    class Snapshot(
        val travels: List<Travel>,
        val records: List<Record>,
        val tags: List<Tag>,
        val accounts: List<Account>,
        val descriptions: List<Description>,
    )

    fun deletedSnapshot(): Snapshot

    /** The name the settings screen counts Recently Deleted by. */
    fun deletedItems() = deletedSnapshot()

    /** The accounts in use, oldest first. */
    fun accounts(): List<Account>

    /** All the records of a travel, deleted ones included. */
    fun recordCount(travelId: String): Int

    fun description(id: String): Description?

    fun tag(id: String): Tag?

    fun travel(id: String): Travel?

    /** Clears deleted_at; false when no deleted row of that kind has this id. */
    fun restoreEntity(type: EntityType, id: String): Boolean

    /** The travels in use. */
    fun travels(): List<Travel>

    /** The records in use of a travel. */
    fun records(travelId: String): List<Record>
}
