/*
 * Passes both lists unchanged to the store's syncAll and returns its result.
 */
package tiny.exchangerate.ui.settings

import storage.LedgerStore

class SyncTransactionsCoroutine(private val list: List<Any?>, private val otherList: List<Any?>) {
    suspend fun invokeScope(scope: LedgerStore): Any? {
        return scope.syncAll(list, otherList)
    }
}
