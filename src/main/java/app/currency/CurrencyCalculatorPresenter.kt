/*
 * Drives a currency calculator screen whose rows live in preferences as JSON: one selected row
 * under selected_row_json, and the other rows as an array under row_json_array, each holding
 * identity, symbol and rate. Key presses go to a CalculatorEngine, whose listener, set in attach,
 * hands each result to calculatorViewModel so the rows recompute. Row edits take two steps:
 * selectOtherRow, markSelectedChanged or startAddRow records a pending change and asks the view to
 * refresh, and a later applyRate writes the chosen currency according to that change. Tags
 * snapshot all rows into tag_history, and loadFromTag replays one. Rate downloads and travel
 * lookups run on the io scheduler and report back on the main thread.
 */
package app.currency

import android.content.Context
import app.core.Analytics
import app.model.Travel
import app.settings.CurrencyRate
import uithread.UiSchedulers
import background.BackgroundSchedulers
import util.CalculatorEngine
import util.CurrencyNames
import util.DateUtils
import util.NetworkUtils
import logging.ErrorLogger
import rate.repository.RateRepository
import tiny.exchangerate.data.ExpenseRepository
import ui.PreferenceStore
import mvp.BasePresenter
import app.currency.CalculatorCallbacks as CalculatorView
import observers.ResultObserver
import java.text.NumberFormat
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

