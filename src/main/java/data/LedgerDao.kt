package data

/** The ledger database's name for its DAO, storage.LedgerDao. */
interface LedgerDao : storage.LedgerDao
