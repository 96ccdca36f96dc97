package calculator

/** The names the calculator screen gives its view model and row adapter. */
typealias CalculatorViewModel = app.currency.CurrencyViewModel

typealias RowAdapter = app.currency.RowAdapter
