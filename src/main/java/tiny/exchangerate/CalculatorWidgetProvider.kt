/*
 * Runs a home-screen calculator widget that converts an amount typed in the selected currency into
 * up to three row currencies. Every button is bound to a broadcast PendingIntent back to this
 * provider, and the intent's action string names the button. onReceive dispatches on that action:
 * it swaps rows, refreshes rates, opens CalculatorActivity, or passes the string to
 * CalculatorEngine as a key. State is kept in the "Default" PreferenceStore between broadcasts:
 * the row list and the selected row as JSON, and the engine's in-progress state under
 * tempWidgetCalculatingValue. That engine state is restored before each key and saved after it.
 */
package tiny.exchangerate

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.RemoteViews
import app.currency.CurrencyConverter
import org.json.JSONArray
import org.json.JSONObject
import app.settings.CurrencyRate
import rate.repository.RateRepositoryImpl
import ui.PreferenceStore
import tiny.exchangerate.ui.calculator.CalculatorActivity
import util.CalculatorEngine
import util.CurrencyNames
import util.DateUtils
import java.util.Date
import javax.inject.Inject
import javax.inject.Named

class CalculatorWidgetProvider : AppWidgetProvider() {
    /**
     * The three row slots in the layout; the arrays below are indexed by the same row number, and
     * this size caps how many rows can ever show.
     */
    private val rowViewIds = arrayOf(R.id.row0, R.id.row1, R.id.row2)
    private val flagIconViewIds =
        arrayOf(R.id.flagIcon0, R.id.flagIcon1, R.id.flagIcon2)
    private val symbolViewIds = arrayOf(R.id.symbol0, R.id.symbol1, R.id.symbol2)
    private val calculatingTextViewIds =
        arrayOf(R.id.calculatingText0, R.id.calculatingText1, R.id.calculatingText2)
    private val signViewIds = arrayOf(R.id.sign0, R.id.sign1, R.id.sign2)

    /**
     * Holds the row JSON, the selected row, the calculator state, the row count, the sign toggle
     * and the last update time.
     */
    @Inject
    @Named("Default")
    lateinit var defaultStorage: PreferenceStore

    @Inject
    @Named("Rate")
    lateinit var rateStorage: PreferenceStore

    /**
     * Read only for the "buy_donate" flag, which hides the enable button.
     */
    @Inject
    @Named("Ad")
    lateinit var adStorage: PreferenceStore

    /**
     * Injection runs while the receiver is being constructed, so RateApplication.appComponent must
     * already be set when the system creates this receiver.
     */
    init {
        RateApplication.appComponent.inject(this)
    }

    /**
     * Clearing the stored state as well as the texts means the next key press restores an engine
     * with an empty state.
     */
    private fun resetCalculatingText(remoteViews: RemoteViews, prefs: PreferenceStore) {
        remoteViews.setTextViewText(R.id.selectedCalculatingText, "")
        for (id in calculatingTextViewIds) {
            remoteViews.setTextViewText(id, "")
        }
        prefs.putString(tempWidgetCalculatingValue, "")
    }

    /**
     * updateAppWidget replaces a widget's views as a whole, so every push goes through this full
     * render and the click intents stay attached.
     */
    private fun renderWidget(context: Context, remoteViews: RemoteViews, appWidgetId: Int) {
        bindButtonClicks(context, remoteViews, appWidgetId)
        renderSelectedRow(context, remoteViews)
        renderRows(context, remoteViews)
        updateLastUpdateTime(context, remoteViews)
        updateEnableVisibility(remoteViews)
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)

        // One RemoteViews is shared by all ids; bindButtonClicks rebinds it before each push, so
        // each widget's intents carry its own id.
        val appWidgetView = RemoteViews(
            context.packageName, R.layout.widget_calculator
        )

