/*
 * Builds the app's presenters, database, repositories and preference stores from the Application
 * given to the constructor. No provide method caches its result, so each call creates a new
 * object. A caller that needs one shared database or store must keep the first result and pass it
 * into the other provide methods.
 */
package app.core

import android.app.Application
import androidx.room.Room
import app.currency.CurrencyCalculatorPresenter
import accounting.detail.DetailPresenter
import app.settings.AdManager
import tiny.exchangerate.data.DatabaseMigrations
import tiny.exchangerate.data.ExpenseRepositoryImpl
import rate.repository.RateRepository
import rate.repository.RateRepositoryImpl
import tiny.exchangerate.model.db.AppDatabase
import ui.PreferenceStore
import ui.SharedPreferenceStore
import tiny.exchangerate.data.ExpenseRepository

class AppModule {
    private val application: Application

    constructor(application: Application) {
        this.application = application
    }

    /**
     * The two preference parameters share one type, so the compiler cannot catch them being
     * swapped; the default store must come before the rate store.
     */
    fun provideRepository(
        accountingManager: ExpenseRepository,
        defaultPrefsManager: PreferenceStore,
        ratePrefsManager: PreferenceStore,
        exchangeRateManager: RateRepository,
    ): CurrencyCalculatorPresenter {
        return CurrencyCalculatorPresenter(
            application,
            accountingManager,
            defaultPrefsManager,
            ratePrefsManager,
            exchangeRateManager,
        )
    }

    /**
     * Each call builds a new Room database object on the file "exchange_rate_database", with the
     * migration from version 1 to 2 registered.
     */
    fun provideDatabase(): AppDatabase {
        return Room.databaseBuilder(
            application,
            AppDatabase::class.java,
            "exchange_rate_database",
        )
            .addMigrations(DatabaseMigrations.migration1To2)
            .build()
    }

    fun provideAccountingManager(appDatabase: AppDatabase): ExpenseRepository {
        return ExpenseRepositoryImpl(appDatabase)
    }

    /**
     * The three stores differ only by the name passed to SharedPreferenceStore: "ad", "default"
     * and "rates_table".
     */
    fun provideAdPrefs(): PreferenceStore {
        return SharedPreferenceStore(application, "ad")
    }

    fun provideDefaultPrefs(): PreferenceStore {
        return SharedPreferenceStore(application, "default")
    }

    fun provideRatePrefs(): PreferenceStore {
        return SharedPreferenceStore(application, "rates_table")
    }

    fun provideAccountingHelper(
        accountingManager: ExpenseRepository,
        defaultPrefsManager: PreferenceStore,
        ): DetailPresenter {
        return DetailPresenter(
            accountingManager,
            defaultPrefsManager,
        )
    }

    fun provideAdManager(adPrefsManager: PreferenceStore): AdManager {
        return AdManager(adPrefsManager)
    }

    fun provideExchangeRateManager(): RateRepository {
        return RateRepositoryImpl(application)
    }
}
