/*
 * Builds the main-thread dispatcher and creates async `Handler`s, reaching the APIs that are not
 * public by reflection.
 */
package app.android.dispatch

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

internal object MainDispatchers {

    @JvmField
    val mainDispatcher: HandlerDispatcher? = kotlin.runCatching {
        AndroidHandlerDispatcher(createHandler(Looper.getMainLooper(), true)) }.getOrNull()

    @Volatile
    private var choreographer: Choreographer? = null

    @JvmStatic
    fun createHandler(looper: Looper, async: Boolean): Handler {
        return if (async) {
            if (Build.VERSION.SDK_INT >= 28) {
                // On API 28 and later, the static `createAsync` method is found reflectively and
                // called with a null receiver.
                val factoryMethod = Handler::class.java
                    .getDeclaredMethod("createAsync", Looper::class.java)
                factoryMethod(null, looper) as Handler
            } else {
                try {
                    // Below API 28, the hidden constructor (`Looper`, `Callback`, `boolean` async)
                    // is tried with async set to true.
                    Handler::class.java.getDeclaredConstructor(
                        Looper::class.java, Handler.Callback::class.java, Boolean::class.java
                    ).newInstance(looper, null, true)
                } catch (_: NoSuchMethodException) {
                    //Hidden constructor was not found, fall back to conventional Handler
                    Handler(looper)
                }
            }
        } else {
            Handler(looper)
        }
    }
}
