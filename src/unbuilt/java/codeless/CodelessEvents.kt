/*
 * Attaches codeless event logging to views: each listener wraps the click or item-click listener
 * the host view already had, calls it first, then builds parameters for the mapping and logs the
 * event. Views are held through weak references, so once the root or host is collected the
 * original listener still runs but nothing is logged. sendCodelessEvent collects parameters on the
 * calling thread, tags them, and hands the logging to the FacebookSdk executor.
 */
package codeless

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import binding.EventMapping
import binding.ViewListeners
import com.facebook.FacebookSdk
import com.facebook.appevents.o_2
import java.lang.ref.WeakReference
import util.ValueParser

object CodelessEvents {

    class ViewClickListener(mapping: EventMapping, rootView: View, hostView: View) :
        View.OnClickListener {

        private val mapping: EventMapping
        private val hostRef: WeakReference<View>
        private val rootRef: WeakReference<View>
        private val originalListener: View.OnClickListener?
        var isAttached = false
            private set

        init {
            this.mapping = mapping
            hostRef = WeakReference(hostView)
            rootRef = WeakReference(rootView)
            // The host's current click listener is saved here so onClick can still run it first.
            originalListener = ViewListeners.getOnClickListener(hostView)
            isAttached = true
        }

        override fun onClick(view: View) {
            originalListener?.onClick(view)
            val rootView = rootRef.get()
            val hostView = hostRef.get()
            // Either view may have been garbage-collected; the original listener has already run,
            // so only the logging is skipped.
            if (rootView == null || hostView == null) {
                return
            }
            sendCodelessEvent(mapping, rootView, hostView)
        }
    }

    class AdapterItemClickListener(mapping: EventMapping, rootView: View, hostView: AdapterView<*>) :
        AdapterView.OnItemClickListener {

        private val mapping: EventMapping
        private val hostRef: WeakReference<AdapterView<*>>
        private val rootRef: WeakReference<View>
        private val originalListener: AdapterView.OnItemClickListener?
        var isAttached = false
            private set

        init {
            this.mapping = mapping
            hostRef = WeakReference(hostView)
            rootRef = WeakReference(rootView)
            originalListener = hostView.onItemClickListener
            isAttached = true
        }

        override fun onItemClick(
            parent: AdapterView<*>?,
            view: View,
            position: Int,
            id: Long
        ) {
            originalListener?.onItemClick(parent, view, position, id)
            val rootView = rootRef.get()
            val hostView = hostRef.get()
            if (rootView == null || hostView == null) {
                return
            }
            sendCodelessEvent(mapping, rootView, hostView)
        }
    }

    @JvmStatic
    fun sendCodelessEvent(mapping: EventMapping, rootView: View, hostView: View) {
        val eventName: String = mapping.eventName
        // Parameters are built on the calling thread while the views are live; only the finished
        // Bundle crosses to the executor.
        val parameters: Bundle = ParameterBuilder.getParameters(
            mapping, rootView, hostView
        )
        tagParameters(parameters)
        FacebookSdk.getExecutor().execute { logEvent(eventName, parameters) }
    }

    private fun logEvent(eventName: String, parameters: Bundle) {
        // Runs on the executor thread, so it reads the application context from FacebookSdk rather
        // than from either view.
        val applicationContext: Context = FacebookSdk.getApplicationContext()
        val appEventsLogger: o_2 = o_2.b.f(applicationContext)
        appEventsLogger.b(eventName, parameters)
    }

    // Converts the value to sum into a number and marks the event as codeless
    fun tagParameters(parameters: Bundle) {
        val valueToSum = parameters.getString("_valueToSum")
        if (valueToSum != null) {
            // A "_valueToSum" string is replaced in place by the Double that
            // ValueParser.parseDouble returns, under the same key, so readers of the Bundle must
            // fetch it with getDouble afterwards.
            val doubleValue = ValueParser.parseDouble(valueToSum)
            parameters.putDouble("_valueToSum", doubleValue)
        }
        // The marker is added to every event whether or not a value to sum was present.
        parameters.putString("_is_fb_codeless", "1")
    }

    @JvmStatic
    fun newClickListener(mapping: EventMapping, root: View, hostView: View) : ViewClickListener {
        // These factories only construct the listener; nothing here installs it on hostView.
        return ViewClickListener(mapping, root, hostView)
    }

    @JvmStatic
    fun newItemClickListener(mapping: EventMapping, root: View, hostView: AdapterView<*>) : AdapterItemClickListener {
        return AdapterItemClickListener(mapping, root, hostView)
    }
}
