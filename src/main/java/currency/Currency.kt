package currency

/** The names the ledger detail, flag list, rates and selected row call the currency lookups by. */
typealias CurrencyNames = app.calculator.CurrencyNames

typealias AmountFormatter = app.calculator.AmountFormatter
