package tiny.exchangerate.ledger;

import androidx.room.RoomDatabase;

import data.LedgerDao;

/**
 * Subclasses supply ledgerDao; LedgerDatabase_Impl builds it on itself.
 */
public abstract class LedgerDatabase extends RoomDatabase {
    /** The file the ledger is kept in. */
    public static final String FILE_NAME = "ledger.db";

    public abstract LedgerDao ledgerDao();
}
