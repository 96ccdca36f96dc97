package tiny.exchangerate.ledger

import android.content.Context
import androidx.room.Room
import data.LedgerDao
import kotlinx.coroutines.runBlocking
import storage.LedgerStore
import java.util.concurrent.Callable

/**
 * The ledger database, opened on first use, and the ways the screens and the widget reach it:
 * transaction (the recently deleted screen), query (the settings screen) and execute (the widget).
 * All block, so none runs on the main thread.
 */
class Ledger(context: Context) {
    private val database by lazy {
        Room.databaseBuilder(context, LedgerDatabase::class.java, LedgerDatabase.FILE_NAME).build()
    }

    fun <R> transaction(block: (LedgerDao) -> R): R = database.runInTransaction(Callable { block(database.ledgerDao()) })

    fun <R> query(block: (LedgerDao) -> R): R = transaction(block)

    fun <T> execute(block: suspend (LedgerStore) -> T): T = runBlocking { block(LedgerStore(database.ledgerDao())) }
}
