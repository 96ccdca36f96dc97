/*
 * Wires the app's screens, widget and services to their stores and repositories. Builder takes an
 * AppModule, and the constructor turns each of its provide methods into a Provider whose get()
 * calls the module at the moment of use. Providers for composite objects call the simpler
 * providers, so one get() for the calculator presenter pulls the accounting repository, both
 * preference stores and the rate repository. The one piece of state kept across calls is the
 * database, built the first time the accounting repository is asked for. Each inject method then
 * assigns the target's fields directly, except for RateApplication and RateRepositoryImpl, which
 * get the providers through a members injector.
 */
package app;

import java.util.Objects;

import javax.inject.Provider;

import accounting.detail.DetailPresenter;
import app.core.AppModule;
import app.core.Injector;
import app.core.RateApplicationInjector;
import app.currency.CurrencyCalculatorPresenter;
import app.currency.CurrencyConverter;
import app.settings.AdManager;
import app.taghistory.TagHistoryFragment;
import hj.FlagSelectorDialog;
import rate.repository.HolderMembersInjector;
import rate.repository.RateRepository;
import rate.repository.RateRepositoryImpl;
import tiny.exchangerate.CalculatorWidgetProvider;
import tiny.exchangerate.RateApplication;
import tiny.exchangerate.data.ExpenseRepository;
import tiny.exchangerate.model.db.AppDatabase;
import tiny.exchangerate.ui.CalculatorSettingsActivity;
import tiny.exchangerate.ui.GDPRActivity;
import tiny.exchangerate.ui.RateHistoryActivity;
import tiny.exchangerate.ui.SetCustomizeRateActivity;
import tiny.exchangerate.ui.accounting.RecordActivity;
import tiny.exchangerate.ui.accounting.TravelActivity;
import tiny.exchangerate.ui.accounting.account.AccountActivity;
import tiny.exchangerate.ui.accounting.chart.ChartActivity;
import tiny.exchangerate.ui.accounting.description.AccountingDescriptionActivity;
import tiny.exchangerate.ui.accounting.detail.TravelAccountingDetailActivity;
import tiny.exchangerate.ui.accounting.tag.AccountingTagActivity;
import tiny.exchangerate.ui.calculator.CalculatorActivity;
import tiny.exchangerate.ui.customizeRate.ManageExchangeRatesActivity;
import tiny.exchangerate.ui.flags.FlagsActivity;
import ui.PreferenceStore;

/**
 * The application component, in the shape Dagger generates: one provider per AppModule binding,
 * and one method per injection target that fills exactly the fields the target declares. Each
 * PreferenceStore field gets the store its name or qualifier says: "default", "rates_table"
 * (rateStorage, ratePrefsManager) or "ad". The database is built once and shared.
 */
public final class InjectorBuilder implements Injector {
  private final Provider<PreferenceStore> defaultPrefsProvider;

  private final Provider<PreferenceStore> ratePrefsProvider;

  private final Provider<PreferenceStore> adPrefsProvider;

  /**
   * The repository is built on the shared database; the first get() on this provider is what
   * triggers building that database.
   */
  private final Provider<ExpenseRepository> accountingManagerProvider;

  private final Provider<RateRepository> exchangeRateManagerProvider;

  private final Provider<CurrencyCalculatorPresenter> calculatorPresenterProvider;

  private final Provider<DetailPresenter> detailPresenterProvider;

  private final Provider<AdManager> adManagerProvider;

  /**
   * Volatile so that a thread reading a non-null value outside the lock in database() sees the
   * fully built object, not a partly published one.
   */
  private volatile AppDatabase database;

  /**
   * Private: instances come only from Builder.build(), which has already rejected a null module.
   * Nothing is built here. The lambdas capture appModule and read the database field when they
   * run. Each get() calls into the module again, and whether that returns a fresh object is up to
   * AppModule.
   */
  private InjectorBuilder(final AppModule appModule) {
    this.defaultPrefsProvider = appModule::provideDefaultPrefs;
    this.ratePrefsProvider = appModule::provideRatePrefs;
    this.adPrefsProvider = appModule::provideAdPrefs;
    this.accountingManagerProvider = () -> appModule.provideAccountingManager(database(appModule));
    this.exchangeRateManagerProvider = appModule::provideExchangeRateManager;
    // Each get() also calls get() on the four providers it depends on, so the first presenter
    // built may be the call that builds the database.
    this.calculatorPresenterProvider = () -> appModule.provideRepository(accountingManagerProvider.get(),
        defaultPrefsProvider.get(), ratePrefsProvider.get(), exchangeRateManagerProvider.get());
    this.detailPresenterProvider = () -> appModule.provideAccountingHelper(accountingManagerProvider.get(),
        defaultPrefsProvider.get());
    this.adManagerProvider = () -> appModule.provideAdManager(adPrefsProvider.get());
  }

