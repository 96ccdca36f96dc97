/*
 * A sealed dispatcher base that combines `DispatcherBase` with `DelayedDispatcher`.
 */
package app.android.dispatch

import gh.DelayedDispatcher
import gh.DispatcherBase
import gh.DisposableHandle
import kotlin.coroutines.CoroutineContext

/**
 * Dispatches execution onto Android Handler
 */
sealed class HandlerDispatcher : DispatcherBase(), DelayedDispatcher {
    override fun scheduleDelayedTask(timeMillis: Long, block: Runnable, context: CoroutineContext): DisposableHandle {
        // This explicitly delegates to the implementation inherited from `DelayedDispatcher`.
        return super<DelayedDispatcher>.scheduleDelayedTask(timeMillis, block, context)
    }
}
