package aj

/** The name the ledger chart gives its report list's adapter. */
typealias ReportAdapter = app.adapter.ReportAdapter