  /**
   * Checked twice. The outer check skips the lock once the database exists. The inner check stops
   * a thread that waited on the lock from building a second one. For example, if two threads both
   * see null, the first builds the database and the second finds it set and returns it.
   */
  private AppDatabase database(AppModule appModule) {
    if (database == null) {
      synchronized (this) {
        if (database == null) {
          database = appModule.provideDatabase();
        }
      }
    }
    return database;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public void inject(TravelAccountingDetailActivity travelAccountingDetailActivity) {
    travelAccountingDetailActivity.presenter = detailPresenterProvider.get();
    travelAccountingDetailActivity.defaultStorage = defaultPrefsProvider.get();
  }

  @Override
  public void inject(AccountingDescriptionActivity accountingDescriptionActivity) {
    accountingDescriptionActivity.accountingManager = accountingManagerProvider.get();
  }

  @Override
  public void inject(ChartActivity chartActivity) {
    chartActivity.defaultStorage = defaultPrefsProvider.get();
    chartActivity.accountingManager = accountingManagerProvider.get();
  }

  @Override
  public void inject(CurrencyConverter calculatorResultHandler) {
    calculatorResultHandler.defaultStorage = defaultPrefsProvider.get();
    calculatorResultHandler.rateStorage = ratePrefsProvider.get();
  }

  @Override
  public void inject(TravelActivity travelActivity) {
    travelActivity.defaultStorage = defaultPrefsProvider.get();
    travelActivity.accountingManager = accountingManagerProvider.get();
  }

  @Override
  public void inject(AccountActivity accountActivity) {
    accountActivity.accountingManager = accountingManagerProvider.get();
  }

  @Override
  public void inject(ManageExchangeRatesActivity activity) {
    activity.rateStorage = ratePrefsProvider.get();
    activity.defaultStorage = defaultPrefsProvider.get();
  }

  @Override
  public void inject(RateApplication rateApplication) {
    // Hands over the providers rather than instances, the default store first and rates_table
    // second. The RateRepositoryImpl call below passes them in the opposite order, so keep each
    // call's order as it stands.
    RateApplicationInjector.create(defaultPrefsProvider, ratePrefsProvider).injectMembers(rateApplication);
  }

  @Override
  public void inject(AccountingTagActivity accountingTagActivity) {
    accountingTagActivity.accountingManager = accountingManagerProvider.get();
  }

  @Override
  public void inject(CalculatorSettingsActivity activity) {
    activity.defaultStorage = defaultPrefsProvider.get();
  }

  @Override
  public void inject(RecordActivity recordActivity) {
    recordActivity.accountingManager = accountingManagerProvider.get();
    recordActivity.defaultStorage = defaultPrefsProvider.get();
    recordActivity.rateStorage = ratePrefsProvider.get();
  }

  @Override
  public void inject(CalculatorActivity activity) {
    activity.presenter = calculatorPresenterProvider.get();
    activity.defaultPrefs = defaultPrefsProvider.get();
    // AdManager is built around the "ad" store only; it receives the default store later, through
    // its initialize method.
    activity.adsManager = adManagerProvider.get();
  }

  @Override
  public void inject(CalculatorWidgetProvider calculatorWidgetProvider) {
    // The widget is the only target here given the "ad" store directly; every other use of it goes
    // through AdManager.
    calculatorWidgetProvider.defaultStorage = defaultPrefsProvider.get();
    calculatorWidgetProvider.rateStorage = ratePrefsProvider.get();
    calculatorWidgetProvider.adStorage = adPrefsProvider.get();
  }

  @Override
  public void inject(RateRepositoryImpl exchangeRateManager) {
    HolderMembersInjector.create(ratePrefsProvider, defaultPrefsProvider).injectMembers(exchangeRateManager);
  }

  @Override
  public void inject(FlagSelectorDialog flagSelectorDialog) {
    flagSelectorDialog.rateStorage = ratePrefsProvider.get();
    flagSelectorDialog.defaultStorage = defaultPrefsProvider.get();
  }

  @Override
  public void inject(FlagsActivity activity) {
    activity.rateStorage = ratePrefsProvider.get();
    activity.defaultStorage = defaultPrefsProvider.get();
  }

  @Override
  public void inject(SetCustomizeRateActivity activity) {
    activity.ratePrefsManager = ratePrefsProvider.get();
  }

  @Override
  public void inject(GDPRActivity gdprActivity) {
    gdprActivity.defaultStorage = defaultPrefsProvider.get();
  }

  @Override
  public void inject(TagHistoryFragment tagHistoryBottomSheetDialog) {
    tagHistoryBottomSheetDialog.defaultStorage = defaultPrefsProvider.get();
  }

  @Override
  public void inject(RateHistoryActivity rateHistoryActivity) {
    rateHistoryActivity.exchangeRateManager = exchangeRateManagerProvider.get();
  }

  public static final class Builder {
    private AppModule appModule;

    private Builder() {
    }

    public Builder appModule(AppModule appModule) {
      // Rejects null at once, so a missing module fails here rather than at the first injection.
      this.appModule = Objects.requireNonNull(appModule);
      return this;
    }

    public Injector build() {
      // Throws NullPointerException with this message if appModule() was never called. Each
      // build() makes a new injector with its own database slot, so two builds would create two
      // databases.
      return new InjectorBuilder(Objects.requireNonNull(appModule, "appModule must be set"));
    }
  }
}
