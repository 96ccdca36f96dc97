/*
 * Shows the accounting summary for one selected travel: a spinner of travels, spent and budget
 * totals in the root currency, and a list of records grouped by day. The injected presenter fills
 * these in through the DetailView callbacks. User actions flow back the other way. Menu items and
 * list taps either call presenter methods or start editor activities with startActivityForResult,
 * and onActivityResult maps each request code to a presenter reload (loadTravels or
 * reloadDayGroups). showNoTravel and resetView switch the same views and the two cached menu items
 * between an empty state and the normal state. CSV export is gated on the storage permission, and
 * the exported file comes back through shareCsv.
 */
package tiny.exchangerate.ui.accounting.detail

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.Analytics
import base.BaseMvpActivity
import accounting.detail.DetailPresenter
import accounting.detail.DetailView
import currency.AmountFormatter
import currency.CurrencyNames
import app.dayrecords.DayRecordAdapter
import java.io.File
import java.net.URLConnection
import javax.inject.Inject
import ui.PreferenceStore
import tiny.exchangerate.R
import tiny.exchangerate.RateApplication
import tiny.exchangerate.ui.accounting.RecordActivity
import tiny.exchangerate.ui.accounting.TravelActivity
import tiny.exchangerate.ui.accounting.account.AccountActivity
import tiny.exchangerate.ui.accounting.chart.ChartActivity
import tiny.exchangerate.ui.accounting.detail.recordAdapter.RecordItem
import tiny.exchangerate.ui.accounting.tag.AccountingTagActivity

/**
 * The activity is its own DetailView, so presenter callbacks land directly on the override methods
 * below.
 */
