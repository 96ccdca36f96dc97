package app.settings

/** The names the calculator and the rate history give the rate models. */
typealias CurrencyRate = model.Rate

typealias DateRate = model.RateHistory
