/*
 * Uses the activity's services to run SyncTransactionsCoroutine over both lists through the
 * database's execute, returning its result.
 */
package tiny.exchangerate.ui.settings

import ee.p0_2

class SyncLaunchCoroutine(
    private val activity: SyncActivity,
    private val list: List<Any?>,
    private val otherList: List<Any?>
) {
    suspend fun invokeScope(scope: p0_2): Any? {
        val services = activity.services
        // The scope parameter is not read; the work runs in a separate database execute call.
        return services.database().execute(SyncTransactionsCoroutine(list, otherList)::invokeScope)
    }
}
