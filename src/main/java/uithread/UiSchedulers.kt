package uithread

import rx.android.schedulers.AndroidSchedulers

/** Where results are delivered: Android's main thread. */
object UiSchedulers {
    fun mainThread() = AndroidSchedulers.mainThread()
}
