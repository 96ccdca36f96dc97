/*
 * Declares one inject overload for each screen, dialog, widget, repository and application class
 * listed, so an implementation can fill each of these objects with its dependencies. Kotlin
 * chooses the overload from the argument's declared type at compile time, not from its runtime
 * class. The two extension functions at the end only forward to the matching overloads under
 * distinct names.
 */
package app.core

import app.currency.CurrencyConverter
import hj.FlagSelectorDialog
import app.taghistory.TagHistoryFragment
import rate.repository.RateRepositoryImpl
import tiny.exchangerate.CalculatorWidgetProvider
import tiny.exchangerate.RateApplication
import tiny.exchangerate.ui.CalculatorSettingsActivity
import tiny.exchangerate.ui.GDPRActivity
import tiny.exchangerate.ui.RateHistoryActivity
import tiny.exchangerate.ui.SetCustomizeRateActivity
import tiny.exchangerate.ui.accounting.RecordActivity
import tiny.exchangerate.ui.accounting.TravelActivity
import tiny.exchangerate.ui.accounting.account.AccountActivity
import tiny.exchangerate.ui.accounting.chart.ChartActivity
import tiny.exchangerate.ui.accounting.description.AccountingDescriptionActivity
import tiny.exchangerate.ui.accounting.detail.TravelAccountingDetailActivity
import tiny.exchangerate.ui.accounting.tag.AccountingTagActivity
import tiny.exchangerate.ui.calculator.CalculatorActivity
import tiny.exchangerate.ui.customizeRate.ManageExchangeRatesActivity
import tiny.exchangerate.ui.flags.FlagsActivity

interface Injector {


    /**
     * The overloads differ only by parameter type. Parameter names play no part in which overload
     * is called, but calls that use named arguments must use the declared names.
     */
    fun inject(travelAccountingDetailActivity: TravelAccountingDetailActivity)

    fun inject(accountingDescriptionActivity: AccountingDescriptionActivity)

    fun inject(chartActivity: ChartActivity)

    /**
     * The parameter name differs from its type, CurrencyConverter; overload resolution uses only
     * the type.
     */
    fun inject(calculatorResultHandler: CurrencyConverter)

    fun inject(travelActivity: TravelActivity)

    fun inject(accountActivity: AccountActivity)

    fun inject(activity: ManageExchangeRatesActivity)

    fun inject(rateApplication: RateApplication)

    fun inject(accountingTagActivity: AccountingTagActivity)

    fun inject(activity: CalculatorSettingsActivity)

    fun inject(recordActivity: RecordActivity)

    fun inject(activity: CalculatorActivity)

    fun inject(calculatorWidgetProvider: CalculatorWidgetProvider)

    fun inject(exchangeRateManager: RateRepositoryImpl)

    fun inject(flagSelectorDialog: FlagSelectorDialog)

    fun inject(activity: FlagsActivity)

    fun inject(activity: SetCustomizeRateActivity)

    fun inject(gdprActivity: GDPRActivity)

    fun inject(tagHistoryBottomSheetDialog: TagHistoryFragment)

    fun inject(rateHistoryActivity: RateHistoryActivity)
}

// The names the ledger chart and the account screen inject themselves by.
fun Injector.injectChartActivity(chartActivity: ChartActivity) = inject(chartActivity)

/**
 * Like injectChartActivity above, this resolves at compile time to inject(AccountActivity) and
 * adds nothing but the name.
 */
fun Injector.injectAccountActivity(accountActivity: AccountActivity) = inject(accountActivity)
