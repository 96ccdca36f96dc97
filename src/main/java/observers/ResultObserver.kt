package observers

import rx.Subscriber

/**
 * A subscriber whose completion callback is named onComplete.
 */
abstract class ResultObserver<T> : Subscriber<T>() {
    abstract fun onComplete()

    override fun onCompleted() = onComplete()
}
