package tiny.exchangerate.ledger;

import a6.s_2;

import data.LedgerDao;

/**
 * Subclasses supply ledgerDao; LedgerDatabase_Impl builds it on itself.
 */
public abstract class LedgerDatabase extends s_2 {
    public abstract LedgerDao ledgerDao();
}
