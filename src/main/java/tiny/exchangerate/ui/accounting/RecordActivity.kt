/*
 * Lets the user create or edit one expense record for a travel. The travel, tags, accounts and,
 * when editing, the record are read on an IO thread, then two currency rows, tag and description
 * chip groups, an account spinner, a date and a note are filled on the main thread. The intent
 * extra "method" picks create or update mode and is read again when saving. Tags and descriptions
 * typed in by the user become chips past the end of the loaded lists, and saveRecord stores them
 * before it writes the record.
 */
package tiny.exchangerate.ui.accounting

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import app.calculator.CurrencyNames
import app.calculator.FlagCatalog
import app.calculator.NumberFormatter
import app.core.Analytics
import logging.ErrorLogger
import app.model.Account
import app.model.Description
import app.model.Record
import app.model.Tag
import app.model.Travel
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import tiny.exchangerate.R
import tiny.exchangerate.RateApplication
import tiny.exchangerate.data.ExpenseRepository
import tiny.exchangerate.data.database
import tiny.exchangerate.data.addDescription
import tiny.exchangerate.data.addTag
import tiny.exchangerate.data.createRecord
import tiny.exchangerate.data.markDescriptionUsed
import tiny.exchangerate.data.markTagUsed
import tiny.exchangerate.ui.widget.RowView
import ui.PreferenceStore
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import javax.inject.Inject
import rx.Observable
import rx.schedulers.Schedulers
import rx.android.schedulers.AndroidSchedulers
import com.afollestad.materialdialogs.MaterialDialog

class RecordActivity : AppCompatActivity() {

    init {
        RateApplication.component().inject(this)
    }

    @Inject
    lateinit var accountingManager: ExpenseRepository

    @Inject
    lateinit var defaultStorage: PreferenceStore

    /**
     * Exchange rates are read from here, keyed either by a currency name or by a "FROM-TO" pair of
     * names; defaultStorage supplies only the decimal format.
     */
    @Inject
    lateinit var rateStorage: PreferenceStore

