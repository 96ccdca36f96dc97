package wi

/** The name the loading dialog gives the flag order. */
typealias FlagOrderSource = flags.FlagOrderSource
