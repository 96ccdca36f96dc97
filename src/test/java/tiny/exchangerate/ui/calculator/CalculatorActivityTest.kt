/*
 * Exercises the calculator screen in Robolectric. It covers keypad input, conversion of every row,
 * row edits through the flags screen and the long-press menu, tags, the hand-off to the ledger,
 * the drawer, and the first-launch and consent paths. Each test seeds the "default" preferences
 * before launch() builds the activity. After every tap or menu action the test settles before
 * reading the selected row or the list rows. Row and tag changes are also checked through the JSON
 * arrays kept in preferences, and RxJava hooks are reset after each test.
 */
package tiny.exchangerate.ui.calculator

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import app.taghistory.TagHistoryFragment
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import hj.LoadingDialogFragment
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import rx.plugins.RxJavaHooks
import testing.Io
import tiny.exchangerate.R
import app.core.AppModule
import tiny.exchangerate.data.ExpenseRepositoryImpl
import tiny.exchangerate.ui.AboutActivity
import tiny.exchangerate.ui.GDPRActivity
import tiny.exchangerate.ui.RateHistoryActivity
import tiny.exchangerate.ui.SetCustomizeRateActivity
import tiny.exchangerate.ui.accounting.RecordActivity
import tiny.exchangerate.ui.accounting.TravelActivity
import tiny.exchangerate.ui.accounting.detail.TravelAccountingDetailActivity
import tiny.exchangerate.ui.flags.FlagsActivity

