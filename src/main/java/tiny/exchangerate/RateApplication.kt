/*
 * Application setup builds the injector component, injects the app's two preference stores, and
 * builds the AppContainer from the "Default" store. It then registers the ledger widget's
 * lifecycle, starts analytics, plants the release log tree and runs preference migration. The
 * component is built twice: once in attachBaseContext so that early receivers can inject, and
 * again in onCreate, which replaces it. The companion exposes the component and the container
 * under several alias names.
 */
package tiny.exchangerate

import android.util.Log
import app.core.Analytics
import app.core.AppModule
import app.core.Injector
import app.InjectorBuilder
import container.AppContainer
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.settings.PreferenceMigrator
import ui.PreferenceStore
import tiny.exchangerate.widget.LedgerWidgetProvider
import javax.inject.Inject
import javax.inject.Named
import timber.log.Timber

class RateApplication : androidx.multidex.MultiDexApplication() {
    @Inject
    @Named("Default")
    lateinit var defaultStorage: PreferenceStore

    @Inject
    @Named("Rate")
    lateinit var rateStorage: PreferenceStore

    override fun attachBaseContext(base: android.content.Context) {
        super.attachBaseContext(base)
        // A host may create the manifest's receivers before onCreate (Robolectric does), and
        // CalculatorWidgetProvider injects itself when it is created.
        appComponent = InjectorBuilder.builder().appModule(AppModule(this)).build()
    }

    override fun onCreate() {
        super.onCreate()

        // This replaces the component built in attachBaseContext; anything injected from here on
        // uses the new one.
        appComponent = InjectorBuilder.builder()
            .appModule(AppModule(this))
            .build()

        appComponent.inject(this)
        // This has to come after inject, because AppContainer takes the injected defaultStorage.
        appContainer = AppContainer(this, defaultStorage)
        LedgerWidgetProvider.registerLifecycle(this)

        Analytics.init(this)

        initLogging()
        initCrashReporting()
    }

    private fun initCrashReporting() {
        // Runs PreferenceMigrator over the "Default" and "Rate" stores.
        PreferenceMigrator().migrate(this, defaultStorage, rateStorage)
    }

    private fun initLogging() {
        Timber.plant(CrashReportingTree())
    }

    /** A tree which logs important information for crash reporting.  */
    private class CrashReportingTree : Timber.Tree() {
        /**
         * Drops VERBOSE and DEBUG. A throwable is recorded as is, and a non-empty message is
         * wrapped in its own Exception, so a call with both produces two records.
         */
        override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
            val isLogDisabled = priority == Log.VERBOSE || priority == Log.DEBUG

            if (isLogDisabled) {
                return
            }

            if (t != null) {
                FirebaseCrashlytics.getInstance().recordException(t)
            }
            if (message.isNotEmpty()) {
                FirebaseCrashlytics.getInstance().recordException(Exception(message))
            }

        }

        override fun isLoggable(tag: String?, priority: Int): Boolean {
            // Only INFO and higher pass, which matches the early return in log.
            return priority >= Log.INFO
        }
    }

    companion object {
        /**
         * lateinit: reading it before attachBaseContext throws
         * UninitializedPropertyAccessException.
         */
        lateinit var appComponent: Injector

        // The names the screens read the component by.
        val component: Injector get() = appComponent

        fun component() = appComponent

        fun appComponent() = appComponent

        /**
         * JvmName avoids a JVM signature clash with the getter generated for the appComponent
         * property.
         */
        @JvmName("appComponentOf")
        fun getAppComponent() = appComponent

        /** The newer screens' container, made once in onCreate; the accessors below all give it. */
        private lateinit var appContainer: AppContainer
        val instance: AppContainer get() = appContainer
        val container: AppContainer get() = appContainer
        fun instance() = appContainer
        fun get() = appContainer
        fun services() = appContainer
        fun appRepository() = appContainer
    }
}
