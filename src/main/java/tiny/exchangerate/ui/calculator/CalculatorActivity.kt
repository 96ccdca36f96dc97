/*
 * Drives the main currency calculator screen. It wires the toolbar, navigation drawer, row list,
 * selected-row header and keypad to CurrencyCalculatorPresenter, and implements
 * CalculatorCallbacks so the presenter can ask it for dialogs, toasts, other screens and layout
 * changes. Row data flows from the CalculatorViewModel's rows and selectedRow through observers
 * into RowAdapter and SelectedRowView, while key, row and menu input goes back to the presenter. A
 * Play Billing connection opened in onCreate reports owned purchases to handlePurchases, which
 * sets premium status, the purchase button and the ads consent check, and then refreshes the
 * home-screen widgets. Views are looked up through a per-activity cache, and onCreate must build
 * the toolbar before the drawer and the adapter before the view model binding.
 */
package tiny.exchangerate.ui.calculator

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.text.InputType
import android.os.Vibrator
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.jakewharton.rxbinding.view.RxView

import app.settings.AdManager

import app.currency.CalculatorCallbacks
import calculator.CalculatorViewModel
import app.currency.CurrencyCalculatorPresenter
import calculator.RowAdapter
import app.currency.TutorialPresenter
import app.currency.onAddRowClickListener
import app.currency.onRowClickListener
import app.currency.onRowInfoClickListener
import app.currency.onRowLongClickListener
import app.currency.rows
import app.currency.selectedRow

import app.core.Analytics
import app.core.ResourceIds

import java.util.concurrent.TimeUnit

import javax.inject.Inject

import kotlin.math.max
import kotlin.math.min

import hj.LoadingDialogFragment

import logging.ErrorLogger

import mvp.BaseMvpActivity

import ui.PreferenceStore

import rx.android.schedulers.AndroidSchedulers

import app.taghistory.TagHistoryFragment

import tiny.exchangerate.CalculatorWidgetProvider
import tiny.exchangerate.R
import tiny.exchangerate.RateApplication
import tiny.exchangerate.ui.AboutActivity
import tiny.exchangerate.ui.CalculatorSettingsActivity
import tiny.exchangerate.ui.GDPRActivity
import tiny.exchangerate.ui.RateHistoryActivity
import tiny.exchangerate.ui.SetCustomizeRateActivity
import tiny.exchangerate.ui.accounting.RecordActivity
import tiny.exchangerate.ui.accounting.TravelActivity
import tiny.exchangerate.ui.accounting.detail.TravelAccountingDetailActivity
import tiny.exchangerate.ui.flags.FlagsActivity
import tiny.exchangerate.ui.settings.TutorialActivity
import tiny.exchangerate.ui.widget.CalculatorKeyboardView
import tiny.exchangerate.ui.widget.SelectedRowView

import util.CurrencyNames
import util.DimensionUtils
import util.NetworkUtils

/**
 * Serves both as the presenter's view through CalculatorCallbacks and as the listener that
 * receives purchase results started by launchBillingFlow.
 */
