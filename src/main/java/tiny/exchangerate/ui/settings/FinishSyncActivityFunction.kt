/*
 * Closes the given SyncActivity when invoked as a no-argument function.
 */
package tiny.exchangerate.ui.settings

class FinishSyncActivityFunction(private val activity: SyncActivity) : () -> Unit {
    override fun invoke() {
        finishActivity()
    }

    fun finishActivity() {
        activity.finish()
    }
}
