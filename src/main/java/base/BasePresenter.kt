package base

/**
 * Holds the screen between attach and onDestroy; view is null outside that span.
 */
abstract class BasePresenter<V : BaseView> {
    var view: V? = null
        private set

    open fun attach(view: V) {
        this.view = view
    }

    open fun onDestroy() {
        view = null
    }
}
