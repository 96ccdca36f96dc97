package testing

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import rx.plugins.RxJavaHooks
import rx.schedulers.Schedulers
import java.util.concurrent.Executors

/**
 * Runs the app's io work on one known thread, so a test can wait until that work and the main
 * thread callbacks it posts are done.
 */
object Io {
    private val executor = Executors.newSingleThreadExecutor()

    fun install() {
        RxJavaHooks.setOnIOScheduler { Schedulers.from(executor) }
        RxJavaHooks.setOnComputationScheduler { Schedulers.from(executor) }
    }

    /** Runs database work where the app runs it, off the main thread. */
    fun <T> run(block: () -> T): T = executor.submit(block).get()

    /** Holds back the io work queued from now on until the returned function is called. */
    fun hold(): () -> Unit {
        val gate = java.util.concurrent.CountDownLatch(1)
        executor.submit { gate.await() }
        return { gate.countDown() }
    }

    fun settle() = repeat(4) {
        executor.submit {}.get()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