class CalculatorActivity :
    BaseMvpActivity<CalculatorCallbacks, CurrencyCalculatorPresenter>(),
    CalculatorCallbacks, PurchasesUpdatedListener {

    @Inject
    public override lateinit var presenter: CurrencyCalculatorPresenter

    override val layoutResId: Int = R.layout.activity_calculator

    @Inject
    lateinit var defaultPrefs: PreferenceStore
    @Inject
    lateinit var adsManager: AdManager

    /**
     * Injection runs in the constructor, before any lifecycle call, so onCreate can use adsManager
     * even before super.onCreate.
     */
    init {
        RateApplication.getAppComponent().inject(this)
    }

    /**
     * The vibrator system service is fetched only on first use, which happens in onKeypadShown.
     */
    private val vibratorLazy = lazy { application.getSystemService(VIBRATOR_SERVICE) as Vibrator }

    private val vibrator: Vibrator
        get() = vibratorLazy.value

    /**
     * Created once by onClear and reused afterwards; hideLoading dismisses this same instance.
     */
    private var infoDialog: LoadingDialogFragment? = null

    /**
     * Read from preferences on every access, defaulting to 3, so a changed setting applies the
     * next time layout sizes or row heights are computed.
     */
    private val rateRowsNum: Int
        get() = defaultPrefs.getInt("rate_rows_num", 3)

    /**
     * Last list height seen by the layout listener in setupRecycler; it starts at 0, so the first
     * real layout always sets the row height.
     */
    private var lastLayoutHeight = 0

    /**
     * Maps view ids to views already found by findViewCached.
     */
    private val viewCache = mutableMapOf<Int, View>()

    /**
     * Null until setupDrawer runs; onPostCreate and onOptionsItemSelected reach it only through
     * safe calls.
     */
    private var drawerToggle: ActionBarDrawerToggle? = null

    /**
     * Called as the last step of onCreate and has an empty body.
     */
    private fun onSetupComplete() {
    }

    /**
     * Handles both the launching intent, from onCreate, and later ones, from onNewIntent; the
     * purchase dialog it may open needs the billing client built earlier in onCreate.
     */
    private fun handleIntent(intent: Intent) {
        if (intent.action == "enable_widget") {
            showPurchaseDialog()
        }
        // Posted, so that a calculator just created has its rows before the tutorial looks for them.
        if (intent.action == TutorialActivity.ACTION_TUTORIAL) {
            window.decorView.post { openTutorial() }
        }
    }

    /**
     * Must run before setupDrawer, because the toggle built there drives the home icon of the
     * support action bar set here.
     */
    private fun setupToolbar() {
        setSupportActionBar(findViewCached(ResourceIds.toolbar) as Toolbar)
        setTitle(getString(R.string.app_name))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun setupDrawer() {
        val drawerLayout = findViewCached(ResourceIds.drawerLayout) as DrawerLayout

        // Built without a toolbar argument, so it works through the action bar from setupToolbar;
        // registering it as drawer listener keeps the icon in step with the drawer opening and
        // closing.
        val toggle = ActionBarDrawerToggle(
            this, drawerLayout,
            R.string.drawer_open,
            R.string.drawer_close
        )

        drawerToggle = toggle

        drawerLayout.addDrawerListener(toggle)
    }

    /**
     * The adapter starts with no rows; the rows observer in bindViewModel fills it and the layout
     * listener in setupRecycler sets its item height. Each callback receives the row it concerns.
     */
    private fun createRowAdapter(): RowAdapter = RowAdapter(emptyList(), 0).apply {
        onRowClickListener = {
            fadeInLayout()
            presenter.switchCurrentRow(it)
        }

        onRowInfoClickListener = { presenter.selectOtherRow(it) }

        // A long press gives a short vibration, then a menu whose item order must match the when
        // below: index 0 (rate history) calls setBaseCountry, 1 calls customizeRate, 2 calls
        // deleteRow, and cancelling does nothing.
        onRowLongClickListener = {
            onKeypadShown()

            val settings = arrayOf(
                getString(R.string.rate_history),
                getString(R.string.customize_exchange_rate),
                getString(R.string.delete)
            )

            MaterialDialog.Builder(this@CalculatorActivity)
                .items(*settings)
                .itemsColorRes(R.color.black_87)
                .itemsCallback { _, _, which, _ ->
                    when (which) {
                        0 -> presenter.setBaseCountry(it)
                        1 -> presenter.customizeRate(it)
                        2 -> presenter.deleteRow(it)
                    }
                }
                .negativeText(R.string.cancel)
                .build()
                .show()
        }

        onAddRowClickListener = {presenter.startAddRow()}
    }

    private lateinit var billingClient: BillingClient

    /**
     * Sizes the keypad and header first, then registers the height listener, then sets layout
     * manager and adapter, and only then binds the view model, whose observers cast the adapter to
     * RowAdapter and so need it in place.
     */
    private fun setupRecycler() {
        updateLayoutSizes(rateRowsNum)

        (findViewCached(ResourceIds.rowRecyclerView) as RecyclerView).addOnLayoutChangeListener { _, _, top, _, bottom, _, _, _, _ ->
            val itemHeight = bottom - top
            // Only a real height change recomputes. Example: a list 900 px tall with rateRowsNum 3
            // gives each row 300 px, and 1000 px gives 333 because the integer division truncates.
            if (itemHeight != lastLayoutHeight) {
                lastLayoutHeight = itemHeight
                val recycler = findViewCached(ResourceIds.rowRecyclerView) as RecyclerView
                if (recycler.adapter != null) {
                    val adapter = recycler.adapter as RowAdapter
                    adapter.itemHeight = recycler.height / rateRowsNum
                    // Posting defers the refresh and the tutorial check until the current layout
                    // pass has finished, so rows are drawn at the new height before
                    // showTutorialOnce runs.
                    recycler.post {
                        adapter.notifyDataSetChanged()
                        presenter.showTutorialOnce()
                    }
                }
            }
        }

        (findViewCached(ResourceIds.rowRecyclerView) as RecyclerView).layoutManager =
            LinearLayoutManager(this)
        (findViewCached(ResourceIds.rowRecyclerView) as RecyclerView).adapter =
            createRowAdapter()

        bindViewModel()
    }

    /**
     * Resets the selected-row header to fully transparent and fades it in over one second; runs on
     * each row tap before the presenter switches rows.
     */
    private fun fadeInLayout() {
        (findViewCached(ResourceIds.selectedRowLayout) as LinearLayout).alpha = 0f
        (findViewCached(ResourceIds.selectedRowLayout) as LinearLayout).animate().setDuration(1000).alpha(1f).start()
    }

    /**
     * The view model comes from the activity's ViewModelProvider, so the same instance survives
     * configuration changes; it is handed to the presenter before the observers attach.
     */
    private fun bindViewModel() {
        val calculatorViewModel = ViewModelProviders.of(this)[CalculatorViewModel::class.java]
        presenter.setCalculatorViewModel(calculatorViewModel)

        // Both observers follow the activity's lifecycle, so updates arrive only while it is
        // started. A new rows list replaces the adapter's list wholesale and redraws it; a new
        // selected row updates the flag, the symbol and the header view.
        presenter.calculatorViewModel?.apply {
            rows.observe(this@CalculatorActivity) { rows ->
                ((findViewCached(ResourceIds.rowRecyclerView) as RecyclerView).adapter as RowAdapter).rows = rows
                ((findViewCached(ResourceIds.rowRecyclerView) as RecyclerView).adapter as RowAdapter).notifyDataSetChanged()
            }

            selectedRow.observe(this@CalculatorActivity) { row ->
                (findViewCached(ResourceIds.selectedFlag) as ImageView).setImageResource(
                    CurrencyNames.getFlagResId(
                        this@CalculatorActivity,
                        row.identity
                    )
                )
                (findViewCached(ResourceIds.selectedSymbol) as TextView).text = row.currencySymbol
                (findViewCached(ResourceIds.selectedRowView) as SelectedRowView).setData(row)
            }
        }
    }

    /**
     * Runs on every resume. The banner shows only when shouldShowHomeAd holds and the device is
     * online, and an interstitial additionally needs shouldShowInterstitial and a loaded ad; in
     * every other case the banner is hidden.
     */
    private fun checkAdsConsent() {
        if (adsManager.shouldShowHomeAd() && NetworkUtils.isOnline(this)) {
            adsManager.showBanner(this)
            if (adsManager.shouldShowInterstitial() && adsManager.isInterstitialLoaded()) {
                adsManager.showInterstitial(this)
            }
        } else {
            adsManager.hideBanner(this)
        }
    }

    /**
     * Called only from handlePurchases when no donation was found. In the EEA or with an unknown
     * location the ad-settings drawer item becomes visible, and if no "set_GDPR_consent_value"
     * preference exists the GDPR screen opens and this activity finishes. A failed update changes
     * nothing.
     */
    private fun showConsentForm() {
        val consentInformation = ConsentInformation.getInstance(this)
        val publisherId = "pub-0000000000000000"
        consentInformation.requestConsentInfoUpdate(
            arrayOf(publisherId),
            object : ConsentInfoUpdateListener {
                override fun onConsentInfoUpdated(consentStatus: ConsentStatus?) {
                    if (ConsentInformation.getInstance(this@CalculatorActivity).isRequestLocationInEeaOrUnknown()) {
                        (findViewCached(ResourceIds.adsSettings) as TextView).visibility = View.VISIBLE
                        if (!defaultPrefs.contains("set_GDPR_consent_value")) {
                            startActivity(Intent(this@CalculatorActivity, GDPRActivity::class.java))
                            finish()
                        }
                    }
                }

                override fun onFailedToUpdateConsentInfo(reason: String?) {
                }
            }
        )
    }

    /**
     * Syncs the drawer icon after state restoration, once the drawer's open or closed state is
     * known.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        drawerToggle?.syncState()
    }

    /**
     * The open count is bumped first. Setup then runs toolbar, drawer, list with view model
     * binding, click listeners, and ads. Billing connects asynchronously; once set up, owned
     * in-app purchases go to handlePurchases, which also handles every later update through
     * onPurchasesUpdated. The intent is handled last, after views and the billing client exist.
     */
    override fun onCreate(savedInstance: Bundle?) {
        adsManager.incrementOpenAppTimes()
        super.onCreate(savedInstance)
        setupToolbar()
        setupDrawer()
        setupRecycler()
        bindClickListeners()
        adsManager.initialize(this, defaultPrefs)

        billingClient = BillingClient.newBuilder(this)
            .setListener(this)
            .enablePendingPurchases()
            .build()

        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {
            }

            override fun onBillingSetupFinished(result: BillingResult) {
                billingClient.queryPurchasesAsync("inapp") {
                        billingResult, purchases ->
                    handlePurchases(billingResult, purchases)
                }
            }
        })

        handleIntent(intent)
        onSetupComplete()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Each request code matches one passed to startActivityForResult here: 0x462 by
        // onRowsRefreshed, 0xc33 by onCountriesCompared, 0x26d2 by onTravelAmountChanged. Other
        // codes and results other than RESULT_OK are ignored.
        if (requestCode == 0x462 && resultCode == RESULT_OK) {
            if (data != null) {
                // A missing rate reads as 0f, while a missing country or symbol throws through !!;
                // the current entry is cleared before the new row is added.
                val rate = data.getFloatExtra("rate", 0f)
                val country = data.getStringExtra("country")!!
                val symbol = data.getStringExtra("symbol")!!
                presenter.clearEntry()
                presenter.addRow(rate, country, symbol)
            }
        } else if (requestCode == 0xc33 && resultCode == RESULT_OK) {
            presenter.onCustomRateSaved()
        } else if (requestCode == 0x26d2 && resultCode == RESULT_OK) {
            presenter.onRecordSaved()
        }
    }

    /**
     * Back first closes an open drawer; only with the drawer closed does it leave the screen.
     */
    override fun onBackPressed() {
        val drawerLayout = findViewCached(ResourceIds.drawerLayout) as DrawerLayout
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START)
        } else {
            super.onBackPressed()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.activity_calculator, menu)

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toggle consumes the home button to open or close the drawer before any menu id is
        // checked.
        if (drawerToggle?.onOptionsItemSelected(item) == true) {
            return true
        }
        // Every handled item still falls through to the superclass's return value.
        when (item.itemId) {
            R.id.action_refresh -> {
                Analytics.getInstance().logEvent("click_refresh_rates")
                presenter.refreshRates()
            }

            R.id.action_tag -> {
                presenter.vibrateIfNeeded()
                // A missing selected row or a blank calculation shows the empty-result toast
                // instead of the tag dialog.
                val baseCurrency = presenter.calculatorViewModel?.selectedRow?.value?.calculating

                if (baseCurrency.isNullOrBlank()) {
                    onShowRates()
                } else {
                    // Skips the dialog while the activity is finishing; input made only of
                    // whitespace is not saved.
                    if (!isFinishing) {
                        Analytics.getInstance().logEvent("show_add_tag_dialog")
                        MaterialDialog.Builder(this)
                            .title(R.string.dialog_tag_title)
                            .inputType(InputType.TYPE_CLASS_TEXT)
                            .input(null, null) { _, input ->
                                if (!input.isBlank()) {
                                    presenter.saveTag(input.toString())
                                }
                            }
                            .positiveText(R.string.save)
                            .negativeText(R.string.cancel)
                            .show()
                    }
                }
            }

            R.id.action_calculator_settings -> {
                Analytics.getInstance().logEvent("click_calculator_settings")
                val intent = Intent(this, CalculatorSettingsActivity::class.java)
                startActivity(intent)
            }

            R.id.action_tutorial -> openTutorial()
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Ads, the refresh hint and the warning shake are redone on each return to the screen.
     */
    override fun onResume() {
        super.onResume()
        checkAdsConsent()
        presenter.showRateRefreshHint()
        shakeWarningIcon()
    }

    /**
     * Only a visible warning icon shakes; clearing first restarts the animation if it is still
     * running.
     */
    private fun shakeWarningIcon(){
        (findViewCached(ResourceIds.warningIcon) as ImageView).apply {
            if (visibility == View.VISIBLE){
                clearAnimation()
                startAnimation(AnimationUtils.loadAnimation(this@CalculatorActivity, R.anim.shake))
            }
        }
    }

    /**
     * Drawer items use onDebouncedClick, so a quick double tap opens one screen or dialog; the
     * header and the purchase button use plain listeners.
     */
    private fun bindClickListeners() {
        (findViewCached(ResourceIds.selectedRowLayout) as LinearLayout).setOnClickListener {
            presenter.markSelectedChanged()
        }

        (findViewCached(ResourceIds.selectedRowView) as SelectedRowView).setOnCalculatingContainerClick { presenter.clearEntry() }

        (findViewCached(ResourceIds.purchaseButton) as TextView).setOnClickListener {
            showPurchaseDialog()
        }

        (findViewCached(ResourceIds.feedback) as TextView).onDebouncedClick({
            val intent = Intent(Intent.ACTION_SENDTO).apply {
                data = Uri.parse("mailto:")
                putExtra(Intent.EXTRA_EMAIL, arrayOf("support@mail.example"))
                putExtra(Intent.EXTRA_SUBJECT, "App report")
                putExtra(
                    Intent.EXTRA_TEXT,
                    NetworkUtils.getFeedbackInfo(this@CalculatorActivity)
                )
            }
            // Starts the mail app only when some activity can handle the intent; the click is
            // logged either way.
            if (intent.resolveActivity(packageManager) != null) {
                startActivity(intent)
            }

            Analytics.getInstance()
                .logEvent("click_feedback")
        })

        (findViewCached(ResourceIds.aboutContainer) as TextView).onDebouncedClick({
            startActivity(Intent(this@CalculatorActivity, AboutActivity::class.java))

            Analytics.getInstance()
                .logEvent("click_about_app")
        })
        (findViewCached(ResourceIds.adsSettings) as TextView).onDebouncedClick({
            // Either choice stores "GDPR_consent_value" and shows the restart toast; nothing else
            // is applied here.
            if (!isFinishing) {
                MaterialDialog.Builder(this@CalculatorActivity)
                    .title(R.string.gdpr_title)
                    .content(R.string.gdpr_main_text)
                    .positiveText(R.string.agree)
                    .negativeText(R.string.disagree)
                    .onPositive { _, _ ->
                        defaultPrefs.putBoolean("GDPR_consent_value", true)

                        Toast.makeText(
                            this@CalculatorActivity,
                            R.string.restart_app,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    .onNegative { _, _ ->
                        defaultPrefs.putBoolean("GDPR_consent_value", false)

                        Toast.makeText(
                            this@CalculatorActivity,
                            R.string.restart_app,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    .show()

                Analytics.getInstance()
                    .logEvent("show_ad_settings_dialog")
            }
        })

        (findViewCached(ResourceIds.tagHistory) as TextView).onDebouncedClick({
            // onRefresh opens the tag history dialog.
            onRefresh()

            Analytics.getInstance()
                .logEvent("click_tag_history")
        })

        (findViewCached(ResourceIds.accounting) as TextView).onDebouncedClick({
            val intent = Intent(this@CalculatorActivity, TravelAccountingDetailActivity::class.java)
            startActivity(intent)

            Analytics.getInstance()
                .logEvent("click_accounting")
        })

        (findViewCached(ResourceIds.calculatorKeyboardView) as CalculatorKeyboardView).let {
            // Every keypad press first calls vibrateIfNeeded and then logs an analytics event.
            it.setOnRecordClickListener {
                presenter.vibrateIfNeeded()
                presenter.observeCurrentTravel()

                Analytics.getInstance()
                    .logEvent("click_record")
            }

            it.setOnOperatorClickListener { key ->
                presenter.vibrateIfNeeded()

                // DELETE goes back one step, CLEAR clears the entry, EQUAL evaluates, and the four
                // operators are sent as their symbol text the same way digits are; any other key
                // is ignored.
                when (key) {
                    CalculatorKeyboardView.Key.DELETE -> {
                        presenter.goBack()

                        Analytics.getInstance()
                            .logEventWithContent("keyboard", "keyboard_back")
                    }

                    CalculatorKeyboardView.Key.CLEAR -> {
                        presenter.clearEntry()

                        Analytics.getInstance()
                            .logEvent("long_click_to_clear_calculator")
                    }

                    CalculatorKeyboardView.Key.EQUAL -> {
                        presenter.pressEquals()

                        Analytics.getInstance()
                            .logEventWithContent("keyboard", "keyboard_equal")
                    }

                    CalculatorKeyboardView.Key.DIVIDE,
                    CalculatorKeyboardView.Key.TIMES,
                    CalculatorKeyboardView.Key.MINUS,
                    CalculatorKeyboardView.Key.PLUS -> {
                        presenter.pressKey(key.symbol)

                        Analytics.getInstance()
                            .logEventWithContent("keyboard", key.symbol)
                    }

                    else -> {
                    }
                }
            }

            it.setOnNumberClickListener { number ->
                presenter.vibrateIfNeeded()
                presenter.pressKey(number)

                Analytics.getInstance()
                    .logEventWithContent("keyboard", number)
            }
        }
    }

    /**
     * Not cancelable, so only the buttons close it. Purchase queries details for the one listed
     * product id; on an OK, non-empty reply the billing flow starts with the first result, and its
     * outcome returns through onPurchasesUpdated. Any other reply leads to nothing.
     */
    private fun showPurchaseDialog() {
        MaterialDialog.Builder(this)
            .customView(R.layout.dialog_premium_detail, true)
            .positiveText(R.string.purchase)
            .negativeText(R.string.cancel)
            .cancelable(false)
            .onPositive { _, _ ->
                val skuList = ArrayList<String>()
                skuList.add("1")

                val params = SkuDetailsParams.newBuilder()
                params.setSkusList(skuList).setType("inapp")

                billingClient.querySkuDetailsAsync(params.build()) { billingResult, skus ->
                    if (billingResult.responseCode == BillingResponseCode.OK && skus != null && skus.isNotEmpty()) {
                        val billingFlowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(skus.first())
                            .build()

                        val responseCode =
                            billingClient.launchBillingFlow(this@CalculatorActivity, billingFlowParams)
                                .responseCode

                        ErrorLogger.log("responseCode: $responseCode")
                    }
                }
            }
            .show()
    }

    override fun showTutorialPrompt() {
        MaterialDialog.Builder(this)
            .title(R.string.tutorial)
            .content(R.string.tutorial_desc)
            .positiveText(R.string.start)
            .negativeText(R.string.cancel)
            .onPositive { _, _ ->
                openTutorial()
            }
            .cancelable(false)
            .show()
    }

    /**
     * Called from handleIntent, the tutorial menu item and the prompt's Start button.
     */
    fun openTutorial() {
        TutorialPresenter(this).playTutorial()
    }

    override fun onDestroy() {
        // The connection is ended only while connected, so a client still connecting or already
        // closed is left alone.
        if (billingClient.connectionState == BillingClient.ConnectionState.CONNECTED) {
            billingClient.endConnection()
        }

        super.onDestroy()
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        handlePurchases(billingResult, purchases)
    }

    /**
     * A non-OK result or a null list means not donated. Otherwise a purchase counts only in
     * PURCHASED state, so pending ones are skipped.
     */
    private fun handlePurchases(billingResult: BillingResult, purchases: List<Purchase>?){
        var donated = false
        if (billingResult.responseCode == BillingResponseCode.OK && purchases != null) {
            purchases.forEach { purchase ->
                if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
                    return@forEach
                }

                // Purchased items not yet acknowledged are acknowledged here, and the result is
                // only logged.
                if (!purchase.isAcknowledged) {
                    val params = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)

                    billingClient.acknowledgePurchase(
                        params.build()
                    ) { result -> ErrorLogger.log(result.toString()) }
                }

                // Donated becomes true when any purchased item has a product id in this list; one
                // match is enough.
                purchase.skus.intersect(
                    listOf(
                        "1",
                        "donate_0120",
                        "donate_0300",
                        "donate_0500",
                        "donate_1000"
                    )
                ).let { list ->
                    if (list.isNotEmpty()) {
                        donated = true
                    }
                }
            }
        }
        // Without a donation the consent check runs. In every case the ad manager learns the
        // premium status, the purchase button shows only for non-donors, and the widgets are
        // refreshed.
        if (!donated) {
            showConsentForm()
        }

        adsManager.updatePremiumStatus(this, donated)
        setTagVisible(!donated)
        onReset()
    }

    /**
     * Shows or removes the purchase button; GONE also frees its space in the layout.
     */
    fun setTagVisible(visible: Boolean) {
        (findViewCached(ResourceIds.purchaseButton) as TextView).visibility =
            if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Sends APPWIDGET_UPDATE to CalculatorWidgetProvider with every id it currently owns, so all
     * placed widgets redraw; with no widgets the id array is empty.
     */
    override fun onReset() {
        val widgetManager = AppWidgetManager.getInstance(application)
        val widgetComponent = ComponentName(this, CalculatorWidgetProvider::class.java)
        val widgetIds = widgetManager.getAppWidgetIds(widgetComponent)
        val intent = Intent(this, CalculatorWidgetProvider::class.java).apply {
            action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
            putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds)
        }
        sendBroadcast(intent)
    }

    /**
     * Opens the drawer from the start edge, then asks TutorialPresenter for the accounting intro.
     */
    override fun onBackspace() {
        val drawerLayout = findViewCached(ResourceIds.drawerLayout) as DrawerLayout
        drawerLayout.openDrawer(Gravity.START)

        TutorialPresenter(this).showAccountingIntro()
    }

    /**
     * Shows the tag history dialog. When a tag is tapped, each currency in its "currencies" array
     * gets a "sign" value, the tag loads into the presenter, the drawer closes and the dialog goes
     * away.
     */
    override fun onRefresh() {
        val dialog = TagHistoryFragment.newInstance().apply {
            tagClickListener = { tag ->
                // update sign
                val currencies = tag.getJSONArray("currencies")
                for (i in 0 until currencies.length()) {
                    val row = currencies.getJSONObject(i)
                    val symbol = row.getString("symbol")
                    // Example: symbol "USD" looks up string resource "sign_USD"; getIdentifier
                    // returns 0 when no such resource exists, so the sign becomes empty.
                    val signId = getSignResIdByName("sign_$symbol")
                    val sign = if (signId > 0) this@CalculatorActivity.getString(signId) else ""
                    row.put("sign", sign)

                    currencies.put(i, row)
                }
                tag.put("currencies", currencies)

                presenter.loadFromTag(tag)

                val drawerLayout = findViewCached(ResourceIds.drawerLayout) as DrawerLayout
                drawerLayout.closeDrawer(Gravity.START)

                // 清理新增對話窗
                dismissAllowingStateLoss()
            }
        }

        dialog.show(supportFragmentManager, TagHistoryFragment::class.java.name)
    }

    private fun getSignResIdByName(name: String): Int {
        return resources.getIdentifier(name, "string", packageName)
    }

    /**
     * Opens rate history for the base and compared currency identities.
     */
    override fun onCurrencyPairSelected(baseIdentity: String, comparedIdentity: String) {
        val intent = Intent(this, RateHistoryActivity::class.java)
        intent.putExtra("base_identity", baseIdentity)
        intent.putExtra("compared_identity", comparedIdentity)
        startActivityForResult(intent, 0x96b)
    }

    /**
     * An OK result comes back under 0xc33 and calls onCustomRateSaved.
     */
    override fun onCountriesCompared(countryIdentity1: String, countryIdentity2: String) {
        val intent = Intent(this, SetCustomizeRateActivity::class.java)
        intent.putExtra("country_identity_1", countryIdentity1)
        intent.putExtra("country_identity_2", countryIdentity2)
        startActivityForResult(intent, 0xc33)
    }

    /**
     * Opens the record screen in create mode with the travel id and both amounts; an OK result
     * comes back under 0x26d2 and calls onRecordSaved.
     */
    override fun onTravelAmountChanged(travelId: Int, targetAmount: Float, rootAmount: Float) {
        val intent = Intent(this, RecordActivity::class.java).apply {
            putExtra("method", "method_create")
            putExtra("travel_id", travelId)
            putExtra("travel_country_amount", targetAmount)
            putExtra("source_country_amount", rootAmount)
        }
        startActivityForResult(intent, 0x26d2)
    }

    override fun onEqualsPressed() {
        Toast.makeText(this, R.string.travel_countries_wrong, Toast.LENGTH_SHORT).show()
    }

    override fun onRowsRefreshed() {
        startActivityForResult(Intent(this, FlagsActivity::class.java), 0x462)
    }

    override fun onTimeChanged(time: String) {
        (findViewCached(ResourceIds.lastUpdateTime) as TextView).text = getString(R.string.last_update_rate_time, time)
    }

    override fun onRowSelected() {
        Toast.makeText(this, R.string.loading_fail, Toast.LENGTH_SHORT).show()
    }

    /**
     * Offers to create a travel; the positive button opens TravelActivity in create mode, cancel
     * does nothing.
     */
    override fun onSettingsOpened() {
        MaterialDialog.Builder(this)
            .title(R.string.travel_must)
            .onPositive { _, _ ->
                val intent = Intent(this@CalculatorActivity, TravelActivity::class.java)
                intent.putExtra("method", "method_create")
                startActivity(intent)
            }
            .positiveText(R.string.create_travel)
            .negativeText(R.string.cancel)
            .show()
    }

    /**
     * Resizes keypad and header for the new count; row heights follow when the list's height
     * changes, through the listener in setupRecycler.
     */
    override fun onRowCountChanged(rowCount: Int) {
        updateLayoutSizes(rowCount)
    }

    /**
     * Creates the loading dialog once and shows it only when it isn't already added, so repeated
     * calls don't stack dialogs.
     */
    override fun onClear() {
        if (infoDialog == null) {
            infoDialog = LoadingDialogFragment()
        }
        if (infoDialog?.isAdded != true) {
            infoDialog?.show(supportFragmentManager, LoadingDialogFragment.tag)
        }
    }

    /**
     * Dismisses only the instance held in infoDialog; allowing state loss avoids an exception when
     * called after state is saved.
     */
    override fun hideLoading() {
        infoDialog?.dismissAllowingStateLoss()
    }

    override fun dismissLoading() {
        // Looks the dialog up by tag, so it also reaches one held by the fragment manager that
        // infoDialog doesn't reference.
        val fragment = supportFragmentManager.findFragmentByTag(LoadingDialogFragment.tag)
        if (fragment != null) {
            (fragment as LoadingDialogFragment).dismissAllowingStateLoss()
        }
    }

    // The presenter's names for the two ways of closing the loading dialog above.
    override fun onResume2() = hideLoading()

    override fun onDismiss() = dismissLoading()

    override fun onShowRates() {
        Toast.makeText(this, R.string.result_empty_hint, Toast.LENGTH_SHORT).show()
    }

    /**
     * Vibrates for 10 ms: API 26 and later use a one-shot effect at default amplitude, older
     * versions the deprecated millisecond call; any exception is logged instead of crashing.
     */
    override fun onKeypadShown() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(10, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                @Suppress("DEPRECATION")
                vibrator.vibrate(10)
            }
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }
    }

    /**
     * Scale is getScreenHeight divided by 684. Example: a returned height of 1368 gives scale 2,
     * and with 3 rows the keypad basis 270 becomes 540, clamped to 400 dp, while the header gets
     * 80 × 2 = 160 dp. A scale of 0.5 with 5 rows gives 125, raised to the 220 dp floor.
     */
    private fun updateLayoutSizes(rowsCount: Int) {
        val screenHeight = NetworkUtils.getScreenHeight(this)
        val scale = screenHeight / 684f

        // Row counts without a case, such as 2, use 300 for the keypad.
        val keyboardBasisSize = when (rowsCount) {
            1 -> 350f
            3 -> 270f
            4 -> 260f
            5 -> 250f
            else -> 300f
        }

        val keyboardSize = max(min(keyboardBasisSize * scale, 400f), 220f)

        val rowBasisSize = when (rowsCount) {
            1 -> 110f
            2 -> 100f
            5 -> 70f
            else -> 80f
        }
        val rowSize = rowBasisSize * scale
        (findViewCached(ResourceIds.selectedRowView) as SelectedRowView).setContainerHeight(DimensionUtils.dpToPx(rowSize, this))

        val keypad = findViewCached(ResourceIds.calculatorKeyboardView) as CalculatorKeyboardView
        setViewHeight(keypad, keyboardSize)
    }

    /**
     * Converts dp to pixels and reassigns the params so the view is laid out again.
     */
    private fun setViewHeight(view: View, heightDp: Float) {
        val params = view.layoutParams
        params.height = DimensionUtils.dpToPx(heightDp, this)
        view.layoutParams = params
    }

    // Ignores repeated clicks within 500 ms.
    private fun View.onDebouncedClick(action: () -> Unit) {
        // throttleFirst lets the first click through; the action runs on the main thread, and an
        // error in the stream is logged.
        RxView.clicks(this)
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                action.invoke()
            }, {
                ErrorLogger.logException(it)
            })
    }

    /**
     * Only found views are cached; an id with no view returns null and is searched again on the
     * next call.
     */
    fun findViewCached(viewId: Int): View? {
        return viewCache[viewId] ?: findViewById<View?>(viewId)?.also {
            viewCache[viewId] = it
        }
    }

    companion object
}