class TravelAccountingDetailActivity : BaseMvpActivity<DetailView, DetailPresenter>(),
     DetailView {
    /**
     * Both injected fields are set by the init block's inject call at construction, so they are
     * ready before onCreate runs.
     */
    @Inject
    override lateinit var presenter: DetailPresenter
    @Inject
    lateinit var defaultStorage: PreferenceStore
    override val layoutId: Int = R.layout.activity_travel_accounting_detail

    /**
     * Cached by onCreateOptionsMenu so showNoTravel and resetView can toggle them later. They are
     * null until the menu exists, and the safe calls skip them until then.
     */
    private var editTravelMenuItem: MenuItem? = null
    private var chartMenuItem: MenuItem? = null
    init {
        RateApplication.appComponent.inject(this)
    }

    override fun onCreate(savedInstance: Bundle?) {
        super.onCreate(savedInstance)
        setupToolbar()
        findViewById<AppCompatButton>(R.id.travelUnselectedTextView).setOnClickListener(this::openCreateTravel)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.activity_travel_accounting_detail, menu)
        // Initial visibility mirrors the create-travel button: while it is visible (no travel),
        // edit and chart stay hidden. This covers showNoTravel having run before the menu existed,
        // when the cached items were still null.
        editTravelMenuItem = menu?.findItem(R.id.action_edit_travel)?.apply {
            isVisible = findViewById<AppCompatButton>(R.id.travelUnselectedTextView).visibility != View.VISIBLE
        }
        chartMenuItem = menu?.findItem(R.id.action_chart)?.apply {
            isVisible = findViewById<AppCompatButton>(R.id.travelUnselectedTextView).visibility != View.VISIBLE
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every branch falls through to super.onOptionsItemSelected, so the return value comes
        // from the base class even for items handled here.
        when (item.itemId) {
            android.R.id.home -> {
                finish()
            }
            // Request code 3213 is shared with openCreateTravel and openTravelEditor.
            // onActivityResult reloads travels for it only on RESULT_OK with a known result extra.
            R.id.action_create_travel -> {
                Intent(this@TravelAccountingDetailActivity, TravelActivity::class.java).apply {
                    putExtra("method", "method_create")
                    startActivityForResult(this, 3213)
                }
                Analytics.getInstance().logEvent("click_create_travel")
            }
            R.id.action_edit_travel -> {
                // This activity holds no travel id, so the editor is opened later by the
                // openTravelEditor callback rather than here.
                presenter.editTravel()
                Analytics.getInstance().logEvent("click_edit_travel")
            }
            // Results from the tag screen (9302) and the account screen (5432) reload day groups
            // whatever the resultCode is.
            R.id.action_edit_tags -> {
                Intent(this@TravelAccountingDetailActivity, AccountingTagActivity::class.java).run {
                    startActivityForResult(this, 9302)
                }
                Analytics.getInstance().logEvent("click_edit_tags")
            }
            R.id.action_edit_account -> {
                Intent(this@TravelAccountingDetailActivity, AccountActivity::class.java).run {
                    startActivityForResult(this, 5432)
                }
                Analytics.getInstance().logEvent("click_edit_account")
            }
            R.id.action_chart -> {
                // ChartActivity itself is started from showRecordsFor, which supplies the travel
                // id.
                presenter.refreshRecords()
                Analytics.getInstance().logEvent("click_chart_view")
            }
            R.id.action_export_data -> {
                // Export targets the public Downloads directory, so WRITE_EXTERNAL_STORAGE is
                // checked first. If it is missing, the permission is requested with
                // PERM_EXPORT_CSV and onRequestPermissionsResult retries the same export.
                if (ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    presenter.exportToCsv(
                        this@TravelAccountingDetailActivity,
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                    )
                } else {
                    ActivityCompat.requestPermissions(
                        this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), PERM_EXPORT_CSV
                    )
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERM_EXPORT_CSV) {
            // An empty grantResults means the request was cancelled. Only the first entry is
            // checked because only one permission was requested, and a denial does nothing.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                presenter.exportToCsv(
                    this@TravelAccountingDetailActivity,
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                )
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // All three result kinds lead to the same loadTravels call. A cancelled editor or a
            // missing extra leaves the travels unchanged.
            3213 -> {
                if (resultCode == Activity.RESULT_OK) {
                    when (data?.getStringExtra("result")) {
                        "result_create" -> {
                            presenter.loadTravels()
                        }
                        "result_update" -> {
                            presenter.loadTravels()
                        }
                        "result_delete" -> {
                            presenter.loadTravels()
                        }
                    }
                }
            }
            5432 -> {
                presenter.reloadDayGroups()
            }
            9302 -> {
                presenter.reloadDayGroups()
            }
            // 9813 comes from tapping a record in the day list, and only an update or a delete
            // reloads the groups.
            9813 -> {
                if (resultCode == Activity.RESULT_OK) {
                    when (data?.getStringExtra("result")) {
                        "result_update" -> {
                            presenter.reloadDayGroups()
                        }
                        "result_delete" -> {
                            presenter.reloadDayGroups()
                        }
                    }
                }
            }
        }
    }

    /**
     * The adapter and listener are rebuilt on every call. Because setSelection comes after the
     * listener is attached, the resulting selection may reach onItemSelected and call switchTravel
     * with that index.
     */
    override fun showTravelPicker(selectedIndex: Int, list: List<String>) {
        findViewById<AppCompatSpinner>(R.id.travelPickerSpinner).run {
            adapter = ArrayAdapter(
                this@TravelAccountingDetailActivity,
                R.layout.toolbar_textview,
                list
            ).apply {
                setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            }
            onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // The spinner position goes straight to the presenter, so the order of list
                    // must match the presenter's own travel order.
                    presenter.switchTravel(position)
                }

                override fun onNothingSelected(parent: AdapterView<*>?) = Unit
            }
            setSelection(selectedIndex)
        }
    }

    override fun showTotals(
        totalSpent: Float,
        budget: String?,
        travelIdentity: String,
        rootIdentity: String
    ) {
        // The currency identity is mapped to a code and then to a symbol, and that symbol prefixes
        // every root-currency amount on this screen.
        val rootCurrencyCode = CurrencyNames
            .getCurrencyCodeByCurrencyIdentity(this@TravelAccountingDetailActivity, rootIdentity)
        val rootCurrencySymbol = CurrencyNames
            .getCurrencySymbolByCurrencyCode(this@TravelAccountingDetailActivity, rootCurrencyCode)

        findViewById<AppCompatTextView>(R.id.totalSpentTextView).text =
            String.format(
                "%s%s",
                rootCurrencySymbol,
                AmountFormatter.format(decimalPlacesFormat, totalSpent)
            )

        // A null budget hides the budget block. Otherwise the budget string is parsed as a float
        // for both the remaining amount and the total.
        if (budget == null) {
            findViewById<LinearLayout>(R.id.budgetLayout).visibility = View.GONE
            findViewById<TextView>(R.id.budgetTitleTextView).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.budgetLayout).visibility = View.VISIBLE
            findViewById<TextView>(R.id.budgetTitleTextView).visibility = View.VISIBLE
            // Remaining is budget minus spent, so spending past the budget shows a negative amount
            // before the "left" label.
            val budgetLeft = rootCurrencySymbol +
                    AmountFormatter.format(decimalPlacesFormat, (budget.toFloat() - totalSpent)) +
                    " " +
                    getString(R.string.left)
            val budgetAmountTotal = rootCurrencySymbol+
                    AmountFormatter.format(decimalPlacesFormat, budget.toFloat()) +
                    " " +
                    getString(R.string.total)
            findViewById<TextView>(R.id.budgetTextView).text =
                String.format("%s / %s", budgetLeft, budgetAmountTotal)
            // Worked example: spent 150 against budget "200" gives 0.75 * 100 = 75, shown as "75
            // %" and as progress 75. toInt truncates, so 199.9 of 200 shows 99. Spending over
            // budget gives values above 100.
            val percentage = (totalSpent / budget.toFloat() * 100).toInt()
            findViewById<TextView>(R.id.budgetPercentageTextView).text = String.format("%s %%", percentage.toString())
            findViewById<ProgressBar>(R.id.budgetProgressBar).progress = percentage
            // SRC_IN keeps the drawable's shape and replaces its color with the accent color.
            findViewById<ProgressBar>(R.id.budgetProgressBar).progressDrawable.setColorFilter(
                resources.getColor(R.color.accent_color),
                PorterDuff.Mode.SRC_IN
            )
        }

        // These headers show currency codes rather than symbols: the travel code on one label, and
        // the root code on the other label and in both titles.
        val travelCurrencyCode = CurrencyNames
            .getCurrencyCodeByCurrencyIdentity(this@TravelAccountingDetailActivity, travelIdentity)
        val rootCurrencyCode2 = CurrencyNames
            .getCurrencyCodeByCurrencyIdentity(this@TravelAccountingDetailActivity, rootIdentity)
        findViewById<TextView>(R.id.localCurrencyTextView).run {
            text = travelCurrencyCode
        }
        findViewById<TextView>(R.id.rootCurrencyTextView).run {
            text = rootCurrencyCode2
        }
        findViewById<TextView>(R.id.totalSpentTitleTextView).run {
            text = getString(R.string.total_spent_title, rootCurrencyCode2)
        }
        findViewById<TextView>(R.id.budgetTitleTextView).text = getString(R.string.budget_title, rootCurrencyCode2)
    }

    override fun showDayGroups(
        dayRecordsList: List<DayRecordAdapter.DayRecord>,
        travelCurrencyIdentity: String,
        rootCurrencyIdentity: String
    ) {
        // A new layout manager and adapter are built on each call, so the list always shows just
        // the latest dayRecordsList.
        findViewById<RecyclerView>(R.id.dayRecordsRecyclerView).run {
            layoutManager = LinearLayoutManager(this@TravelAccountingDetailActivity)
            val travelCurrencyCode = CurrencyNames
                .getCurrencyCodeByCurrencyIdentity(this@TravelAccountingDetailActivity, travelCurrencyIdentity)
            val travelCurrencySymbol = CurrencyNames
                .getCurrencySymbolByCurrencyCode(
                    this@TravelAccountingDetailActivity, travelCurrencyCode
                )
            val rootCurrencyCode = CurrencyNames
                .getCurrencyCodeByCurrencyIdentity(this@TravelAccountingDetailActivity, rootCurrencyIdentity)
            val rootCurrencySymbol = CurrencyNames
                .getCurrencySymbolByCurrencyCode(
                    this@TravelAccountingDetailActivity,
                    rootCurrencyCode
                )
            val adapter = DayRecordAdapter(
                dayRecordsList,
                getString(R.string.today),
                travelCurrencySymbol,
                rootCurrencySymbol,
                decimalPlacesFormat
            ).apply {
                // A record tap first tells the presenter which day group was chosen, then opens
                // RecordActivity in update mode. Its 9813 result later reloads the day groups.
                setItemClickListener { dayRecord: DayRecordAdapter.DayRecord, recordItem: RecordItem ->
                    presenter.selectDayGroup(dayRecord)
                    Intent(this@TravelAccountingDetailActivity, RecordActivity::class.java).run {
                        putExtra("method", "method_update")
                        putExtra("record_id", recordItem.id)
                        putExtra("travel_id", recordItem.travelId)
                        startActivityForResult(this, 9813)
                    }
                }
            }
            setAdapter(adapter)
            // An empty list only hides the RecyclerView. The toast comes from the separate
            // showNoRecords callback.
            visibility = when (dayRecordsList.isEmpty()) {
                true -> View.GONE
                else -> View.VISIBLE
            }
        }
    }

    /**
     * Empty state: shows the create-travel button and hides the totals, budget, spinner and list.
     * The action bar title, set in setupToolbar, becomes visible in place of the spinner.
     */
    override fun showNoTravel() {
        findViewById<AppCompatButton>(R.id.travelUnselectedTextView).visibility = View.VISIBLE
        // Hide edit and chart items in menu
        editTravelMenuItem?.isVisible = false
        chartMenuItem?.isVisible = false
        // Remove total layout
        findViewById<LinearLayout>(R.id.totalSpentLayout).visibility = View.GONE
        findViewById<AppCompatTextView>(R.id.totalSpentTextView).visibility = View.GONE
        findViewById<TextView>(R.id.budgetTitleTextView).visibility = View.GONE
        findViewById<LinearLayout>(R.id.budgetLayout).visibility = View.GONE
        // Remove record ui
        findViewById<View>(R.id.toolbarDivider).visibility = View.GONE
        findViewById<AppCompatSpinner>(R.id.travelPickerSpinner).visibility = View.GONE
        findViewById<RecyclerView>(R.id.dayRecordsRecyclerView).visibility = View.GONE
        supportActionBar?.setDisplayShowTitleEnabled(true)
    }

    /**
     * Click target of the create-travel button. It uses the same extras and request code as the
     * create menu item, so onActivityResult treats both alike.
     */
    private fun openCreateTravel(view: View) {
        Intent(this, TravelActivity::class.java).run {
            putExtra("method", "method_create")
            startActivityForResult(this, 3213)
            Analytics.getInstance().logEvent("click_create_travel")
        }
    }

    override fun showNoRecords() {
        Toast.makeText(this, R.string.expense_empty, Toast.LENGTH_SHORT).show()
    }

    /**
     * Undoes showNoTravel view for view, and hides the action bar title again.
     */
    override fun resetView() {
        findViewById<AppCompatButton>(R.id.travelUnselectedTextView).visibility = View.GONE
        editTravelMenuItem?.isVisible = true
        chartMenuItem?.isVisible = true
        findViewById<LinearLayout>(R.id.totalSpentLayout).visibility = View.VISIBLE
        findViewById<AppCompatTextView>(R.id.totalSpentTextView).visibility = View.VISIBLE
        findViewById<TextView>(R.id.budgetTitleTextView).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.budgetLayout).visibility = View.VISIBLE
        findViewById<View>(R.id.toolbarDivider).visibility = View.VISIBLE
        findViewById<AppCompatSpinner>(R.id.travelPickerSpinner).visibility = View.VISIBLE
        findViewById<RecyclerView>(R.id.dayRecordsRecyclerView).visibility = View.VISIBLE
        supportActionBar?.setDisplayShowTitleEnabled(false)
    }

    /**
     * Makes the toolbar the action bar with an up arrow and the spinner layout as its custom view.
     * The title text is set but starts hidden.
     */
    private fun setupToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
            setCustomView(R.layout.toolbar_spinner)
            setDisplayShowCustomEnabled(true)
            setDisplayShowTitleEnabled(false)
            supportActionBar?.title = getString(R.string.create_travel)
        }
    }

    /**
     * Read from preferences on every access, so a changed setting applies at the next show call.
     * "#.##" is passed as the fallback.
     */
    private val decimalPlacesFormat: String
        get() = defaultStorage.getString("decimal_places_format", "#.##")

    /**
     * Works in three steps: a toast with the absolute path, a media-scanner broadcast for the
     * file, then a share chooser. The share uses a FileProvider content URI whose authority is
     * packageName + ".provider". The MIME type is guessed from the file name and can be null.
     */
    override fun shareCsv(file: File) {
        Toast.makeText(this, getString(R.string.data_exported, file.absolutePath), Toast.LENGTH_SHORT).show()
        Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE).run {
            data = Uri.fromFile(file)
            sendBroadcast(this)
        }

        val mimeType = URLConnection.guessContentTypeFromName(file.name)
        val uri = FileProvider.getUriForFile(
            this,
            this.applicationContext.packageName + ".provider",
            file
        )

        Intent(Intent.ACTION_SEND).run {
            type = mimeType
            putExtra(Intent.EXTRA_STREAM, uri)
            startActivity(Intent.createChooser(this, getString(R.string.export_data)))
        }
    }

    /**
     * Reuses request code 3213, so a saved or deleted travel reloads the travel list.
     */
    override fun openTravelEditor(travelId: Int) {
        Intent(this@TravelAccountingDetailActivity, TravelActivity::class.java).apply {
            putExtra("method", "method_update")
            putExtra("travel_id", travelId)
            startActivityForResult(this, 3213)
        }
    }

    /**
     * Started without a request code, so returning from the chart triggers no reload.
     */
    override fun showRecordsFor(travelId: Int) {
        Intent(this@TravelAccountingDetailActivity, ChartActivity::class.java).apply {
            putExtra("travel_id", travelId)
            startActivity(this)
        }
    }

    /**
     * Scrolls to position if it is below the adapter's item count, otherwise to position - 1 if
     * that fits; with no adapter the count is 0. Example: with 5 items, 5 scrolls to 4 and 7 does
     * nothing.
     */
    override fun scrollToDay(position: Int) {
        when (position < findViewById<RecyclerView>(R.id.dayRecordsRecyclerView).adapter?.itemCount ?: 0) {
            true -> findViewById<RecyclerView>(R.id.dayRecordsRecyclerView).scrollToPosition(position)
            else -> if (position - 1 < findViewById<RecyclerView>(R.id.dayRecordsRecyclerView).adapter?.itemCount ?: 0) {
                findViewById<RecyclerView>(R.id.dayRecordsRecyclerView).scrollToPosition(position - 1)
            }
        }
    }

    companion object {
        /**
         * Request code for the storage permission, matched again in onRequestPermissionsResult.
         */
        private const val PERM_EXPORT_CSV = 4122
    }
}
