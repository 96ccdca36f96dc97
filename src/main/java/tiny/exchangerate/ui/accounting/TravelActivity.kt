/*
 * Screen for creating or editing one travel record, picked by the METHOD extra the caller passes
 * in. In update mode it loads the travel on an IO thread and fills the form on the main thread.
 * The two currency pickers write travelCountry and homeCountry, and the done action reads those
 * fields and the text inputs to create or update the record. A delete button appears only in
 * update mode. Each path ends by setting an Intent result whose RESULT_FLAG says what happened,
 * then finishing.
 */
package tiny.exchangerate.ui.accounting

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.Toolbar
import com.google.android.material.textfield.TextInputLayout
import app.core.Analytics
import app.core.ResourceIds
import app.calculator.CurrencyNames
import hj.FlagSelectorDialog
import javax.inject.Inject
import app.model.Travel
import tiny.exchangerate.data.ExpenseRepository
import tiny.exchangerate.data.database
import ui.PreferenceStore
import tiny.exchangerate.R
import tiny.exchangerate.RateApplication
import rx.Observable
import rx.schedulers.Schedulers
import rx.android.schedulers.AndroidSchedulers
import com.afollestad.materialdialogs.MaterialDialog

/**
 * 新增／修改旅程
 */
class TravelActivity : AppCompatActivity() {

    /**
     * Filled by the injection call in init, so it is ready before onCreate and before any Rx work
     * reads preferences.
     */
    @Inject
    lateinit var defaultStorage: PreferenceStore

    /**
     * Also injected in init; every database read and write on this screen goes through its
     * database property or createTravel.
     */
    @Inject
    lateinit var accountingManager: ExpenseRepository

    /** 要更新的旅程 */
    private var travel: Travel? = null
    /**
     * Currency identifier of the destination, set either from the loaded travel or from the
     * destination picker; validateInput rejects saving while it is null.
     */
    private var travelCountry: String? = null
    /**
     * Currency identifier of the home country, set the same two ways; a non-null value is also
     * what reveals the budget field.
     */
    private var homeCountry: String? = null
    /**
     * Defaults to create, but onCreate always overwrites it from the intent before anything reads
     * it.
     */
    private var method = METHOD_CREATE

    init {
        // Runs during construction, so the injected fields are set before any lifecycle callback.
        RateApplication.appComponent.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_travel)

        // Callers must put METHOD in the intent; with no such extra, !! throws and the screen
        // cannot open.
        method = intent.getStringExtra(METHOD)!!

