package lj

/** The name the flag selector gives the flag catalog. */
typealias FlagCatalog = app.calculator.FlagCatalog