@RunWith(RobolectricTestRunner::class)
class CalculatorActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("default", Context.MODE_PRIVATE)

    @Before
    fun ioOnOneThread() {
        Io.install()
        // Consent was given earlier, so the calculator stays open on the unpaid path.
        prefs.edit().putBoolean("set_GDPR_consent_value", true).putBoolean("v3_tutorial", true).commit()
    }

    @After
    fun reset() {
        RxJavaHooks.reset()
    }

    /**
     * setup() runs create, start and resume, and the result is settled before the activity is
     * returned.
     */
    private fun launch(): CalculatorActivity =
        Robolectric.buildActivity(CalculatorActivity::class.java).setup().get().also { Io.settle() }

    /**
     * Taps each view in order and settles once at the end, so a key sequence is read as one input.
     */
    private fun CalculatorActivity.press(vararg ids: Int) {
        ids.forEach { findViewById<View>(it).performClick() }
        Io.settle()
    }

    /**
     * Indexes children of the RecyclerView, which match adapter positions while every row is on
     * screen.
     */
    private fun CalculatorActivity.row(index: Int): View =
        findViewById<RecyclerView>(R.id.recyclerView).getChildAt(index)

    private fun CalculatorActivity.rowTexts(id: Int): List<String> {
        val list = findViewById<RecyclerView>(R.id.recyclerView)
        // Reads every child except the list's last one.
        return (0 until list.childCount - 1).map { list.getChildAt(it).findViewById<TextView>(id).text.toString() }
    }

    private fun CalculatorActivity.selected(id: Int) =
        findViewById<View>(R.id.selectedRowView).findViewById<TextView>(id).text.toString()

    private fun latestDialog() = ShadowDialog.getLatestDialog() as MaterialDialog

    /**
     * The dialog's list is laid out at 600 by 600 so its view holders exist. The chosen item is
     * then tapped the way a user would.
     */
    private fun chooseItem(index: Int) {
        val list = latestDialog().recyclerView
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 600, 600)
        list.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
        Io.settle()
    }

    /**
     * Sends a fake menu item with this id through onOptionsItemSelected, then settles.
     */
    private fun CalculatorActivity.menu(id: Int) {
        onOptionsItemSelected(RoboMenuItem(id))
        Io.settle()
    }

    @Test
    fun keypadEditsTheExpressionAndConvertsEveryRow() {
        val activity = launch()
        activity.press(R.id.oneButton, R.id.twoButton, R.id.plusButton, R.id.threeButton)
        // The expression reads "12+3" while the result reads 15. Each row converts the result, not
        // the expression.
        assertEquals(listOf("15", "12+3"), listOf(activity.selected(R.id.resultText), activity.selected(R.id.calculatingText)))
        assertEquals(listOf("481.50", "2,253.00", "20,250.00"), activity.rowTexts(R.id.resultText))
        assertEquals(listOf("NT$", "¥", "₩"), activity.rowTexts(R.id.currencySignText))

        // Delete removes the last key. That leaves "12+", whose result is 12.
        activity.press(R.id.deleteButton)
        assertEquals("12", activity.selected(R.id.resultText))
        activity.press(R.id.equalButton)
        // After equals, a long press on delete resets the selected value, which then reads 100.
        activity.findViewById<View>(R.id.deleteButton).performLongClick()
        Io.settle()
        assertEquals("100", activity.selected(R.id.resultText))

        // New keys start a fresh input instead of extending the 100: 1, 0 and 00 make 1000, and 1,
        // 00 and 00 make 10000, each shown with grouping commas.
        activity.press(R.id.oneButton, R.id.zeroButton, R.id.doubleZeroButton, R.id.plusButton, R.id.oneButton, R.id.doubleZeroButton, R.id.doubleZeroButton)
        assertEquals("1,000+10,000", activity.selected(R.id.calculatingText))
    }

    @Test
    fun customPairRateAndSettingsChangeTheRowsAtOnce() {
        // The stored USD-TWD pair rate takes over for that pair, so 2 × 30 = 60.00 in the TWD row.
        app.getSharedPreferences("rates_table", Context.MODE_PRIVATE).edit().putFloat("USD-TWD", 30f).commit()
        val activity = launch()
        activity.press(R.id.twoButton)
        assertEquals("60.00", activity.rowTexts(R.id.resultText)[0])

        // Preference changes reach the rows already on screen after settling, without a relaunch.
        // Format "#" drops the decimals and the sign is hidden.
        prefs.edit().putString("decimal_places_format", "#").putBoolean("show_currency_sign", false).commit()
        Io.settle()
        assertEquals("60", activity.rowTexts(R.id.resultText)[0])
        assertEquals(View.GONE, activity.row(0).findViewById<View>(R.id.currencySignText).visibility)
        // With the input cleared, the default amount from "currency_value" is converted instead:
        // 10 × 30 = 300.
        activity.press(R.id.clearButton)
        prefs.edit().putString("currency_value", "10").commit()
        Io.settle()
        assertEquals("300", activity.rowTexts(R.id.resultText)[0])
    }

    @Test
    fun rowTapSwapsWithTheSelectedRow() {
        val activity = launch()
        // Tapping the JPY row swaps it into the selected row, and USD takes its place in the list.
        activity.row(1).performClick()
        Io.settle()
        assertEquals("JPY", activity.findViewById<TextView>(R.id.selectedSymbol).text.toString())
        assertEquals(listOf("TWD", "USD", "KRW"), activity.rowTexts(R.id.currencySymbolText))
    }

    @Test
    fun flagsResultReplacesOrAddsARow() {
        val activity = launch()
        // A row's info area starts FlagsActivity for a result. The returned extras replace that
        // row's currency.
        activity.row(1).findViewById<View>(R.id.infoSymbolLayout).performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(FlagsActivity::class.java.name, pick.intent.component!!.className)
        val euro = Intent().putExtra("rate", 0.92f).putExtra("country", "european_union").putExtra("symbol", "EUR")
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, euro)
        Io.settle()
        assertEquals(listOf("TWD", "EUR", "KRW"), activity.rowTexts(R.id.currencySymbolText))

        // The add button also asks FlagsActivity for a currency. The returned GBP becomes a new
        // row, stored fourth in "row_json_array".
        activity.press(R.id.addView)
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent(euro).putExtra("country", "united_kingdom").putExtra("symbol", "GBP").putExtra("rate", 0.79f))
        prefs.edit().putInt("rate_rows_num", 4).commit()
        Io.settle()
        assertEquals("GBP", JSONArray(prefs.getString("row_json_array", "")).getJSONObject(3).getString("symbol"))
    }

    @Test
    fun longPressMenuOpensHistoryAndCustomRateOrDeletesTheRow() {
        val activity = launch()
        val choices = listOf(RateHistoryActivity::class.java, SetCustomizeRateActivity::class.java)
        // Menu item 0 opens rate history and item 1 opens the custom-rate screen. Both receive the
        // row's country, under different extra keys.
        choices.forEachIndexed { index, screen ->
            activity.row(2).performLongClick()
            chooseItem(index)
            val started = shadowOf(activity).nextStartedActivity
            assertEquals(screen.name, started.component!!.className)
            assertEquals("korea_south", started.getStringExtra(if (index == 0) "compared_identity" else "country_identity_2"))
        }
        activity.row(2).performLongClick()
        // Item 2 deletes the KRW row, leaving TWD and JPY and a stored array of two.
        chooseItem(2)
        Io.settle()
        assertEquals(listOf("TWD", "JPY"), activity.rowTexts(R.id.currencySymbolText).take(2))
        assertEquals(2, JSONArray(prefs.getString("row_json_array", "")).length())
    }

    @Test
    fun refreshWhileOfflineShowsTheFailure() {
        val activity = launch()
        // With no active network, the refresh fails and a "loading_fail" toast reports it.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        activity.menu(R.id.action_refresh)
        assertEquals(app.getString(R.string.loading_fail), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun taggingSavesTheConversionAndApplyingItRestoresRowsAndInput() {
        val activity = launch()
        activity.menu(R.id.action_tag)
        // With no input, tagging shows a hint instead of opening the name dialog.
        assertEquals(app.getString(R.string.result_empty_hint), ShadowToast.getTextOfLatestToast())

        activity.press(R.id.sevenButton, R.id.timesButton, R.id.twoButton)
        activity.menu(R.id.action_tag)
        latestDialog().inputEditText!!.setText("Lunch")
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick()
        Io.settle()
        // The new tag is stored with its name and one entry per currency. The first entry keeps
        // the raw input "7×2".
        val tag = JSONArray(prefs.getString("tag_history", "")).getJSONObject(0)
        assertEquals("Lunch", tag.getString("name"))
        assertEquals("7×2", tag.getJSONArray("currencies").getJSONObject(0).getString("result_unformatted"))
        val sheet = activity.supportFragmentManager.findFragmentByTag(TagHistoryFragment::class.java.name) as TagHistoryFragment

        activity.press(R.id.clearButton)
        // Clearing and tapping row 0 moves TWD into the selected row. Applying the tag must
        // therefore put USD back and replay 7×2, giving 14.
        activity.row(0).performClick()
        Io.settle()
        sheet.tagClickListener!!.invoke(JSONObject(tag.toString()))
        Io.settle()
        assertEquals("USD", activity.findViewById<TextView>(R.id.selectedSymbol).text.toString())
        assertEquals("14", activity.selected(R.id.resultText))

        // A tag kept without its unformatted input is replayed from its shown result, here a negative one.
        val shown = JSONObject(tag.toString())
        // The replayed value reads 5, so the minus sign of the shown result is not carried into
        // the input.
        shown.getJSONArray("currencies").getJSONObject(0).apply { remove("result_unformatted"); put("result", "−5") }
        sheet.tagClickListener!!.invoke(shown)
        Io.settle()
        assertEquals("5", activity.selected(R.id.resultText))

        activity.press(R.id.tagHistory)
        val history = activity.supportFragmentManager.findFragmentByTag(TagHistoryFragment::class.java.name) as TagHistoryFragment
        (history.requireView().findViewById<RecyclerView>(R.id.tags).adapter as app.taghistory.TagAdapter).onDeleteClick!!.invoke(0)
        assertEquals(0, JSONArray(prefs.getString("tag_history", "")).length())
    }

    @Test
    fun recordButtonLeadsToTheLedger() {
        val activity = launch()
        activity.press(R.id.recordButton)
        // With no current travel set, recording asks first. Its positive button opens
        // TravelActivity.
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick()
        assertEquals(TravelActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        val repository = ExpenseRepositoryImpl(AppModule(app).provideDatabase())
        val travelId = Io.run {
            repository.createTravel("Tokyo", "japan", "united_states_of_america", null).toBlocking().single()
            repository.getDatabase().travelDao().getLast().id
        }
        prefs.edit().putInt("pref_accounting_current_travel", travelId).commit()
        activity.press(R.id.recordButton)
        // Even with a current travel, an empty input only shows the hint.
        assertEquals(app.getString(R.string.result_empty_hint), ShadowToast.getTextOfLatestToast())

        activity.press(R.id.twoButton, R.id.recordButton)
        val record = shadowOf(activity).nextStartedActivityForResult
        assertEquals(RecordActivity::class.java.name, record.intent.component!!.className)
        // The record screen is started for a result and is handed both amounts as extras: 2 as the
        // source amount and 300.4 as the travel amount.
        assertEquals(listOf(300.4f, 2f), listOf(record.intent.getFloatExtra("travel_country_amount", 0f), record.intent.getFloatExtra("source_country_amount", 0f)))

        // The JPY row is replaced by EUR. The travel was made for japan, so recording now fails
        // with "travel_countries_wrong".
        activity.row(1).findViewById<View>(R.id.infoSymbolLayout).performClick()
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().putExtra("rate", 0.92f).putExtra("country", "european_union").putExtra("symbol", "EUR"))
        activity.press(R.id.twoButton, R.id.recordButton)
        assertEquals(app.getString(R.string.travel_countries_wrong), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun drawerItemsOpenTheirScreensAndBackClosesTheDrawerFirst() {
        val activity = launch()
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawerLayout)
        drawer.openDrawer(Gravity.START, false)
        // With the drawer open, back closes it first and the activity keeps running.
        activity.onBackPressed()
        assertFalse(activity.isFinishing)

        // A mail handler is registered for mailto so the feedback SENDTO intent resolves and is
        // started. Its text includes "SDK: ".
        val mail = android.content.pm.ResolveInfo().apply { activityInfo = android.content.pm.ActivityInfo().apply { packageName = "mail"; name = "Mail" } }
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_SENDTO, android.net.Uri.parse("mailto:")), mail)
        activity.press(R.id.feedback)
        val feedback = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, feedback.action)
        assertTrue(feedback.getStringExtra(Intent.EXTRA_TEXT)!!.contains("SDK: "))
        activity.press(R.id.aboutContainer)
        assertEquals(AboutActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        activity.press(R.id.accounting)
        assertEquals(TravelAccountingDetailActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        activity.press(R.id.purchaseButton)
        assertNotNull(latestDialog().customView)

        activity.press(R.id.adsSettings)
        // The negative button of the ads settings dialog stores consent as false.
        latestDialog().getActionButton(DialogAction.NEGATIVE).performClick()
        assertFalse(prefs.getBoolean("GDPR_consent_value", true))

        drawer.closeDrawer(Gravity.START, false)
        // Once the drawer is closed, back finishes the activity.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theFirstRecordOpensTheLedgerIntroAndTheTutorialPlaysItsCoachMarks() {
        val activity = launch()
        val repository = ExpenseRepositoryImpl(AppModule(app).provideDatabase())
        val db = repository.getDatabase()
        Io.run {
            repository.createTravel("Tokyo", "japan", "united_states_of_america", null).toBlocking().single()
            prefs.edit().putInt("pref_accounting_current_travel", db.travelDao().getLast().id).commit()
        }
        // Recording starts RecordActivity for a result. The record is then added straight to the
        // database in its place before RESULT_OK is delivered.
        activity.press(R.id.twoButton, R.id.recordButton)
        Io.run { repository.addRecord(db.travelDao().getLast(), 1f, 1f, "2026/12/01", db.accountDao().getFirst(), db.tagDao().getAll()[0], null, null) }
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent())
        Io.settle()
        // The first record sets "show_accounting_detail_intro". The intro text appears after one
        // second of main-looper time.
        assertTrue(prefs.getBoolean("show_accounting_detail_intro", false))
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        assertTrue(texts(activity.window.decorView).contains(app.getString(R.string.intro_accounting_detail)))

        activity.menu(R.id.action_tutorial)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        assertTrue(texts(activity.window.decorView).contains(app.getString(R.string.add_row_intro)))
    }

    /**
     * Walks the view tree depth first and collects every TextView's text, so coach-mark text added
     * to the window is found wherever it sits.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun firstLaunchShowsLoadingUntilRatesArriveAndAsksForTheTutorialOnce() {
        // Removing the tutorial flag makes this launch ask for the tutorial again.
        prefs.edit().remove("v3_tutorial").commit()
        val release = Io.hold()
        val activity = Robolectric.buildActivity(CalculatorActivity::class.java).setup().get()
        // The loading dialog is checked between building the activity and calling release, and
        // checked again for its absence after settling.
        assertNotNull(activity.supportFragmentManager.findFragmentByTag(LoadingDialogFragment.tag))
        release()
        Io.settle()
        assertNull(activity.supportFragmentManager.findFragmentByTag(LoadingDialogFragment.tag))
        assertFalse(prefs.getBoolean("isFirst", true))
        assertTrue(prefs.getBoolean("v3_tutorial", false))
        // Once the load finishes, "isFirst" is cleared, the tutorial flag is set, and the tutorial
        // dialog is the latest dialog shown.
        assertEquals(app.getString(R.string.tutorial), latestDialog().titleView.text.toString())
    }

    @Test
    fun unpaidUsersKeepAdsAndThePurchaseButtonAndEeaUsersAreAskedForConsent() {
        // Without the consent flag, launch starts GDPRActivity and finishes the calculator. The
        // unpaid state is still set up: the purchase button and ads settings are visible,
        // "buy_donate" is false, and a widget update broadcast is sent.
        prefs.edit().remove("set_GDPR_consent_value").commit()
        val activity = launch()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.purchaseButton).visibility)
        assertFalse(app.getSharedPreferences("ad", Context.MODE_PRIVATE).getBoolean("buy_donate", true))
        assertTrue(shadowOf(app).broadcastIntents.any { it.action == android.appwidget.AppWidgetManager.ACTION_APPWIDGET_UPDATE })
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.adsSettings).visibility)
        assertEquals(GDPRActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }
}
