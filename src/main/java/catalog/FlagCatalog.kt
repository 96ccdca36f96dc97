package catalog

/** The name the flags screen gives the flag catalog. */
typealias FlagCatalog = app.calculator.FlagCatalog
