package logging

/** Records a failure the screen recovers from. */
fun logError(throwable: Throwable) = ErrorLogger.log(throwable)

/** The name the settings screen reports a failure by. */
fun reportError(throwable: Throwable) = logError(throwable)