        // A system update drops any expression in progress.
        defaultStorage.putString(tempWidgetCalculatingValue, "")
        resetCalculatingText(appWidgetView, defaultStorage)
        for (appWidgetId in appWidgetIds) {
            renderWidget(context, appWidgetView, appWidgetId)
            appWidgetManager.updateAppWidget(appWidgetId, appWidgetView)
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)

        val appWidgetManager = AppWidgetManager.getInstance(context)
        val remoteViews = RemoteViews(
            context.packageName, R.layout.widget_calculator
        )

        val action = intent.action
        // A missing extra gives 0, and the check after the when uses that 0 to tell system
        // broadcasts apart from button presses.
        val appWidgetId = intent.getIntExtra(id, 0)
        if (action != null) {
            when (action) {
                // Each row action passes the index of the row slot that was tapped.
                row0ClickAction -> {
                    handleRowClick(0, context, remoteViews, appWidgetId)
                }

                row1ClickAction -> {
                    handleRowClick(1, context, remoteViews, appWidgetId)
                }

                row2ClickAction -> {
                    handleRowClick(2, context, remoteViews, appWidgetId)
                }

                // The returned calls run asynchronously. Only onCompleted() writes and shows the new time;
                // the value and error handlers change nothing.
                updateAction -> {
                    // A new repository is made on each press. doOnSubscribe comes after
                    // subscribeOn, so it runs during subscribe() on this thread. The loading text
                    // and the cleared results are therefore already in remoteViews when it is
                    // pushed at the end of onReceive.
                    RateRepositoryImpl(context).loadLatestRates()
                        .subscribeOn(rx.schedulers.Schedulers.io())
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .doOnSubscribe { showLoadingState(remoteViews, context, this) }
                        .subscribe(object : rx.Subscriber<List<CurrencyRate?>>() {
                            public override fun onNext(value: List<CurrencyRate?>) {
                            }

                            override fun onError(e: Throwable?) {
                            }

                            public override fun onCompleted() {
                                val dateString = DateUtils.format(Date())
                                // updateLastUpdateTime reads this key on every later render.
                                defaultStorage.putString("last_update_rate_time", dateString)

                                val updatedTimeText = context.getString(
                                    R.string.last_update_rate_time,
                                    dateString
                                )
                                remoteViews.setTextViewText(R.id.updatedTime, updatedTimeText)

                                // observeOn posts this call to the main thread, so it runs after
                                // onReceive returns. By then remoteViews has been fully rendered
                                // below, and this push carries the whole layout plus the new time.
                                appWidgetManager.updateAppWidget(appWidgetId, remoteViews)
                            }
                        })
                }

                enableWidgetAction -> {
                    val intentEnable = Intent(context, CalculatorActivity::class.java)
                    intentEnable.action = enableWidgetAction
                    // NEW_TASK is required because the activity is started from a receiver's
                    // Context rather than an Activity.
                    intentEnable.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context.startActivity(intentEnable)
                }

                else -> {
                    // Any other action is treated as a key label, for example "7", "00", "÷",
                    // clearAction or backAction.
                    handleCalculatorAction(remoteViews, action)
                }
            }
        }

