/*
 * Keeps a home-screen ledger widget showing the current travel's spending. onUpdate renders on a
 * worker thread. It reads the stored current travel id, loads travels and records through the
 * database, turns them into a LedgerState, and binds either the empty layout or the active layout.
 * It then sets a one-shot alarm for just after the next midnight. Time and timezone changes, that
 * alarm, size changes and the app's last started activity stopping all end in requestRefresh,
 * which loops back into onUpdate. The last of these works only after registerLifecycle has been
 * called. Every tap opens a task with the calculator beneath the target screen.
 */
package tiny.exchangerate.widget

import android.app.AlarmManager
import android.app.Application
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextPaint
import android.util.TypedValue
import android.app.Activity
import android.view.View
import android.widget.RemoteViews

import accounting.LedgerDates
import accounting.MoneyFormatter
import accounting.findTravel

import icons.FlagIcons

import java.util.Calendar

import kotlin.concurrent.thread

import storage.LedgerStore

import timber.log.Timber

import tiny.exchangerate.R
import tiny.exchangerate.RateApplication
import tiny.exchangerate.ui.accounting.RecordActivity
import tiny.exchangerate.ui.accounting.TravelActivity
import tiny.exchangerate.ui.accounting.detail.TravelAccountingDetailActivity
import tiny.exchangerate.ui.calculator.CalculatorActivity

import widgetui.FooterFit
import widgetui.WidgetTheme

class LedgerWidgetProvider : AppWidgetProvider() {

