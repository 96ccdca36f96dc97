package log

/** The name the ledger detail gives the error log. */
typealias ErrorLogger = logging.ErrorLogger