        // Runs for every broadcast from a widget's own button (a system broadcast names no widget
        // and was handled whole by onUpdate). The views are rendered whole first, so the widget
        // keeps its rows and click handlers. For update, this push happens before onCompleted().
        if (appWidgetId == 0) return
        renderWidget(context, remoteViews, appWidgetId)
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews)
    }

    /**
     * The action string keeps each button distinct and the request code (the widget id) each
     * widget. FLAG_UPDATE_CURRENT rewrites the extras on a match.
     */
    private fun createButtonIntent(
        context: Context,
        action: String,
        appWidgetId: Int
    ): PendingIntent {
        // The explicit component routes each press only to this provider.
        val intent = Intent(context, CalculatorWidgetProvider::class.java)
        intent.action = action

        // onReceive reads the widget id back from the "id" extra.
        intent.putExtra(id, appWidgetId)
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)

        // FLAG_IMMUTABLE exists only from API 23, so older devices get a PendingIntent without it.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.getBroadcast(
                context,
                appWidgetId,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        } else {
            PendingIntent.getBroadcast(
                context,
                appWidgetId,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        }
    }

    /**
     * The result is the smallest of the stored rows, the user setting and the three slots. For
     * example, with 5 stored rows and rate_rows_num 2 it gives 2, and with 1 stored row and the
     * default of 3 it gives 1.
     */
    private fun getVisibleRowCount(): Int {
        val userRowCount = defaultStorage.getInt("rate_rows_num", 3)
        return minOf(loadRowsJson().length(), userRowCount, rowViewIds.size)
    }

    /**
     * The row JSON is re-parsed from storage on each call; "identity" picks the flag and "symbol"
     * the text.
     */
    private fun getFlagResource(context: Context, index: Int): Int {
        val identity = loadRowsJson().getJSONObject(index).getString("identity")
        return CurrencyNames.getFlagResId(context, identity)
    }

    private fun getRowSymbol(index: Int): String {
        return loadRowsJson().getJSONObject(index).getString("symbol")
    }

    private fun getCurrencySign(context: Context, index: Int): String {
        val symbol = loadRowsJson().getJSONObject(index).getString("symbol")
        return CurrencyNames.getSign(context, symbol)
    }

    /**
     * Swaps the tapped row with the selected currency. For example, selected USD and rows [EUR,
     * JPY, GBP]: tapping row 1 selects JPY and leaves the rows as [EUR, USD, GBP]. Results are
     * cleared first because they were computed for the old base currency.
     */
    private fun handleRowClick(
        index: Int,
        context: Context,
        remoteViews: RemoteViews,
        appWidgetId: Int
    ) {
        resetCalculatingText(remoteViews, defaultStorage)

        val jsonArray = loadRowsJson()
        val selectedJson = loadSelectedRow()

        val clickedJSON = jsonArray.getJSONObject(index)
        saveSelectedRow(clickedJSON)

        // put(index, …) replaces the entry at that index, so the row count stays the same.
        jsonArray.put(index, selectedJson)
        saveRowsJson(jsonArray)

        renderWidget(context, remoteViews, appWidgetId)
    }

    private fun loadRowsJson(): JSONArray {
        // The presets give the initial rows when nothing is stored yet.
        return JSONArray(
            defaultStorage.getString(
                "row_json_array",
                PreferenceStore.presets.defaultRowsJson()
            )
        )
    }

    private fun saveRowsJson(value: JSONArray) {
        defaultStorage.putString("row_json_array", value.toString())
    }

    private fun loadSelectedRow(): JSONObject {
        return JSONObject(
            defaultStorage.getString(
                "selected_row_json",
                PreferenceStore.presets.defaultSelectedRowJson()
            )
        )
    }

    private fun saveSelectedRow(value: JSONObject) {
        defaultStorage.putString("selected_row_json", value.toString())
    }

    /**
     * For each button, the action string given here is the string handleCalculatorAction later
     * feeds to the engine.
     */
    private fun bindButtonClicks(
        context: Context,
        remoteViews: RemoteViews,
        appWidgetId: Int
    ) {
        remoteViews.setOnClickPendingIntent(
            R.id.dot,
            createButtonIntent(context, ".", appWidgetId)
        )
        remoteViews.setOnClickPendingIntent(
            R.id.zero,
            createButtonIntent(context, "0", appWidgetId)
        )
        remoteViews.setOnClickPendingIntent(
            R.id.doubleZero,
            createButtonIntent(context, "00", appWidgetId)
        )
        remoteViews.setOnClickPendingIntent(
            R.id.one,
            createButtonIntent(context, "1", appWidgetId)
        )
        remoteViews.setOnClickPendingIntent(
            R.id.two,
            createButtonIntent(context, "2", appWidgetId)
        )
        remoteViews.setOnClickPendingIntent(
            R.id.three,
            createButtonIntent(context, "3", appWidgetId)
        )
        remoteViews.setOnClickPendingIntent(
            R.id.four,
            createButtonIntent(context, "4", appWidgetId)
        )
        remoteViews.setOnClickPendingIntent(
            R.id.five,
            createButtonIntent(context, "5", appWidgetId)
        )
        remoteViews.setOnClickPendingIntent(
            R.id.six,
            createButtonIntent(context, "6", appWidgetId)
        )
        remoteViews.setOnClickPendingIntent(
            R.id.seven,
            createButtonIntent(context, "7", appWidgetId)
        )
        remoteViews.setOnClickPendingIntent(
            R.id.eight,
            createButtonIntent(context, "8", appWidgetId)
        )
        remoteViews.setOnClickPendingIntent(
            R.id.nine,
            createButtonIntent(context, "9", appWidgetId)
        )
        remoteViews.setOnClickPendingIntent(
            R.id.update,
            createButtonIntent(context, updateAction, appWidgetId)
        )
        remoteViews.setOnClickPendingIntent(
            R.id.clr,
            createButtonIntent(context, clearAction, appWidgetId)
        )
        remoteViews.setOnClickPendingIntent(
            R.id.delete,
            createButtonIntent(context, backAction, appWidgetId)
        )
        remoteViews.setOnClickPendingIntent(
            R.id.divide,
            createButtonIntent(context, "÷", appWidgetId)
        )
        remoteViews.setOnClickPendingIntent(
            R.id.times,
            createButtonIntent(context, "×", appWidgetId)
        )
        remoteViews.setOnClickPendingIntent(
            R.id.minus,
            createButtonIntent(
                context,
                "\u2212",
                appWidgetId
            )) // minus sign is actually U+2212 which looks the same as a regular dash
        remoteViews.setOnClickPendingIntent(
            R.id.plus,
            createButtonIntent(context, "+", appWidgetId)
        )
        remoteViews.setOnClickPendingIntent(
            R.id.equal,
            createButtonIntent(context, "=", appWidgetId)
        )
        remoteViews.setOnClickPendingIntent(
            R.id.row0,
            createButtonIntent(context, row0ClickAction, appWidgetId)
        )
        remoteViews.setOnClickPendingIntent(
            R.id.row1,
            createButtonIntent(context, row1ClickAction, appWidgetId)
        )
        remoteViews.setOnClickPendingIntent(
            R.id.row2,
            createButtonIntent(context, row2ClickAction, appWidgetId)
        )
        remoteViews.setOnClickPendingIntent(
            R.id.enable,
            createButtonIntent(context, enableWidgetAction, appWidgetId)
        )
    }

    /**
     * A new converter and engine are built for each key. The engine is restored from the saved
     * state, given the update callback, fed the action, and its result() is saved for the next
     * broadcast.
     */
    private fun handleCalculatorAction(remoteViews: RemoteViews, action: String) {
        val calculator = CurrencyConverter()
        val engine = CalculatorEngine()
        engine.restore(defaultStorage.getString(tempWidgetCalculatingValue))
        // The callback writes the converted expression to the selected row and each target's
        // result to its row.
        engine.onUpdate { calculatingText: String, calculatingValue: Double ->
            val resultPair = calculator.recalculate(
                calculatingText,
                calculatingValue
            )
            val resultInfo: CurrencyConverter.Info = resultPair.first

            remoteViews.setTextViewText(R.id.selectedCalculatingText, resultInfo.calculating)
            timber.log.Timber.d(resultInfo.calculating)

            val targets: List<CurrencyConverter.Info> = resultPair.second

            for (i in targets.indices) {
                // Targets past the visible count are skipped. Since that count is at most 3, the
                // index into calculatingTextViewIds also stays in range.
                if (i < getVisibleRowCount()) {
                    remoteViews.setTextViewText(
                        calculatingTextViewIds[i],
                        targets[i].result
                    )
                    timber.log.Timber.d(targets[i].result)
                }
            }
        }
        engine.input(action)
        defaultStorage.putString(tempWidgetCalculatingValue, engine.result())
    }

    /**
     * When "buy_donate" is true the enable container is hidden; otherwise it is shown.
     */
    private fun updateEnableVisibility(remoteViews: RemoteViews) {
        val purchased = adStorage.getBoolean("buy_donate")
        remoteViews.setViewVisibility(
            R.id.enableContainer,
            if (purchased) View.GONE else View.VISIBLE
        )
    }

    private fun updateLastUpdateTime(context: Context, remoteViews: RemoteViews) {
        val storedTimestamp =
            defaultStorage.getString("last_update_rate_time")
        // The stored time is formatted into the string resource.
        val lastUpdatedTimeText = context.getString(R.string.last_update_rate_time, storedTimestamp)

        remoteViews.setTextViewText(R.id.updatedTime, lastUpdatedTimeText)
    }

    /**
     * The flag, symbol and sign all come from the stored selected row; the sign is hidden when
     * "show_currency_sign" is false.
     */
    private fun renderSelectedRow(context: Context, remoteViews: RemoteViews) {
        val showSign = defaultStorage.getBoolean("show_currency_sign", true)
        remoteViews.setImageViewResource(
            R.id.selectedFlagIcon,
            CurrencyNames.getFlagResId(context, loadSelectedRow().getString("identity"))
        )
        val symbol: String = loadSelectedRow().getString("symbol")
        remoteViews.setTextViewText(R.id.selectedSymbol, symbol)
        remoteViews.setTextViewText(R.id.selectedSign, CurrencyNames.getSign(context, symbol))
        remoteViews.setViewVisibility(R.id.selectedSign, if (showSign) View.VISIBLE else View.GONE)
    }

    /**
     * Fills the flag, symbol and sign for the first getVisibleRowCount() rows.
     */
    private fun renderRows(context: Context, remoteViews: RemoteViews) {
        val showSign = defaultStorage.getBoolean("show_currency_sign", true)

        val visibleCount: Int = getVisibleRowCount()
        for (i in 0 until visibleCount) {
            remoteViews.setImageViewResource(flagIconViewIds[i], getFlagResource(context, i))
        }

        for (i in 0 until getVisibleRowCount()) {
            remoteViews.setTextViewText(symbolViewIds[i], getRowSymbol(i))
        }

        for (i in 0 until getVisibleRowCount()) {
            remoteViews.setTextViewText(signViewIds[i], getCurrencySign(context, i))
            remoteViews.setViewVisibility(signViewIds[i], if (showSign) View.VISIBLE else View.GONE)
        }

        // All three rows are hidden first and then the first visibleCount are shown, so the
        // outcome does not depend on the layout's default visibility. For example, a count of 2
        // leaves row2 GONE.
        for (rowViewId: Int in rowViewIds) {
            remoteViews.setViewVisibility(rowViewId, View.GONE)
        }

        for (i in 0 until getVisibleRowCount()) {
            remoteViews.setViewVisibility(rowViewIds[i], View.VISIBLE)
        }
    }

    /**
     * The action strings double as button identities, and "id" is the extra key that carries the
     * widget id.
     */
    companion object {
        private const val row0ClickAction = "row0_click"
        private const val row1ClickAction = "row1_click"
        private const val row2ClickAction = "row2_click"
        private const val updateAction = "update"
        private const val clearAction = "clear"
        private const val backAction = "back"
        private const val enableWidgetAction = "enable_widget"
        private const val tempWidgetCalculatingValue = "temp_widget_calculating_value"
        private const val id = "id"

        /**
         * Takes the provider so that this companion function can reach its private
         * resetCalculatingText and defaultStorage.
         */
        private fun showLoadingState(
            remoteViews: RemoteViews,
            context: Context,
            provider: CalculatorWidgetProvider
        ) {
            remoteViews.setTextViewText(R.id.updatedTime, context.getString(R.string.loading_text))
            provider.resetCalculatingText(remoteViews, provider.defaultStorage)
        }
    }
}