    /**
     * Any failure in the loop is logged rather than thrown, so the finally block still ends the
     * async broadcast.
     */
    @Suppress("TooGenericExceptionCaught")
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        // goAsync keeps the broadcast open after onUpdate returns, until pendingResult.finish is
        // called on the worker thread.
        val pendingResult = goAsync()
        thread(name = "ledger-widget") {
            try {
                for (id in appWidgetIds) {
                    // The widget's reported minimum width drives the footer layout choice in
                    // bindTravelState.
                    appWidgetManager.updateAppWidget(id, buildRemoteViews(context, readMinWidth(appWidgetManager, id)))
                }
                // The alarm is set again only when every widget rendered; an exception earlier in
                // the loop skips it.
                scheduleMidnightUpdate(context)
            } catch (e: Exception) {
                Timber.e(e)
            } finally {
                pendingResult.finish()
            }
        }
    }

    override fun onAppWidgetOptionsChanged(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        newOptions: Bundle
    ) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
        // Re-renders just this widget so the footer can switch between inline and wrapped layout
        // for the new width.
        onUpdate(context, appWidgetManager, intArrayOf(appWidgetId))
    }

    override fun onDisabled(context: Context) {
        // The PendingIntent is rebuilt with the same request code, component and action, so it
        // matches the alarm set in scheduleMidnightUpdate.
        val alarmManager = context.getSystemService(AlarmManager::class.java) ?: return
        alarmManager.cancel(midnightPendingIntent(context))
    }

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            // These broadcasts are not handled here directly: requestRefresh sends
            // ACTION_APPWIDGET_UPDATE, which super.onReceive routes to onUpdate.
            Intent.ACTION_TIME_CHANGED, Intent.ACTION_TIMEZONE_CHANGED, ACTION_MIDNIGHT -> requestRefresh(context)
            else -> super.onReceive(context, intent)
        }
    }

    /**
     * Makes visible each view that bindEmptyState hides and hides ledgerEmpty, so the result does
     * not depend on the layout's default visibility.
     */
    private fun bindTravelState(context: Context, views: RemoteViews, travel: LedgerState.Active, availableWidthDp: Int) {
        val money = MoneyFormatter(context)

        views.showVisibility(R.id.ledgerFlag)
        views.setImageViewResource(R.id.ledgerFlag, FlagIcons.resourceFor(context, travel.flagCode))
        views.setTextViewText(R.id.ledgerName, travel.name)
        views.showVisibility(R.id.ledgerToday)

        views.showVisibility(R.id.ledgerAmountRow)
        views.setTextViewText(
            R.id.ledgerSign,
            money.symbol(travel.currency).trim()
        )
        views.setTextViewText(R.id.ledgerAmount, money.format(travel.todayAmount))

        views.showVisibility(R.id.ledgerFooter)
        views.goneVisibility(R.id.ledgerEmpty)

        // Each footer variant picks its label string; all three carry an amount formatted the same
        // way.
        val (labelRes, amount) = when (val budget = travel.footer) {
            is LedgerFooter.Remaining -> R.string.widget_budget_left to budget.amount
            is LedgerFooter.Overspent -> R.string.widget_budget_over to budget.amount
            is LedgerFooter.Total -> R.string.widget_total to budget.amount
        }
        // Only an overspent budget is drawn in the accent color.
        val footerColorRes = if (travel.footer is LedgerFooter.Overspent) R.color.accent else R.color.fg_muted
        val footerColor = context.getColor(footerColorRes)
        val footerLabel = context.getString(labelRes)
        val footerAmount = money.formatWithCurrency(travel.currency, amount)

        // The fit test is only as accurate as this paint matches the footer TextViews: 13sp with
        // tabular figures.
        val paint = TextPaint().apply {
            textSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                13f,
                context.resources.displayMetrics
            )
            fontFeatureSettings = "tnum"
        }
        // Widths are compared in pixels. For example, a 180 dp widget at density 2.0 leaves (180 -
        // 28) * 2.0 = 304 px, with an 8 px gap. A width of 0 from readMinWidth gives a negative
        // limit.
        val density = context.resources.displayMetrics.density
        // 放得下时金额与标签同行显示，否则金额换到下一行
        val fitsInline = FooterFit.fitsOnOneLine(
            paint.measureText(footerLabel),
            paint.measureText(footerAmount),
            (availableWidthDp - 28) * density,
            4 * density,
        )

        views.setTextViewText(R.id.ledgerFooterLabel, footerLabel)
        // The inline copy is blanked rather than hidden. The copy below always gets the text, and
        // only its visibility changes.
        views.setTextViewText(R.id.ledgerFooterAmount, if (fitsInline) footerAmount else "")
        views.setTextViewText(R.id.ledgerFooterAmountBelow, footerAmount)
        views.setViewVisibility(
            R.id.ledgerFooterAmountBelow,
            if (fitsInline) View.GONE else View.VISIBLE
        )
        // One color for all three, so the label matches whichever amount copy is shown.
        for (id in listOf(
            R.id.ledgerFooterLabel,
            R.id.ledgerFooterAmount,
            R.id.ledgerFooterAmountBelow
        )) {
            views.setTextColor(id, footerColor)
        }

        views.setTextViewText(R.id.ledgerAddText, context.getString(R.string.widget_add_expense))
        views.setOnClickPendingIntent(
            R.id.widgetRoot,
            buildPendingIntent(
                context,
                requestCode = REQ_ROOT,
                target = Intent(context, TravelAccountingDetailActivity::class.java)
            )
        )
        // REQ_ADD and REQ_ROOT keep the two PendingIntents apart. FLAG_UPDATE_CURRENT replaces
        // extras on a matching intent, so travel_id follows the current travel.
        views.setOnClickPendingIntent(
            R.id.ledgerAdd,
            buildPendingIntent(
                context,
                requestCode = REQ_ADD,
                target = Intent(context, RecordActivity::class.java)
                    .putExtra("method", "method_create")
                    .putExtra("travel_id", travel.travelId)
            )
        )
    }

    private fun RemoteViews.showVisibility(viewId: Int) {
        setViewVisibility(viewId, View.VISIBLE)
    }

    private fun RemoteViews.goneVisibility(viewId: Int) {
        setViewVisibility(viewId, View.GONE)
    }

    /**
     * Counts started activities and refreshes the widget each time the count falls to zero, that
     * is, when the app's last visible activity stops.
     */
    private class ActivityForegroundTracker(
        private val application: Application
    ) : Application.ActivityLifecycleCallbacks {
        private var startedCount = 0

        override fun onActivityStarted(activity: Activity) {
            startedCount++
        }

        override fun onActivityStopped(activity: Activity) {
            // Clamped so that a stop without a counted start, such as for an activity started
            // before registration, gives 0 and a refresh instead of -1.
            startedCount = (startedCount - 1).coerceAtLeast(0)
            if (startedCount == 0) {
                requestRefresh(application)
            }
        }

        /**
         * Only start and stop events change the count.
         */
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        }

        override fun onActivityResumed(activity: Activity) {
        }

        override fun onActivityPaused(activity: Activity) {
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        override fun onActivityDestroyed(activity: Activity) {
        }
    }

    private class LedgerLoadCoroutine(
        private val travelId: String?,
    ) {
        /**
         * Runs inside database().execute with the store; the whole read happens in one execute
         * call.
         */
        suspend fun invoke(store: LedgerStore): LedgerState {
            val travels = store.travels()
            val travel = travels.findTravel(travelId)
            // With no matching travel, no records are read and the factory gets an empty record
            // list.
            val balance = travel?.let { store.records(it.id) }
            // today is read on each load, so the refresh from the midnight alarm renders against
            // the new day.
            return LedgerStateFactory.create(travel, balance ?: emptyList(), LedgerDates.today())
        }
    }

    companion object {
        /**
         * Must equal the action set in midnightPendingIntent for onReceive to treat the alarm as a
         * refresh.
         */
        internal const val ACTION_MIDNIGHT = "tiny.exchangerate.widget.LEDGER_MIDNIGHT"
        /**
         * Each PendingIntent kind has its own request code, so none replaces another.
         */
        private const val REQ_MIDNIGHT = 7203
        private const val REQ_ROOT = 7201
        private const val REQ_ADD = 7202

        /**
         * Does nothing when no widget is placed. Otherwise it sends an explicit update for all
         * placed ids to this provider, so a refresh always covers every instance.
         */
        fun requestRefresh(context: Context) {
            val manager = AppWidgetManager.getInstance(context)
            val widgetProvider = ComponentName(context, LedgerWidgetProvider::class.java)
            val ids = manager.getAppWidgetIds(widgetProvider)
            if (ids.isEmpty()) return
            Intent(context, LedgerWidgetProvider::class.java).apply {
                action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
            }.also(context::sendBroadcast)
        }

        /**
         * Each call registers another tracker, so calling it more than once sends duplicate
         * refreshes.
         */
        fun registerLifecycle(application: Application) {
            application.registerActivityLifecycleCallbacks(ActivityForegroundTracker(application))
        }

        /**
         * Gives 00:00:30 on the next calendar day in the default time zone. A time of 23:10 gives
         * 80 minutes 30 seconds later; 00:00:10 gives a day and 20 seconds later, not the same
         * night. The day addition rolls over year ends.
         */
        fun nextMidnight(nowMs: Long): Long = Calendar.getInstance().apply {
            timeInMillis = nowMs
            add(Calendar.DAY_OF_YEAR, 1)
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 30)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis
    }

    /**
     * Gives 0 when the options bundle is missing or has no minimum width.
     */
    private fun readMinWidth(appWidgetManager: AppWidgetManager, appWidgetId: Int): Int =
        appWidgetManager.getAppWidgetOptions(appWidgetId)
            ?.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH) ?: 0

    /**
     * Reverses each visibility that bindTravelState sets. The add button here opens travel
     * creation, with no travel_id.
     */
    private fun bindEmptyState(context: Context, views: RemoteViews) {
        views.goneVisibility(R.id.ledgerFlag)
        views.setTextViewText(R.id.ledgerName, context.getString(R.string.ledger_title))
        views.goneVisibility(R.id.ledgerToday)
        views.goneVisibility(R.id.ledgerAmountRow)
        views.goneVisibility(R.id.ledgerFooter)
        views.showVisibility(R.id.ledgerEmpty)
        views.setTextViewText(R.id.ledgerAddText, context.getString(R.string.ledger_new_travel))
        views.setOnClickPendingIntent(
            R.id.widgetRoot,
            buildPendingIntent(
                context,
                requestCode = REQ_ROOT,
                target = Intent(context, TravelAccountingDetailActivity::class.java)
            )
        )
        views.setOnClickPendingIntent(
            R.id.ledgerAdd,
            buildPendingIntent(
                context,
                requestCode = REQ_ADD,
                target = Intent(context, TravelActivity::class.java)
                    .putExtra("method", "method_create")
            )
        )
    }

    private fun buildRemoteViews(context: Context, availableWidthDp: Int): RemoteViews {
        val model = RateApplication.services()
        // The current travel of the old screens; 0, nothing stored, counts as no current travel.
        val travelId = model.preferences()
            .getInt(
                "pref_accounting_current_travel",
                0
            )
            .takeIf { it != 0 }?.toString()
        // execute returns the state directly, so this blocks the worker thread, not the main
        // thread.
        val state = model.database().execute(LedgerLoadCoroutine(travelId)::invoke)

        // A new RemoteViews each time, fully replaced by updateAppWidget, so nothing carries over
        // from earlier renders.
        val views = RemoteViews(context.packageName, R.layout.widget_ledger)
        // Styled before binding, so the per-state calls that follow, such as footer colors, are
        // applied last.
        WidgetTheme.style(context, views, WidgetTheme.currentPalette())

        when (state) {
            LedgerState.Empty -> bindEmptyState(context, views)
            is LedgerState.Active -> bindTravelState(context, views, state, availableWidthDp)
        }

        return views
    }

    /**
     * Built the same way for setting and cancelling the alarm, so the two calls refer to one
     * PendingIntent.
     */
    private fun midnightPendingIntent(context: Context): PendingIntent =
        PendingIntent.getBroadcast(
            context,
            REQ_MIDNIGHT,
            Intent(context, LedgerWidgetProvider::class.java).setAction(ACTION_MIDNIGHT),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

    private fun scheduleMidnightUpdate(context: Context) {
        val alarmManager = context.getSystemService(AlarmManager::class.java) ?: return
        val trigger = nextMidnight(System.currentTimeMillis())
        // RTC does not wake the device; the alarm fires once the device is next awake. Setting it
        // again with the same PendingIntent replaces the earlier alarm, so only one is pending.
        alarmManager.set(AlarmManager.RTC, trigger, midnightPendingIntent(context))
    }

    /** 点击后跳转：以计算器页为栈底打开目标页，Back 回计算器。 */
    private fun buildPendingIntent(
        context: Context,
        requestCode: Int,
        target: Intent
    ): PendingIntent = TaskStackBuilder.create(context)
        .addNextIntent(Intent(context, CalculatorActivity::class.java))
        .addNextIntent(target)
        .getPendingIntent(
            requestCode,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )!!
}