    /**
     * travel, tags, descriptions and accounts are first assigned inside loadRecordData's
     * background map. Reading them before that runs throws UninitializedPropertyAccessException.
     */
    private lateinit var travel: Travel
    private lateinit var tags: List<Tag>
    private lateinit var descriptions: List<Description>
    private lateinit var accounts: List<Account>
    /**
     * Non-null only in update mode, after loadRecordData has fetched it by the "record_id" extra.
     */
    private var record: Record? = null
    private var travelAmount = 0f
    private var sourceAmount = 0f
    /**
     * Currency names are filled in by populateForm from the travel and are used as preference keys
     * for rate lookups.
     */
    private var travelCurrency = ""
    private var sourceCurrency = ""
    private var selectedDate: Calendar = Calendar.getInstance()
    private val dateFormat = SimpleDateFormat("EEE, MM/dd", Locale.getDefault())
    /**
     * Indexes into the chip groups' children, with -1 meaning nothing is selected. A value below
     * tags.size (or descriptions.size) names a loaded entry. A larger value names a chip added
     * through the dialog, which does not exist in storage yet.
     */
    private var selectedTagIndex = -1
    private var selectedDescriptionIndex = -1
    private var method = "method_create"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_record)

        // The !! throws NullPointerException if the activity is started without a "method" extra.
        method = intent.getStringExtra("method")!!
        setupToolbar()
        // Returns before any data arrives; populateForm, and through it setupMoreListeners, runs
        // later when the background load completes.
        loadRecordData()
        setupListeners()
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = getString(if (method == "method_create") R.string.create_expense else R.string.edit_expense)
    }

    private fun loadRecordData() {
        val travelId = intent.getIntExtra("travel_id", 0)
        // The map assigns fields as side effects on the IO thread and produces no value. The
        // subscriber only triggers populateForm back on the main thread.
        Observable.just(travelId)
            .map { id ->
                travel = accountingManager.database.travelDao().findById(id)
                tags = accountingManager.database.tagDao().getAll()
                accounts = accountingManager.database.accountDao().getAll()

                if (method == "method_create") {
                    // In create mode no tag is chosen yet, so there are no descriptions to show.
                    // The amounts come from the caller, defaulting to 0.
                    descriptions = emptyList()
                    travelAmount = intent.getFloatExtra("travel_country_amount", 0F)
                    sourceAmount = intent.getFloatExtra("source_country_amount", 0F)
                } else if (method == "method_update") {
                    val recordId = intent.getIntExtra("record_id", 0)
                    record = accountingManager.database.recordDao().findById(recordId)
                    // Descriptions are loaded for the record's own tag here, so the description
                    // chips line up with the record's descId when populateForm restores it.
                    descriptions = accountingManager.database.descriptionDao().findByTagId(record!!.tagId) ?: emptyList()
                    travelAmount = record!!.travelAmount
                    sourceAmount = record!!.rootAmount
                }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { populateForm() }
    }

    /**
     * Must run on the main thread after loadRecordData has filled travel, tags, accounts and, in
     * update mode, record.
     */
    private fun populateForm() {
        findViewById<RowView>(R.id.row_travel).apply {
            travelCurrency = CurrencyNames.getStringByName(this@RecordActivity, travel.travelCurrencyIdentity)
            setFlagResId(CurrencyNames.getFlagDrawableRes(this@RecordActivity, travel.travelCurrencyIdentity))
            setCurrencySymbol(travelCurrency)
            // The amount is shown with as many decimals as countDecimalPlaces derives from the
            // stored format.
            setResult(NumberFormatter.formatNumber(travelAmount, countDecimalPlaces()))
            setCurrencySign(CurrencyNames.getSignSymbol(this@RecordActivity, travelCurrency))
        }

        findViewById<RowView>(R.id.row_source_currency).apply {
            sourceCurrency = CurrencyNames.getStringByName(this@RecordActivity, travel.rootCurrencyIdentity)
            setFlagResId(CurrencyNames.getFlagDrawableRes(this@RecordActivity, travel.rootCurrencyIdentity))
            setCurrencySymbol(sourceCurrency)
            setResult(NumberFormatter.formatNumber(sourceAmount, countDecimalPlaces()))
            setCurrencySign(CurrencyNames.getSignSymbol(this@RecordActivity, sourceCurrency))
        }

        // Chips are added in the same order as tags, so child index i is tags[i]; selectedTagIndex
        // and saveRecord depend on this match.
        for (tag in tags) {
            val chip = Chip(this)
            chip.text = tag.name
            chip.isCheckable = true
            findViewById<ChipGroup>(R.id.tag_group).addView(chip)
        }

        refreshDescriptionChips()

        // The spinner list keeps the order of accounts, so selectedItemPosition indexes accounts
        // directly at save time.
        val accountAdapter = ArrayAdapter(this,
            R.layout.item_record_spinner,
            accounts.map { it.name })
        accountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        findViewById<Spinner>(R.id.spinner_account).adapter = accountAdapter

        if (method == "method_update") {
            // The stored date is split on "/" into year, 1-based month and day, the format
            // saveRecord writes. Calendar months are 0-based, so a stored month "07" becomes 6.
            selectedDate.set(Calendar.YEAR, record!!.date.split("/")[0].toInt())
            selectedDate.set(Calendar.MONTH, record!!.date.split("/")[1].toInt() - 1)
            selectedDate.set(Calendar.DATE, record!!.date.split("/")[2].toInt())

            // indexOfFirst gives -1 when the record's account is no longer in the list.
            findViewById<Spinner>(R.id.spinner_account).setSelection(accounts.indexOfFirst { it.id == record?.accountId })

            // The index is set directly because the tag group has no listener yet. The check below
            // therefore neither reloads descriptions nor resets the description index.
            selectedTagIndex = tags.indexOfFirst { it.id == record?.tagId }
            findViewById<ChipGroup>(R.id.tag_group)
                .check((findViewById<ChipGroup>(R.id.tag_group).getChildAt(selectedTagIndex) as Chip).id)

            if (record?.descId != null) {
                // The description group's listener picks up the selection.
                val descriptionIndex = descriptions.indexOfFirst { it.id == record?.descId }
                // check() takes a view id, so the chip is found by the same index it has in
                // descriptions.
                findViewById<ChipGroup>(R.id.desc_group)
                    .check((findViewById<ChipGroup>(R.id.desc_group).getChildAt(descriptionIndex) as Chip).id)
            }

            // A null note shows as an empty field.
            findViewById<EditText>(R.id.et_note).setText(record!!.note ?: "")
        }

        updateDateText()
        // Attached last, so the programmatic tag selection above does not trigger a description
        // reload that would wipe the restored description chips.
        setupMoreListeners()
    }

    /**
     * Called from onCreate before the data has loaded. Each handler reads the fields only when it
     * is clicked.
     */
    private fun setupListeners() {
        findViewById<AppCompatButton>(R.id.record_btn_save).setOnClickListener {
            if (isInputValid()) saveRecord()
        }

        findViewById<LinearLayout>(R.id.ll_date).setOnClickListener {
            if (!isFinishing) {
                // DatePickerDialog also uses 0-based months, so the picked month goes straight
                // into Calendar.MONTH.
                DatePickerDialog(this, { _, year, month, day ->
                    selectedDate.set(Calendar.YEAR, year)
                    selectedDate.set(Calendar.MONTH, month)
                    selectedDate.set(Calendar.DATE, day)
                    updateDateText()
                }, selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.DAY_OF_MONTH)).show()
            }
        }

        findViewById<TextView>(R.id.record_tv_add_tag).setOnClickListener {
            if (!isFinishing) {
                MaterialDialog.Builder(this)
                    .title(R.string.add_tag)
                    .input(getString(R.string.tag_name), "") { _, s ->
                        val name = s.toString().trim()
                        // A blank name closes the dialog without changing anything.
                        if (name.isBlank()) return@input
                        val cg = findViewById<ChipGroup>(R.id.tag_group)
                        var found = false
                        // If a chip already has this text, it is checked instead of adding a
                        // duplicate; the group's listener then updates selectedTagIndex.
                        for (i in 0 until cg.childCount) {
                            val c = cg.getChildAt(i) as Chip
                            if (c.text == name) {
                                c.isChecked = true
                                found = true
                            }
                        }
                        if (!found) {
                            val chip = Chip(this)
                            chip.text = name
                            chip.isCheckable = true
                            chip.isChecked = true
                            cg.addView(chip)
                            // A new chip's index is at least tags.size. With 3 loaded tags the
                            // first added chip gets index 3, which tells saveRecord to create the
                            // tag.
                            selectedTagIndex = cg.childCount - 1
                        }
                    }
                    .show()
            }
        }

        findViewById<TextView>(R.id.record_tv_add_desc).setOnClickListener {
            if (!isFinishing) {
                MaterialDialog.Builder(this)
                    .title(R.string.add_desc)
                    .input(getString(R.string.description), "") { _, s ->
                        val name = s.toString().trim()
                        // A blank description is ignored, and an existing chip with the same text
                        // is checked rather than duplicated.
                        if (name.isBlank()) return@input
                        val cg = findViewById<ChipGroup>(R.id.desc_group)
                        var found = false
                        for (i in 0 until cg.childCount) {
                            val c = cg.getChildAt(i) as Chip
                            if (c.text == name) {
                                c.isChecked = true
                                found = true
                            }
                        }
                        if (!found) {
                            val chip = Chip(this)
                            chip.text = name
                            chip.isCheckable = true
                            chip.isChecked = true
                            cg.addView(chip)
                            // An index at or past descriptions.size marks a description that
                            // saveRecord creates under the chosen tag.
                            selectedDescriptionIndex = cg.childCount - 1
                        }
                    }
                    .show()
            }
        }

        // Edits the travel amount and converts it into the source amount, updating both rows.
        findViewById<RowView>(R.id.row_travel).setOnClickListener {
            MaterialDialog.Builder(this)
                .input("", NumberFormatter.formatNumber(travelAmount, countDecimalPlaces()))
                { _, s ->
                    if (FlagCatalog.isFloat(s.toString())) {
                        var rate: Float
                        // A stored "travel-source" pair rate wins. Otherwise the rate is the
                        // source value divided by the travel value. For example, stored values of
                        // 2 and 60 give a rate of 30, so entering 10 yields 300.
                        val q = travelCurrency + "-" + sourceCurrency
                        if (rateStorage.contains(q)) {
                            rate = rateStorage.getFloat(q)
                        } else {
                            // Float division does not throw; a stored zero for travelCurrency
                            // yields infinity or NaN.
                            rate = rateStorage.getFloat(sourceCurrency) / rateStorage.getFloat(travelCurrency)
                        }
                        travelAmount = s.toString().toFloat()
                        sourceAmount = travelAmount * rate
                        findViewById<RowView>(R.id.row_travel)
                            .setResult(NumberFormatter.formatNumber(travelAmount, countDecimalPlaces()))
                        findViewById<RowView>(R.id.row_source_currency)
                            .setResult(NumberFormatter.formatNumber(sourceAmount, countDecimalPlaces()))
                    }
                }
                .inputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
                .positiveText(R.string.update)
                .negativeText(R.string.cancel)
                .show()
        }

        // Mirror of the travel row: the source amount is entered, and the pair key and the
        // division are reversed to derive the travel amount.
        findViewById<RowView>(R.id.row_source_currency).setOnClickListener {
            MaterialDialog.Builder(this)
                .input("", NumberFormatter.formatNumber(sourceAmount, countDecimalPlaces()))
                { _, s ->
                    if (FlagCatalog.isFloat(s.toString())) {
                        val rate: Float
                        val q = sourceCurrency + "-" + travelCurrency
                        if (rateStorage.contains(q)) {
                            rate = rateStorage.getFloat(q)
                        } else {
                            rate = rateStorage.getFloat(travelCurrency) / rateStorage.getFloat(sourceCurrency)
                        }
                        sourceAmount = s.toString().toFloat()
                        travelAmount = sourceAmount * rate
                        findViewById<RowView>(R.id.row_travel)
                            .setResult(NumberFormatter.formatNumber(travelAmount, countDecimalPlaces()))
                        findViewById<RowView>(R.id.row_source_currency)
                            .setResult(NumberFormatter.formatNumber(sourceAmount, countDecimalPlaces()))
                    }
                }
                .inputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
                .positiveText(R.string.update)
                .negativeText(R.string.cancel)
                .show()
        }

        // Copies the selected item's shown text into tv_default_account. A null or non-TextView
        // item view leaves it unchanged.
        findViewById<Spinner>(R.id.spinner_account).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                (view as? TextView)?.let { findViewById<TextView>(R.id.tv_default_account).text = it.text }
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        // Deleting is offered only when editing an existing record.
        if (method == "method_update") {
            findViewById<AppCompatButton>(R.id.record_btn_delete).setVisibility(View.VISIBLE)
            findViewById<AppCompatButton>(R.id.record_btn_delete).setOnClickListener {
                if (!isFinishing) {
                    MaterialDialog.Builder(this)
                        .title(R.string.ready_to_delete)
                        .onPositive { _, _ ->
                            Observable.just(null).map {
                                // record was set by loadRecordData in update mode, and the delete
                                // runs on the IO thread.
                                accountingManager.database.recordDao().delete(record!!)
                            }
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe {
                                    // The caller gets "result_delete" plus the deleted record's
                                    // id.
                                    val i = Intent()
                                    i.putExtra("result", "result_delete")
                                    i.putExtra("record_id", record?.id)
                                    setResult(Activity.RESULT_OK, i)
                                    finish()
                                }
                        }
                        .positiveText(R.string.delete)
                        .negativeText(R.string.cancel)
                        .show()
                }
            }
        }
    }

    private fun setupMoreListeners() {
        // checkedId -1 means no tag is checked, which also clears the description choice because
        // descriptions belong to a tag.
        findViewById<ChipGroup>(R.id.tag_group).setOnCheckedChangeListener { group, checkedId ->
            if (checkedId == -1) { selectedTagIndex = -1; selectedDescriptionIndex = -1; return@setOnCheckedChangeListener }
            for (i in 0 until group.childCount) {
                if (group.getChildAt(i).id == checkedId) {
                    selectedTagIndex = i
                    // Any tag change resets the description choice, since the description chips
                    // are about to be rebuilt.
                    selectedDescriptionIndex = -1
                    // A loaded tag fetches its descriptions, ordered by use count, on the IO
                    // thread and rebuilds the chips on the main thread. A tag typed in by the user
                    // has no descriptions yet.
                    if (selectedTagIndex < tags.size) {
                        Observable.just(tags[selectedTagIndex])
                            .map { descriptions = accountingManager.database.descriptionDao().getByTagIdOrderedByUseCount(it.id) ?: emptyList() }
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe { refreshDescriptionChips() }
                    } else {
                        descriptions = emptyList()
                        refreshDescriptionChips()
                    }
                    break
                }
            }
        }
    }

    /**
     * Rebuilds the chips from descriptions so child indexes match list indexes, and reattaches the
     * listener that maps a checked chip to selectedDescriptionIndex.
     */
    private fun refreshDescriptionChips() {
        findViewById<ChipGroup>(R.id.desc_group).removeAllViews()
        for (description in descriptions) {
            val chip = Chip(this)
            chip.text = description.name
            chip.isCheckable = true
            findViewById<ChipGroup>(R.id.desc_group).addView(chip)
        }
        findViewById<ChipGroup>(R.id.desc_group).setOnCheckedChangeListener { g, cid ->
            if (cid == -1) { selectedDescriptionIndex = -1; return@setOnCheckedChangeListener }
            for (i in 0 until g.childCount) {
                if (g.getChildAt(i).id == cid) { selectedDescriptionIndex = i; break }
            }
        }
    }

    private fun saveRecord() {
        Observable.just(null).map {
            // isInputValid guarantees the index is not -1. An index past the loaded tags creates a
            // new tag from that chip's text.
            val tag = if (selectedTagIndex < tags.size) tags[selectedTagIndex]
                      else accountingManager.addTag(
                          (findViewById<ChipGroup>(R.id.tag_group).getChildAt(selectedTagIndex) as Chip).text.toString())

            // A new description is created under tag.id, so it uses the id of the tag just created
            // or found above.
            val desc = if (selectedDescriptionIndex == -1) null
                      else if (selectedDescriptionIndex < descriptions.size) descriptions[selectedDescriptionIndex]
                      else accountingManager.addDescription(tag.id,
                              (findViewById<ChipGroup>(R.id.desc_group).getChildAt(selectedDescriptionIndex) as Chip).text.toString())

            val account = accounts[findViewById<Spinner>(R.id.spinner_account).selectedItemPosition]
            // Writes year/MM/dd with zero padding, the form populateForm parses back. For example,
            // month index 0 and day 5 become "01" and "05".
            val date = "${selectedDate.get(Calendar.YEAR)}/${(selectedDate.get(Calendar.MONTH) + 1).toString().padStart(2, '0')}/${selectedDate.get(Calendar.DAY_OF_MONTH).toString().padStart(2, '0')}"
            val note = findViewById<EditText>(R.id.et_note).text.toString()

            // Mode is read from the intent again; it holds the same value that onCreate stored in
            // method.
            if (intent.getStringExtra("method") == "method_create") {
                accountingManager.createRecord(travel, travelAmount, sourceAmount, date, account, tag, desc, note)
            } else if (intent.getStringExtra("method") == "method_update") {
                accountingManager.updateRecord(intent.getIntExtra("record_id", 0),
                    travel, travelAmount, sourceAmount, date, account, tag, desc, note)
            }

            // Usage is bumped for the tag and, when one was chosen, for the description, after the
            // record is written.
            accountingManager.markTagUsed(tag)
            if (desc != null) accountingManager.markDescriptionUsed(desc)

            desc
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // Runs on the main thread after a successful write. Update returns the record
                    // id, create returns none, and the same analytics event is logged in both
                    // modes.
                    Toast.makeText(this, R.string.saved, Toast.LENGTH_SHORT).show()
                    if (method == "method_update") {
                        val i = Intent()
                        i.putExtra("result", "result_update")
                        i.putExtra("record_id", intent.getIntExtra("record_id", 0))
                        setResult(Activity.RESULT_OK, i)
                    } else if (method == "method_create") {
                        val i = Intent()
                        i.putExtra("result", "result_create")
                        setResult(Activity.RESULT_OK, i)
                    }
                    Analytics.instance.logEvent("created_record")
                    finish()
                },
                { ErrorLogger.log(it) }
            )
    }

    /**
     * Shows the "today" string when the selected day is the current day; otherwise it shows the
     * "EEE, MM/dd" format in the default locale.
     */
    private fun updateDateText() {
        val today = Calendar.getInstance()
        findViewById<TextView>(R.id.tv_date).text =
            if (selectedDate.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && selectedDate.get(Calendar.MONTH) == today.get(Calendar.MONTH)
                && selectedDate.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH))
                getString(R.string.today) else dateFormat.format(selectedDate.time)
    }

    /**
     * Checks only the account and tag choices. -1 on the spinner means no account is selectable;
     * the amounts and description are not checked.
     */
    private fun isInputValid(): Boolean {
        if (findViewById<Spinner>(R.id.spinner_account).selectedItemPosition == -1) {
            Toast.makeText(this, R.string.account_must, Toast.LENGTH_SHORT).show(); return false
        }
        if (selectedTagIndex == -1) {
            Toast.makeText(this, R.string.tag_must, Toast.LENGTH_SHORT).show(); return false
        }
        return true
    }

    /**
     * Falls back to "#.##" when no format is stored.
     */
    private fun decimalPlacesFormat() = defaultStorage.getString("decimal_places_format", "#.##")
    /**
     * Counts the characters after the single ".": "#.##" gives 2, "#" gives 0, and a format with
     * more than one "." also gives 0.
     */
    private fun countDecimalPlaces() = if (decimalPlacesFormat().split(".").size == 2) decimalPlacesFormat().split(".")[1].length else 0

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow closes the screen without setting a result; super is still called.
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }
}