        // The toolbar title, the initial load and the delete button all branch on method, so it
        // has to be assigned before these three calls.
        setupToolbar()
        loadTravelForUpdate()
        setupListeners()
    }

    /** UPDATE 才要載入既有的旅程資料 */
    private fun loadTravelForUpdate() {
        // Create mode starts with an empty form, so there is nothing to load.
        if (method == METHOD_UPDATE) {
            // A missing id extra becomes 0 here, and that 0 is what gets passed to getById.
            Observable.just(intent.getIntExtra(PARAMS_TRAVEL_ID, 0))
                .map { travelId ->
                    travel = accountingManager.database.travelDao().getById(travelId)

                    // These assignments run on the IO thread because of subscribeOn; subscribe
                    // then reads them on the main thread, after map has finished.
                    travelCountry = travel?.travelCurrencyIdentity
                    homeCountry = travel?.rootCurrencyIdentity
                }
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    findViewById<TextView>(ResourceIds.travelCountry).apply {
                        // Each currency is shown as its localized name followed by the name from
                        // getStringByName in parentheses, the same format the pickers use.
                        val localizedCurrencyName = CurrencyNames.getLocalizedString(this@TravelActivity, travelCountry!!)
                        val currencyName = CurrencyNames.getStringByName(this@TravelActivity, travelCountry!!)
                        this.text = "$localizedCurrencyName ($currencyName)"
                        // Switching to black_87 is what marks the field as filled rather than
                        // showing placeholder styling.
                        this.setTextColor(this.resources.getColor(R.color.black_87))
                    }
                    // 本國
                    findViewById<TextView>(ResourceIds.homeCountry).apply {
                        // The budget input and its hint are only revealed when a home currency is
                        // known, because the hint text is formatted with that currency's name.
                        homeCountry?.let { currencyIdentify ->
                            val localizedCurrencyName = CurrencyNames.getLocalizedString(this@TravelActivity, currencyIdentify)
                            val currencyName = CurrencyNames.getStringByName(this@TravelActivity, currencyIdentify)
                            this.text = "$localizedCurrencyName ($currencyName)"
                            this.setTextColor(this.resources.getColor(R.color.black_87))

                            // 預算
                            this@TravelActivity.findViewById<AppCompatEditText>(ResourceIds.budget).apply {
                                // A travel with no budget shows an empty field rather than the
                                // text "null".
                                this.setText(travel?.budget ?: "")
                            }
                            // 預算提示文字
                            this@TravelActivity.findViewById<ImageView>(ResourceIds.budgetIcon).visibility = View.VISIBLE
                            this@TravelActivity.findViewById<TextInputLayout>(ResourceIds.budgetLayout).visibility = View.VISIBLE
                            // budget_hint gets the home currency name as its format argument, so
                            // the hint names the currency the budget is counted in.
                            this@TravelActivity.findViewById<TextInputLayout>(ResourceIds.budgetLayout).hint = getString(R.string.budget_hint, currencyName)
                        }
                    }
                    // 標題
                    findViewById<AppCompatEditText>(ResourceIds.travelName).apply {
                        this.setText(travel?.name)
                    }
                }
        }
    }

    private fun setupListeners() {
        // 目的國家
        findViewById<TextView>(ResourceIds.travelCountry).setOnClickListener {
            // Each click builds a new dialog whose title is the travel_country string.
            val travelCountrySelectorDialog = FlagSelectorDialog.newInstance(getString(R.string.travel_country))
            travelCountrySelectorDialog.apply {
                // The callback updates the field and the label, then closes this dialog with
                // dismissAllowingStateLoss, so the close still goes through if state has already
                // been saved.
                this.flagListener = { currencyIdentify ->
                    val localizedCurrencyName = CurrencyNames.getLocalizedString(this@TravelActivity, currencyIdentify)
                    val currencyName = CurrencyNames.getStringByName(this@TravelActivity, currencyIdentify)

                    this@TravelActivity.travelCountry = currencyIdentify

                    this@TravelActivity.findViewById<TextView>(ResourceIds.travelCountry).apply {
                        this.text = "$localizedCurrencyName ($currencyName)"
                        this.setTextColor(this.resources.getColor(R.color.black_87))
                    }

                    travelCountrySelectorDialog.dismissAllowingStateLoss()
                }
                // Skipping show while the activity is finishing keeps a fragment transaction from
                // running on a closing screen.
                if (!this@TravelActivity.isFinishing) {
                    travelCountrySelectorDialog.show(this@TravelActivity.supportFragmentManager, FlagSelectorDialog::class.java.name)
                }
            }
        }

        // 本國
        findViewById<TextView>(ResourceIds.homeCountry).setOnClickListener {
            // Same picker flow as the destination, but the choice goes into homeCountry and it
            // also reveals the budget input.
            val travelCountrySelectorDialog = FlagSelectorDialog.newInstance(getString(R.string.your_country))
            travelCountrySelectorDialog.apply {
                // Picking a home currency is the only way to show the budget field in create mode.
                flagListener = { currencyIdentify ->
                    val localizedCurrencyName = CurrencyNames.getLocalizedString(this@TravelActivity, currencyIdentify)
                    val currencyName = CurrencyNames.getStringByName(this@TravelActivity, currencyIdentify)

                    this@TravelActivity.homeCountry = currencyIdentify

                    this@TravelActivity.findViewById<TextView>(ResourceIds.homeCountry).apply {
                        this.text = "$localizedCurrencyName ($currencyName)"
                        this.setTextColor(this.resources.getColor(R.color.black_87))
                    }
                    // 預算提示文字
                    this@TravelActivity.findViewById<ImageView>(ResourceIds.budgetIcon).visibility = View.VISIBLE
                    this@TravelActivity.findViewById<TextInputLayout>(ResourceIds.budgetLayout).apply {
                        this.visibility = View.VISIBLE
                        this.hint = this@TravelActivity.getString(R.string.budget_hint, currencyName)
                    }

                    travelCountrySelectorDialog.dismissAllowingStateLoss()
                }

                if (!this@TravelActivity.isFinishing) {
                    travelCountrySelectorDialog.show(this@TravelActivity.supportFragmentManager, FlagSelectorDialog::class.java.name)
                }
            }
        }

        // 刪除旅程
        if (method == METHOD_UPDATE) {
            findViewById<AppCompatButton>(ResourceIds.deleteButton).apply {
                this.visibility = View.VISIBLE
                setOnClickListener {
                    if (!this@TravelActivity.isFinishing) {
                        // Nothing is deleted until the user confirms in this dialog.
                        MaterialDialog.Builder(this@TravelActivity)
                            .title(R.string.ready_to_delete)
                            .onPositive { _, _ ->
                                Observable.just(null)
                                    .map {
                                        // The delete runs before the preference check, so the
                                        // getAll and getFirst calls below no longer see the
                                        // deleted row.
                                        accountingManager.database.travelDao().delete(travel!!)

                                        // 如果被刪除的是目前所在的旅程，更新或清空首選項的旅程
                                        if (defaultStorage.getInt("pref_accounting_current_travel") == travel?.id) {
                                            if (accountingManager.database.travelDao().getAll().isNotEmpty()) {
                                                // 使用第一個旅程為首選項中的旅程
                                                val firstTravel = accountingManager.database.travelDao().getFirst()
                                                defaultStorage.putInt("pref_accounting_current_travel", firstTravel.id)
                                            } else {
                                                defaultStorage.remove("pref_accounting_current_travel")
                                            }
                                        }
                                    }
                                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                    .subscribe {
                                        // 傳遞刪除的旅程 Id 回去
                                        val i = Intent()
                                        // The deleted id is returned so the caller can tell which
                                        // travel went away.
                                        i.putExtra(RESULT_FLAG, RESULT_DELETED)
                                        i.putExtra(RESULT_TRAVEL_ID, travel?.id)
                                        setResult(RESULT_OK, i)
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
    }

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(ResourceIds.toolbar)

        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Create mode shows the create_travel title; every other method value shows edit_travel.
        title = getString(true.let {
            when (method) {
                METHOD_CREATE -> R.string.create_travel
                else -> R.string.edit_travel
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.activity_travel, menu)
        // The done action from this menu is handled in onOptionsItemSelected.
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Up navigation just closes the screen without setting a result.
            android.R.id.home -> finish()
            R.id.action_done -> {
                // validateInput has already shown a toast explaining the problem, so this returns
                // without saving anything.
                if (!validateInput()) {
                    return super.onOptionsItemSelected(item)
                }

                val travelName = findViewById<AppCompatEditText>(ResourceIds.travelName).text.toString()
                // An empty budget is stored as null, not as an empty string, and the update path
                // below does the same.
                val budget = findViewById<AppCompatEditText>(ResourceIds.budget).run {
                    if (this.text.isNullOrEmpty()) {
                        null
                    } else this.text.toString()
                }

                if (method == METHOD_CREATE) {
                    // validateInput has just checked that both currency fields are non-null. The
                    // map runs on the IO thread after createTravel's work.
                    accountingManager.createTravel(travelName, travelCountry!!, homeCountry!!, budget)
                        .map {
                            // 尚未選擇帳本時，指向第一個帳本
                            if (!defaultStorage.contains("pref_accounting_current_account")) {
                                // If no account preference exists yet, it is set to the first
                                // account's id; an existing choice is kept.
                                defaultStorage.putInt("pref_accounting_current_account", accountingManager.database.accountDao().getFirst().id)
                            }
                            // 永遠指向最新的旅程
                            defaultStorage.putInt("pref_accounting_current_travel", accountingManager.database.travelDao().getLast().id)
                        }
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            Toast.makeText(this, R.string.create_success, Toast.LENGTH_SHORT).show()
                            val i = Intent()
                            // Create results carry no travel id, unlike the update and delete
                            // results.
                            i.putExtra(RESULT_FLAG, RESULT_CREATED)
                            setResult(RESULT_OK, i)

                            Analytics.getInstance().logEvent("created_travel")

                            finish()
                        }
                } else if (method == METHOD_UPDATE) {
                    // The map edits the loaded travel object in place with the form values, then
                    // writes it back on the IO thread.
                    Observable.just(travel)
                        .map {
                            travel?.let {
                                it.apply {
                                    this.name = findViewById<AppCompatEditText>(ResourceIds.travelName).text.toString()
                                    this.travelCurrencyIdentity = travelCountry!!
                                    this.rootCurrencyIdentity = homeCountry!!
                                    this.budget = findViewById<AppCompatEditText>(ResourceIds.budget).run {
                                        if (this.text.isNullOrEmpty()) {
                                            null
                                        } else this.text.toString()
                                    }
                                }

                                // The updated object is passed on down the stream, but subscribe
                                // only reads the travel field.
                                accountingManager.database.travelDao().update(it)
                                it
                            }
                        }
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            Toast.makeText(this, R.string.saved, Toast.LENGTH_SHORT).show()
                            val i = Intent()
                            i.putExtra(RESULT_FLAG, RESULT_UPDATED)
                            i.putExtra(RESULT_TRAVEL_ID, travel?.id)
                            setResult(RESULT_OK, i)
                            finish()
                        }
                }
            }
        }
        // Every branch, including a failed validation and Up navigation, ends by returning the
        // superclass result.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so each attempt shows at most one
     * toast. For example, with an empty name and no destination, only travel_name_must appears.
     */
    private fun validateInput(): Boolean {
        if (findViewById<AppCompatEditText>(ResourceIds.travelName).text.toString().isEmpty()) {
            Toast.makeText(this, R.string.travel_name_must, Toast.LENGTH_SHORT).show()
            return false
        }

        if (travelCountry == null) {
            Toast.makeText(this, R.string.travel_country_must, Toast.LENGTH_SHORT).show()
            return false
        }

        if (homeCountry == null) {
            Toast.makeText(this, R.string.your_country_must, Toast.LENGTH_SHORT).show()
            return false
        }

        return true
    }

    /**
     * PARAMS_TRAVEL_ID and RESULT_TRAVEL_ID share the key "travel_id", one used as the input extra
     * and the other as the result extra.
     */
    companion object {
        /** 參數名稱 */
        const val PARAMS_TRAVEL_ID = "travel_id"
        /** 執行方式 */
        const val METHOD = "method"

        //** 新增 */
        const val METHOD_CREATE = "method_create"
        //** 更新 */
        const val METHOD_UPDATE = "method_update"

        /**
         * Result extra key whose value is one of the three RESULT_ constants below.
         */
        const val RESULT_FLAG = "result"

        const val RESULT_CREATED = "result_create"
        const val RESULT_UPDATED = "result_update"
        const val RESULT_DELETED = "result_delete"

        const val RESULT_TRAVEL_ID = "travel_id"
    }
}
