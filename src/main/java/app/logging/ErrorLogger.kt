package app.logging

/** The name the record screen gives the error log. */
typealias ErrorLogger = logging.ErrorLogger
