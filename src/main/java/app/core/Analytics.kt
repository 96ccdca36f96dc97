/*
 * Sends named events to Firebase Analytics through one shared instance: init stores the
 * FirebaseAnalytics handle and creates that instance, and each log method reads the handle.
 * Calling a log method, get or getInstance before init throws, because both companion fields are
 * lateinit.
 */
package app.core

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

class Analytics {

    /**
     * Each call builds a fresh Bundle holding only the "content" key, so parameters never carry
     * over between events.
     */
    fun logEventWithContent(event: String, content: String) {
        val params = Bundle()
        params.putString("content", content)

        firebaseAnalytics.logEvent(event, params)
    }

    fun logEventWithStatus(event: String, status: Boolean) {
        val params = Bundle()
        params.putBoolean("status", status)

        firebaseAnalytics.logEvent(event, params)
    }

    fun logEvent(event: String) {

        // Passing null sends the event with no parameters, only its name.
        firebaseAnalytics.logEvent(event, null)
    }

    // The names the settings screen logs by.
    fun logToggle(event: String, status: Boolean) = logEventWithStatus(event, status)

    fun logValue(event: String, value: String) = logEventWithContent(event, value)

    companion object {
        private lateinit var firebaseAnalytics: FirebaseAnalytics
        lateinit var instance: Analytics

        // The names the screens reach the one instance by.
        @JvmName("analytics")
        fun getInstance() = instance

        fun get() = instance

        fun init(context: Context) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            instance = Analytics()
        }
    }
}
