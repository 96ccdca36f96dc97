/*
 * Installs a process-wide handler for uncaught exceptions, which saves reportable crashes and then
 * passes them on to the handler that was installed before it. enable is synchronized and may first
 * upload stored reports, depending on v_2.q(). It installs the handler only once, and later calls
 * only log a warning. An upload sends up to five valid reports, ordered by compareWith. A reply
 * that passes the r.b() and "success" checks deletes every report in validReports.
 */
package crashreport

import android.util.Log
import com.facebook.internal.f0_2
import com.facebook.v_2
import app.crash.CrashLogger
import app.crash.CrashReport
import app.crash.CrashStorage
import kotlin.math.min
import org.json.JSONArray
import org.json.JSONException

class CrashReportHandler private constructor(private val previousHandler: Thread.UncaughtExceptionHandler?) : Thread.UncaughtExceptionHandler {
    override fun uncaughtException(t: Thread, e: Throwable) {
        // Only exceptions that CrashStorage accepts are logged and saved, but the previous handler
        // is called in every case.
        if (CrashStorage.isReportableException(e)) {
            CrashLogger.log(e)
            CrashReport.Factory.fromThrowable(e, CrashReport.Kind.CrashReport).save()
        }
        if (previousHandler != null) {
            previousHandler.uncaughtException(t, e)
        }
    }

    companion object CrashReportInstaller {
        private var instance: CrashReportHandler? = null
        private val TAG = CrashReportHandler::class.java.canonicalName

        private fun sendCrashReports() {
            // When f0_2.Z() returns true, nothing is sent.
            if (f0_2.Z()) {
                return
            }
            fun compare(list1: CrashReport, list2: CrashReport): Int {
                return list1.compareWith(list2)
            }
            val validReports: List<CrashReport> = CrashStorage.listReportFiles()
                    .map { CrashReport.Factory.fromFile(it) }
                    .filter { it.isValid() }
                    .sortedWith(::compare)
            // This takes at most five reports: with eight valid reports, only indices 0 to 4 are
            // uploaded.
            val reportsToUpload = validReports.slice(0 until min(validReports.size, 5))
            val params = JSONArray().apply {
                for (report in reportsToUpload) {
                    put(report)
                }
            }

            CrashStorage.sendReports("crash_reports", params) { r ->
                try {
                    if (r.b() != null) {
                        return@sendReports
                    }
                    val reportString = r.d()
                    // getBoolean throws JSONException when "success" is missing or is not a
                    // boolean, and the catch below leaves the files in place.
                    if (reportString == null || !reportString.getBoolean("success")) {
                        return@sendReports
                    }
                    for (report in validReports) {
                        report.delete()
                    }
                } catch (e: JSONException) {
                    // a malformed response leaves the reports in place
                }
            }
        }

        @Synchronized
        fun enable() {
            if (v_2.q()) {
                sendCrashReports()
            }
            if (instance != null) {
                Log.w(TAG, "Already enabled!")
                return
            }
            // This wraps whatever default handler is current, so it stays in the chain.
            instance = CrashReportHandler(Thread.getDefaultUncaughtExceptionHandler())
            Thread.setDefaultUncaughtExceptionHandler(instance)
        }
    }
}
