package rates

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import ui.PreferenceStore

/** The stored rates as the newer screens see them: when they last arrived, null before the first time. */
data class RatesState(val updatedAt: String?)

/**
 * Follows the time the calculator and the widget write when rates arrive ("last_update_rate_time"
 * in the "default" store).
 */
class RatesRepository(private val store: PreferenceStore) {
    private val current = MutableStateFlow(read())
    val state: StateFlow<RatesState> = current

    /** The name the settings screen reads the state by. */
    val latestRates: StateFlow<RatesState?> get() = state

    private val listener: (String) -> Unit = { key -> if (key == UPDATED_AT) current.value = read() }

    init {
        store.addListener(listener)
    }

    private fun read() = RatesState(store.getString(UPDATED_AT).ifBlank { null })

    private companion object {
        const val UPDATED_AT = "last_update_rate_time"
    }
}