class CurrencyCalculatorPresenter(
        private val context: Context,
        private val accountingManager: ExpenseRepository,
        private val defaultPrefs: PreferenceStore,
        private val ratePrefs: PreferenceStore,
        private val exchangeRateManager: RateRepository
) : BasePresenter<CalculatorView>() {

    /**
     * Holds the typed expression; every key, equals, back and clear goes through it, and its
     * results reach the view model only after attach sets the calculating listener.
     */
    private val calculatorEngine: CalculatorEngine = CalculatorEngine()

    /**
     * Receives engine results and is asked to recalculateLast whenever rows, rates or formatting
     * change; all uses are null-safe except in saveTag, which requires it to be set.
     */
    var calculatorViewModel: CurrencyViewModel? = null
    /**
     * Set by selectOtherRow, markSelectedChanged or startAddRow and read by applyRate; it is never
     * cleared, so a second applyRate repeats the same kind of change, and while it is null
     * applyRate stores nothing.
     */
    private var pendingChange: ChangeType? = null
    /**
     * Index into the row_json_array rows, not the selected row; applyRate edits this entry for
     * OTHERS_CHANGE.
     */
    private var selectedRow = 0
    /**
     * True from the moment a rate request is subscribed until it completes; an error leaves it
     * true.
     */
    private var ratesLoaded = false

    /**
     * Reacts to preference keys by name: formatting keys only recompute, a row count change also
     * resets the view and passes on the new count, row layout keys only reset, and a new update
     * time recomputes and shows it. Any other key is ignored.
     */
    private val prefsListener: (String) -> Unit = {
        when (it) {
            "show_currency_sign", "customize_symbols", "decimal_places_format", "currency_value" -> calculatorViewModel?.recalculateLast()
            "rate_rows_num" -> {
                calculatorViewModel?.recalculateLast()
                view?.onReset()
                view?.onRowCountChanged(loadRateRowCount())
            }
            "row_json_array", "selected_row_json" -> view?.onReset()
            "last_update_rate_time" -> {
                calculatorViewModel?.recalculateLast()
                showLastUpdateTime()
            }
        }
    }

    /**
     * Falls back to 3 rows when no count was ever saved.
     */
    private fun loadRateRowCount() = defaultPrefs.getInt("rate_rows_num", 3)

    private fun getRowArray(): JSONArray {
        // Parses the stored string on every call, so callers get a fresh array and must save it
        // back for edits to persist.
        return JSONArray(defaultPrefs.getString("row_json_array", PreferenceStore.defaultRowArray()))
    }

    private fun getSelectedRowJson(): JSONObject {
        return JSONObject(defaultPrefs.getString("selected_row_json", PreferenceStore.defaultSelectedRow()))
    }

    private fun shouldVibrate() = defaultPrefs.getBoolean("vibrate", true)

    /**
     * isFirst is cleared only from onComplete, so a failed first download leaves it set and the
     * next attach tries the first launch path again.
     */
    private fun runFirstLaunch() {
        fetchRates(showErrorToast = false, showLoading = true, onFinished = { defaultPrefs.putBoolean("isFirst", false) })
    }

    private fun migrateAccountingData() {
        // Seeds default accounting data; the flag is written only when the stream emits, so
        // without an emission the seeding runs again on the next attach.
        if (!defaultPrefs.getBoolean("pref_accounting_data", false)) {
            accountingManager.createDefaultData(context)
                    .subscribeOn(BackgroundSchedulers.io())
                    .observeOn(BackgroundSchedulers.io())
                    .subscribe { defaultPrefs.putBoolean("pref_accounting_data", true) }
        }
    }

    private fun showAccountingIntroIfNeeded(needShow: Boolean) {
        // Shows the intro at most once: needShow comes from hasSingleRecord, and the flag is set
        // right after the view call.
        if (needShow && !defaultPrefs.getBoolean("show_accounting_detail_intro", false)) {
            view?.onBackspace()
            defaultPrefs.putBoolean("show_accounting_detail_intro", true)
        }
    }

    fun observeAccountingStatus() {
        accountingManager.hasSingleRecord()
                .subscribeOn(BackgroundSchedulers.io())
                .observeOn(UiSchedulers.mainThread())
                .subscribe { this.showAccountingIntroIfNeeded(it) }
    }

    /**
     * Runs from doOnSubscribe in fetchRates, as a request starts; it sets ratesLoaded to true, and
     * onComplete sets it back to false.
     */
    private fun onRateRefreshFinished(showLoading: Boolean) {
        if (showLoading) {
            view?.onClear()
        }
        ratesLoaded = true
    }

    private fun showLastUpdateTime() {
        val time = defaultPrefs.getString("last_update_rate_time")
        view?.onTimeChanged(time)
    }

    /**
     * With no travel the view opens settings, and with an empty expression it shows rates;
     * otherwise the expression is evaluated and the travel and root currencies are looked up among
     * the rows.
     */
    private fun updateConversionRates(travel: Travel?) {
        if (travel != null) {
            if (calculatorEngine.currentText().isNotBlank()) {
                pressEquals()

                // The selected row is searched first and then the others; if an identity appears
                // twice the later row wins, and any matching row must have rawCalculating set or
                // the !! throws.
                val current = calculatorViewModel?.getSelectedRow()
                val others = calculatorViewModel?.getRows()?.value
                val all = current?.value

                var travelRaw: Float? = null
                var rootRaw: Float? = null
                if (others != null && all != null) {
                    val list = ArrayList<CurrencyConverter.CurrencyRow>()
                    list.add(all)
                    list.addAll(others)
                    for (row in list) {
                        if (row.identity == travel.travelCurrencyIdentity) {
                            travelRaw = row.rawCalculating!!.toFloat()
                        }
                        if (row.identity == travel.rootCurrencyIdentity) {
                            rootRaw = row.rawCalculating!!.toFloat()
                        }
                    }
                }

                // Both amounts are needed; if either currency is not on screen, the view only gets
                // onEqualsPressed.
                if (travelRaw != null && rootRaw != null) {
                    view?.onTravelAmountChanged(travel.id, travelRaw, rootRaw)
                } else {
                    view?.onEqualsPressed()
                }
            } else {
                view?.onShowRates()
            }
        } else {
            view?.onSettingsOpened()
        }
    }

    /**
     * Reads the stored travel id only when hasTravels reported travels; in observeCurrentTravel
     * this runs inside map, so the database lookup stays on the io scheduler.
     */
    private fun findCurrentTravel(exist: Boolean): Travel? {
        var travel: Travel? = null
        if (exist) {
            val id = defaultPrefs.getInt("pref_accounting_current_travel")
            travel = accountingManager.getDatabase().travelDao().findById(id)
        }
        return travel
    }

    /**
     * The saved count is one less than the number of currencies because one of them becomes the
     * selected row, and each rate is read from ratePrefs by symbol, not from the tag. Example:
     * four currencies give three rows.
     */
    fun loadFromTag(tagJSONObject: JSONObject) {
        val currencies = tagJSONObject.getJSONArray("currencies")
        saveRowCount(currencies.length() - 1)
        val thiz = JSONArray()
        var selectedResult = ""
        var selectedOriginResult = ""
        for (i in 0 until currencies.length()) {
            val json = currencies.getJSONObject(i)
            val identity = json.getString("country")
            val symbol = json.getString("symbol")
            val rate = ratePrefs.getFloat(symbol)

            val thatJson = JSONObject()
            thatJson.put("identity", identity)
            thatJson.put("symbol", symbol)
            thatJson.put("rate", rate)

            val isSelected = json.optBoolean("selected", false)
            if (isSelected) {
                val sign = json.getString("sign")
                val result = json.getString("result")
                // The sign is stripped so only the expression is left to replay.
                selectedResult = result.replace(sign, "").trim()
                selectedOriginResult = json.optString("result_unformatted", "")
                saveSelectedRow(thatJson)
            } else {
                thiz.put(thatJson)
            }
        }
        saveRowArray(thiz)
        // Clears the engine before replaying keys so the tag's expression is not appended to the
        // current one.
        clearEntry()

        // parse origin and then input keys
        val defaultNumFormat = NumberFormat.getNumberInstance(Locale.US).also { it.maximumFractionDigits = 15 }
        // Without result_unformatted only the formatted result exists, so each number between
        // operators is parsed in the device locale and rewritten in US form before it is pressed
        // key by key. Example: in a German locale, 12,5+3 becomes 12.5+3.
        if (selectedOriginResult.isBlank()) {
            val numFormat = NumberFormat.getNumberInstance(Locale.getDefault()).also { it.maximumFractionDigits = 15 }
            val ops = "[÷+×−]".toRegex().split(selectedResult).filter { it.isNotEmpty() }
            for (op in ops) {
                val code = defaultNumFormat.format(numFormat.parse(op).toDouble())
                selectedResult = selectedResult.replace(op, code, false)
            }
            for (i in 0 until selectedResult.length) {
                pressKey(selectedResult[i].toString())
            }
        } else {
            for (i in 0 until selectedOriginResult.length) {
                pressKey(selectedOriginResult[i].toString())
            }
        }
    }

    /**
     * Writes the selected row first, then each other row with its result from the view model; row
     * i of row_json_array is paired with others[i], so both lists must line up.
     */
    fun saveTag(name: String) {
        val thiz = JSONArray()
        val targetIdentity = getSelectedRowJson().getString("identity")
        val targetSymbol = getSelectedRowJson().getString("symbol")
        val selectedRow = this.calculatorViewModel!!.getSelectedRow().value!!
        var thatJson = JSONObject()
        thatJson.put("country", targetIdentity)
        thatJson.put("symbol", targetSymbol)
        thatJson.put("currencyName", CurrencyNames.nameFor(context, targetSymbol))
        thatJson.put("result", selectedRow.result)
        thatJson.put("selected", true)
        thatJson.put("result_unformatted", selectedRow.rawCalculating)
        thiz.put(thatJson)

        val others = this.calculatorViewModel!!.getRows().value!!
        for (i in 0 until getRowArray().length()) {
            val json = getRowArray().getJSONObject(i)
            val identity = json.getString("identity")
            val symbol = json.getString("symbol")
            thatJson = JSONObject()
            thatJson.put("country", identity)
            thatJson.put("symbol", symbol)
            thatJson.put("currencyName", CurrencyNames.nameFor(context, symbol))
            thatJson.put("result", others[i].result)
            thatJson.put("selected", false)
            thatJson.put("result_unformatted", others[i].rawCalculating)
            thiz.put(thatJson)
        }

        val tagObject = JSONObject()
        tagObject.put("name", name)
        tagObject.put("currencies", thiz)

        val tagArray = JSONArray(defaultPrefs.getString("tag_history", "[]"))
        tagArray.put(tagObject)
        val limit = 100
        // Keeps at most 100 tags: once a 101st is added, the oldest at index 0 is dropped.
        if (tagArray.length() > limit) {
            tagArray.remove(0)
        }
        defaultPrefs.putString("tag_history", tagArray.toString())
        view?.onRefresh()
        Analytics.instance.logEvent("created_tag")
    }

    fun observeCurrentTravel() {
        accountingManager.hasTravels()
                .map { this.findCurrentTravel(it) }
                .subscribeOn(BackgroundSchedulers.io())
                .observeOn(UiSchedulers.mainThread())
                .subscribe { this.updateConversionRates(it) }
    }

    /**
     * Pairs the selected row's identity with the identity at position in row_json_array; a
     * position out of range makes the JSON lookup throw.
     */
    fun compareCountries(position: Int) {
        val selectedRowIdentity = getSelectedRowJson().getString("identity")
        val rowIdentity = getRowIdentity(position)
        view?.onCountriesCompared(selectedRowIdentity, rowIdentity)
    }

    fun setBaseCountry(position: Int) {
        val selectedRowIdentity = getSelectedRowJson().getString("identity")
        val rowIdentity = getRowIdentity(position)
        view?.onCurrencyPairSelected(selectedRowIdentity, rowIdentity)
    }

    fun showTutorialOnce() {
        if (!defaultPrefs.getBoolean("v3_tutorial", false)) {
            defaultPrefs.putBoolean("v3_tutorial", true)
            view?.showTutorialPrompt()
        }
    }

    private fun getRowIdentity(position: Int): String {
        return getRowArray().getJSONObject(position).getString("identity")
    }

    fun goBack() {
        calculatorEngine.press("back")
    }

    fun clearEntry() {
        calculatorEngine.press("clear")
    }

    fun pressEquals() {
        calculatorEngine.press("=")
    }

    fun pressKey(key: String) {
        calculatorEngine.press(key)
    }

    /**
     * Only records the target row; the currency itself arrives later through applyRate.
     */
    fun selectOtherRow(position: Int) {
        pendingChange = ChangeType.OTHERS_CHANGE
        selectedRow = position
        view?.onRowsRefreshed()
        Analytics.instance.logEventWithContent("switch_flag", position.toString())
    }

    /**
     * Swaps the selected row with the row at position in storage, then clears the engine and
     * resets the view.
     */
    fun switchCurrentRow(position: Int) {
        val rowArray = getRowArray()
        val positionJson = rowArray.getJSONObject(position)
        val selectedJson = getSelectedRowJson()
        defaultPrefs.putString("selected_row_json", positionJson.toString())
        rowArray.put(position, selectedJson)
        defaultPrefs.putString("row_json_array", rowArray.toString())
        calculatorEngine.press("clear")
        view?.onReset()
        Analytics.instance.logEventWithContent("switch_current_row", position.toString())
    }

    fun markSelectedChanged() {
        pendingChange = ChangeType.SELECTED_CHANGE
        view?.onRowsRefreshed()
    }

    private enum class ChangeType {
        OTHERS_CHANGE,
        SELECTED_CHANGE,
        ADD
    }

    /**
     * Applies pendingChange: OTHERS_CHANGE overwrites the entry at selectedRow, SELECTED_CHANGE
     * replaces the selected row, and ADD appends a new row. The recompute and reset run in every
     * case, including null.
     */
    fun applyRate(rate: Float, identity: String, symbol: String) {
        when (pendingChange) {
            CurrencyCalculatorPresenter.ChangeType.OTHERS_CHANGE -> {
                val rowArray = getRowArray()
                val obj = rowArray.getJSONObject(selectedRow)
                obj.put("identity", identity)
                obj.put("symbol", symbol)
                obj.put("rate", rate)
                rowArray.put(selectedRow, obj)
                saveRowArray(rowArray)
            }
            CurrencyCalculatorPresenter.ChangeType.SELECTED_CHANGE -> {
                val obj = JSONObject()
                obj.put("identity", identity)
                obj.put("symbol", symbol)
                obj.put("rate", rate)
                saveSelectedRow(obj)
            }
            CurrencyCalculatorPresenter.ChangeType.ADD -> {
                val obj = JSONObject()
                obj.put("identity", identity)
                obj.put("symbol", symbol)
                obj.put("rate", rate)
                val array = getRowArray()
                array.put(obj)
                saveRowArray(array)
            }
            null -> {}
        }
        calculatorViewModel?.recalculateLast()
        view?.onReset()
    }

    /**
     * Offline, nothing is requested, and the view is told only when showErrorToast is set. Online,
     * the list from loadLatestRates is not used here; onComplete stamps the update time,
     * recomputes, shows the time and then runs onFinished. Errors are only logged, so onFinished
     * is skipped.
     */
    fun fetchRates(showErrorToast: Boolean = false,
                   showLoading: Boolean = true,
                   onFinished: (() -> Unit)? = null) {
        if (NetworkUtils.isOnline(context)) {
            exchangeRateManager.loadLatestRates()
                    .subscribeOn(BackgroundSchedulers.io())
                    .observeOn(UiSchedulers.mainThread())
                    .doOnSubscribe { onRateRefreshFinished(showLoading = showLoading) }
                    .subscribe(object : ResultObserver<List<CurrencyRate>>() {
                        override fun onNext(list: List<CurrencyRate>) {

                        }

                        override fun onComplete() {
                            defaultPrefs.putString("last_update_rate_time", DateUtils.format(Date()))
                            if (showLoading) {
                                view?.onResume2()
                            }
                            calculatorViewModel?.recalculateLast()
                            showLastUpdateTime()
                            ratesLoaded = false
                            onFinished?.invoke()
                        }

                        override fun onError(e: Throwable) {
                            ErrorLogger.log(e)
                        }
                    })
        } else {
            if (showErrorToast) {
                view?.onRowSelected()
            }
        }
    }

    /**
     * Removes both listeners that attach added, so later preference changes and engine results no
     * longer reach this presenter.
     */
    override fun onDestroy() {
        super.onDestroy()

        defaultPrefs.removeListener(prefsListener)
        calculatorEngine.setCalculatingListener(null)
    }

    private fun saveRowCount(num: Int) {
        defaultPrefs.putInt("rate_rows_num", num)
    }

    private fun saveRowArray(array: JSONArray) {
        defaultPrefs.putString("row_json_array", array.toString())
    }

    private fun saveSelectedRow(obj: JSONObject) {
        defaultPrefs.putString("selected_row_json", obj.toString())
    }

    fun vibrateIfNeeded() {
        if (shouldVibrate()) {
            view?.onKeypadShown()
        }
    }

    fun startAddRow() {
        pendingChange = ChangeType.ADD
        view?.onRowsRefreshed()
    }

    /**
     * The listeners are set before the first fetch, so its results and the new update time reach
     * the view model. A first launch shows loading and clears isFirst on success; later launches
     * refresh without the loading step or error toast.
     */
    override fun attach(view: CalculatorView) {
        super.attach(view)

        defaultPrefs.addListener(prefsListener)
        calculatorEngine.setCalculatingListener { calculatingText, value ->
            this.calculatorViewModel?.calculate(calculatingText, value)
        }
        this.showLastUpdateTime()
        this.migrateAccountingData()
        if (defaultPrefs.getBoolean("isFirst", true)) {
            runFirstLaunch()
        } else {
            fetchRates(showErrorToast = false, showLoading = false)
        }
    }

    // The names the calculator screen calls these by.
    fun customizeRate(position: Int) = compareCountries(position)

    /**
     * Behaves like applyRate; it adds a row only if startAddRow set ADD as the pending change.
     */
    fun addRow(rate: Float, identity: String, symbol: String) = applyRate(rate, identity, symbol)

    fun onCustomRateSaved() = refreshRows()

    fun onRecordSaved() = observeAccountingStatus()

    fun refreshRates() = fetchRates(showErrorToast = true, showLoading = true)

    @JvmName("assignCalculatorViewModel")
    fun setCalculatorViewModel(viewModel: CurrencyViewModel) {
        calculatorViewModel = viewModel
    }

    fun refreshRows() {
        calculatorViewModel?.recalculateLast()
        view?.onReset()
    }

    /**
     * Removes the row from storage but leaves rate_rows_num unchanged.
     */
    fun deleteRow(position: Int) {
        val currencies = getRowArray()
        currencies.remove(position)
        saveRowArray(currencies)
        calculatorViewModel?.recalculateLast()
    }

    fun showRateRefreshHint() {
        // A loading dialog is dismissed unless a rate request is still running.
        if (!ratesLoaded) {
            view?.onDismiss()
        }
    }
}
