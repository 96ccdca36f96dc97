/*
 * Backs the PreferenceStore contract with one private Android SharedPreferences file named by
 * type. Reads go straight to prefs with a fixed or caller-given fallback, and each write or remove
 * opens its own editor and applies it. Change events reach this object only while at least one
 * lambda is held: the first addListener registers it with prefs, and removeListener unregisters it
 * once the list is empty.
 */
package ui

import android.content.Context
import android.content.SharedPreferences

class SharedPreferenceStore(context: Context, type: String)
    : PreferenceStore, SharedPreferences.OnSharedPreferenceChangeListener {

    // The preferences interface
    private val prefs: SharedPreferences = context.getSharedPreferences(type, Context.MODE_PRIVATE)

    // All added listeners as lambdas
    private val listeners: MutableList<(key: String) -> Unit> = mutableListOf<(key: String) -> Unit>()

    // Basic locking for listener change synchronization
    private val lock: String = "lock"

    // Removes a listener and unregisters if needed
    override fun removeListener(listener: (key: String) -> Unit) {
        // The remove and the size check share the lock with addListener, so a concurrent add
        // cannot slip between them and find the registration state out of step with the list.
        synchronized(lock) {
            listeners.remove(listener)
            if (listeners.size == 0) {
                prefs.unregisterOnSharedPreferenceChangeListener(this)
            }
        }
    }

    // SHARED PREFERENCES

    override fun contains(key: String): Boolean {
        return prefs.contains(key)
    }

    override fun getBoolean(key: String): Boolean {
        return prefs.getBoolean(key, false)
    }

    override fun getString(key: String): String {
        // A null from prefs becomes an empty string, keeping the non-null return type.
        return prefs.getString(key, "") ?: ""
    }

    override fun getInt(key: String): Int {
        return prefs.getInt(key, 0)
    }

    override fun getLong(key: String): Long {
        return prefs.getLong(key, 0x0)
    }

    override fun getFloat(key: String): Float {
        return prefs.getFloat(key, 0f)
    }

    // LISTENERS

    // Add a new lambda listener and registers if it's the first
    override fun addListener(listener: (key: String) -> Unit) {
        synchronized(lock) {
            listeners.add(listener)
            // Registering only on the first add means prefs holds at most one registration of this
            // object however many lambdas are added.
            if (listeners.size == 1) {
                prefs.registerOnSharedPreferenceChangeListener(this)
            }
        }
    }

    // Interface we need to use SharedPreferences and the method it forces us to override
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String) {
        // The list is copied under the lock and invoked outside it, so a listener may add or
        // remove listeners during the callback without a ConcurrentModificationException, and no
        // lock is held while listener code runs.
        synchronized(lock) { listeners.toList() }.forEach { it.invoke(key) }
    }

    override fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return prefs.getBoolean(key, defaultValue)
    }

    override fun getString(key: String, defaultValue: String): String {
        return prefs.getString(key, defaultValue) ?: defaultValue
    }

    override fun getInt(key: String, defaultValue: Int): Int {
        return prefs.getInt(key, defaultValue)
    }

    override fun getLong(key: String, defaultValue: Long): Long {
        return prefs.getLong(key, defaultValue)
    }

    override fun getFloat(key: String, defaultValue: Float): Float {
        return prefs.getFloat(key, defaultValue)
    }

    override fun putBoolean(key: String, value: Boolean) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // sees the value but a failure to persist is not reported.
        prefs.edit().putBoolean(key, value).apply()
    }

    override fun putString(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }

    override fun putInt(key: String, value: Int) {
        prefs.edit().putInt(key, value).apply()
    }

    override fun putLong(key: String, value: Long) {
        prefs.edit().putLong(key, value).apply()
    }

    override fun putFloat(key: String, value: Float) {
        prefs.edit().putFloat(key, value).apply()
    }

    override fun remove(key: String) {
        prefs.edit().remove(key).apply()
    }
}
