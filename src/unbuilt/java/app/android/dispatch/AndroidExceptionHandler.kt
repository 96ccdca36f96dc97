/*
 * A coroutine exception handler, registered under the `ExceptionHandler` key, that only acts on
 * API levels 26 and 27. On those levels it looks up `Thread.getUncaughtExceptionPreHandler` by
 * reflection and passes the exception to the handler it returns.
 */
package app.android.dispatch

import android.os.Build
import gh.ExceptionHandler
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

internal class AndroidExceptionHandler : AbstractCoroutineContextElement(ExceptionHandler), ExceptionHandler {

    /**
     * `this` is a marker meaning the method has not been looked up yet. After the first lookup the
     * field holds the method or null, so the reflection runs only once.
     */
    @Volatile
    private var _preHandler: Any? = this

    /**
     * Looks up the public static `Thread.getUncaughtExceptionPreHandler` method once and caches the result.
     *
     * @return the pre handler method, or null if it is missing or its signature mismatches the target
     */
    private fun findPreHandlerMethod(): Method? {
        return when (val value = _preHandler) {
            this -> {
                val method: Method? = try {
                    val getUcehMethod: Method = Thread::class.java.getDeclaredMethod("getUncaughtExceptionPreHandler")
                    // The method is accepted only if it is public and static, because it is later
                    // invoked with a null receiver.
                    if (Modifier.isPublic(getUcehMethod.modifiers) && Modifier.isStatic(getUcehMethod.modifiers)) {
                        getUcehMethod
                    } else {
                        null
                    }
                } catch (t: Throwable) {
                    // Cannot get pre handler method
                    null
                }
                _preHandler = method
                method
            }
            else -> value as Method?
        }
    }

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // On any other API level the exception is dropped here.
        if (Build.VERSION.SDK_INT in 26..27) {
            findPreHandlerMethod()
                ?.invoke(null)
                ?.let {
                    // A returned value that is not an `UncaughtExceptionHandler` is ignored.
                    if (it is Thread.UncaughtExceptionHandler) {
                        it
                    } else {
                        null
                    }
                }
                ?.uncaughtException(Thread.currentThread(), exception)
        }
    }
}
