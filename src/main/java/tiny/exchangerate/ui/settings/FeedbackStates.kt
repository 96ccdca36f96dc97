package tiny.exchangerate.ui.settings

import feedback.FeedbackThread

/** The inbox's list. */
sealed class UiState {
    object Loading : UiState()
    object Failed : UiState()
    data class Loaded(val items: List<FeedbackThread>) : UiState()
}

/** The thread screen's threads. */
sealed class FeedbackUiState {
    object Loading : FeedbackUiState()
    object Error : FeedbackUiState()
    data class Loaded(val threads: List<FeedbackThread>) : FeedbackUiState()
}

/** The threads last loaded by the inbox or a thread screen, so a thread opens with what is known. */
object FeedbackCache {
    private var threads: List<FeedbackThread> = emptyList()

    fun save(list: List<FeedbackThread>) {
        threads = list
    }

    fun find(id: String): FeedbackThread? = threads.firstOrNull { it.id == id }
}
