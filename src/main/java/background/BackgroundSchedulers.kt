package background

import rx.schedulers.Schedulers

/** Where blocking work runs: RxJava's io scheduler. */
object BackgroundSchedulers {
    fun io() = Schedulers.io()
}
