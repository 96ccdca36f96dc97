/*
 * Declares what a BaseView implementer must also provide: mostly parameterless methods, plus a few
 * that take a row count, travel amounts, currency identity strings or a time string.
 */
package app.currency

import base.BaseView

interface CalculatorCallbacks : BaseView {
    fun onKeypadShown()
    fun onDismiss()
    fun onRowSelected()
    fun onEqualsPressed()
    fun onReset()
    fun onClear()
    fun onBackspace()
    fun onRowsRefreshed()
    fun onSettingsOpened()
    fun onRefresh()
    fun onRowCountChanged(rowCount: Int)
    /**
     * Both amounts are Float, while CurrencyConverter keeps rates and results as Double.
     */
    fun onTravelAmountChanged(travelId: Int, targetAmount: Float, rootAmount: Float)
    fun onShowRates()
    fun onCountriesCompared(countryIdentity1: String, countryIdentity2: String)
    fun onCurrencyPairSelected(baseIdentity: String, comparedIdentity: String)
    fun onTimeChanged(time: String)
    fun onResume2()
    fun showTutorialPrompt()
    fun hideLoading()
    fun dismissLoading()
}
