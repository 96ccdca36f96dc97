package res

/** The name the row and keypad views give the resource ids. */
typealias ViewIds = app.core.ResourceIds
