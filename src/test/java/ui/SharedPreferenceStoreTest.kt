/*
 * Robolectric tests of SharedPreferenceStore over the default preferences of the test application.
 * Listeners are called with the name of each key written and stop hearing once removed. A listener
 * may remove itself while being called without the other listener missing a change. Absent keys
 * read as defaults.
 */
package ui

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SharedPreferenceStoreTest {
    private val store = SharedPreferenceStore(RuntimeEnvironment.getApplication(), "default")

    @Test
    fun listenersHearEachChangedKeyUntilRemoved() {
        val first = mutableListOf<String>()
        val second = mutableListOf<String>()
        val firstListener: (String) -> Unit = { first.add(it) }
        store.addListener(firstListener)
        store.addListener { second.add(it) }

        store.putInt("rate_rows_num", 4)
        // Removal takes the same function object that was added, which is why the first listener
        // is kept in a variable.
        store.removeListener(firstListener)
        store.putString("currency_value", "10")

        assertEquals(listOf("rate_rows_num"), first)
        assertEquals(listOf("rate_rows_num", "currency_value"), second)
    }

    @Test
    fun aListenerMayRemoveItselfWhileHearingAChange() {
        val heard = mutableListOf<String>()
        lateinit var once: (String) -> Unit
        // lateinit lets the lambda name itself, so it can remove itself while the store is
        // notifying.
        once = { heard.add("once:$it"); store.removeListener(once) }
        store.addListener(once)
        store.addListener { heard.add(it) }

        store.putInt("rate_rows_num", 4)
        store.putInt("rate_rows_num", 5)

        // Trace: the first put reaches both listeners, once first, which then removes itself; the
        // second put reaches only the other one.
        assertEquals(listOf("once:rate_rows_num", "rate_rows_num", "rate_rows_num"), heard)
    }

    @Test
    fun absentKeysReadAsDefaults() {
        store.putString("x", "y")
        store.remove("x")
        // After remove, getString with no default gives the empty string, and getFloat gives 0 for
        // a key never written.
        assertEquals("", store.getString("x"))
        assertEquals("d", store.getString("x", "d"))
        assertEquals(0f, store.getFloat("USD"), 0f)
    }
}
