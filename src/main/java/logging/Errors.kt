package logging

/** Records a failure the screen recovers from. */
fun logError(throwable: Throwable) = ErrorLogger.log(throwable)
