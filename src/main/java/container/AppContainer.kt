package container

import android.content.Context
import feedback.FeedbackModule
import feedback.FeedbackRepository
import feedback.FeedbackStore
import prefs.SettingsStore
import rates.RatesRepository
import sync.SyncRepository
import tiny.exchangerate.ledger.Ledger
import ui.PreferenceStore

/**
 * The one object behind the newer screens' ways of reaching the app (RateApplication.instance,
 * instance(), get(), services(), appRepository() and container). Made once, by
 * RateApplication.onCreate, over the app's "default" preference store.
 */
class AppContainer(context: Context, val preferences: PreferenceStore) {
    val database = Ledger(context)
    val feedback = FeedbackStore(preferences).let { FeedbackModule(it, FeedbackRepository(preferences, it)) }

    val settingsStore = SettingsStore(preferences)
    val ratesRepository = RatesRepository(preferences)
    val syncRepository = SyncRepository()

    // The settings screen's names for the same objects.
    val preferencesRepository get() = settingsStore
    val rateRepository get() = ratesRepository
    val feedbackRepository get() = feedback.repository
    val ledgerDatabase get() = database

    fun database() = database
    fun preferences() = preferences
    fun feedbackRepository() = feedback.repository
    fun feedbackService() = feedback.repository

    val di get() = this
    fun appContainer() = this
}
