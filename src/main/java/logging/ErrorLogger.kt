package logging

import timber.log.Timber

/**
 * One logger for the whole app, over Timber: a message is a debug line, a throwable an error.
 */
object ErrorLogger {
    fun log(message: String) = Timber.d(message)

    fun log(throwable: Throwable) = Timber.e(throwable)

    fun logException(throwable: Throwable) = Timber.e(throwable)
}
