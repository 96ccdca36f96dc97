/*
 * Shows a searchable list of currency flags and returns the one the user picks. The adapter gets
 * the flag catalog, both stores and the recent-pick history. A pick records the flag in that
 * history (at most five entries, newest last) and then finishes with the rate, country and
 * resolved symbol as the result. Text in the search box drives the adapter's filter, and scrolling
 * hides the keyboard. Listeners on both stores rebuild the list when the custom symbol list or a
 * "CUS" rate changes; they are added in `onCreate` and removed in `onDestroy`.
 */
package tiny.exchangerate.ui.flags

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseActivity
import app.calculator.FlagCatalog
import app.core.Analytics
import app.core.ResourceIds
import garbenia.FlagListAdapter
import tiny.exchangerate.R
import tiny.exchangerate.RateApplication
import tiny.exchangerate.ui.customizeRate.ManageExchangeRatesActivity
import ui.PreferenceStore

class FlagsActivity : BaseActivity(), View.OnClickListener, FlagListAdapter.OnFlagClickListener {

    lateinit var rateStorage: PreferenceStore

    lateinit var defaultStorage: PreferenceStore

    private var searchMenuItem: MenuItem? = null

    override fun onCreate(savedInstance: Bundle?) {
        super.onCreate(savedInstance)
        RateApplication.component().inject(this)

        setupToolbar()
        setupSearch()
        reloadFlags()

        findViewById<ImageView>(ResourceIds.clearSearchButton).run {
            setOnClickListener(this@FlagsActivity)
        }

        // The listeners are stored in fields, so the same instances can be passed to
        // `removeListener` in `onDestroy`.
        defaultStorage.addListener(settingsListener)
        rateStorage.addListener(customRateListener)
    }

    override fun onDestroy() {
        super.onDestroy()

        defaultStorage.removeListener(settingsListener)
        rateStorage.removeListener(customRateListener)
    }

    override fun layoutResId() = R.layout.activity_flags

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
            R.id.action_search ->  {
                // The search icon stays hidden while the search bar is open, and the input takes
                // focus so the soft keyboard can be shown for it.
                searchMenuItem?.isVisible = false
                findViewById<LinearLayout>(ResourceIds.searchBar).visibility = View.VISIBLE

                with (findViewById<EditText>(ResourceIds.searchInput)) {
                    requestFocus()
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
                }
                Analytics.instance.logEvent("click_search_flags")
            }

            R.id.action_manage_customize_rates -> {
                startActivity(Intent(this@FlagsActivity, ManageExchangeRatesActivity::class.java))
                Analytics.instance.logEvent("click_manage_exchange_rates")
            } else -> {}
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.activity_flags, menu)
        searchMenuItem = menu?.findItem(R.id.action_search)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onFlagClick(flagIdentity: String) {
        addToHistory(flagIdentity)
        finishWithSelection(flagIdentity)
    }

    override fun onClick(v: View) {
        if (v.id == R.id.clearSearch) {
            findViewById<EditText>(ResourceIds.searchInput).setText("")
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(ResourceIds.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.change_currency)
    }

    private fun reloadFlags() {
        val flags = FlagCatalog.loadFlags(this)
        val adapter = FlagListAdapter(this, defaultStorage, rateStorage, flags, getFlagHistory())
        adapter.setItemClickListener(this)

        val recyclerView = findViewById<RecyclerView>(ResourceIds.flagList)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        // `reloadFlags` runs again whenever a store listener fires, so old scroll listeners are
        // cleared first; otherwise each reload would stack one more keyboard-hiding listener.
        recyclerView.clearOnScrollListeners()
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                hideKeyboard()
            }
        })
    }

    private fun setupSearch() {
        findViewById<EditText>(ResourceIds.searchInput).run {
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(arg0: Editable) {}

                override fun beforeTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {}

                // The clear button is shown only while the text is non-empty, and each change
                // refilters the adapter currently attached to the list.
                override fun onTextChanged(cs: CharSequence, arg1: Int, arg2: Int, arg3: Int) {
                    with (this@FlagsActivity.findViewById<ImageView>(ResourceIds.clearSearchButton)) {
                        visibility = if (!TextUtils.isEmpty(cs)) View.VISIBLE else View.GONE
                    }

                    (this@FlagsActivity.findViewById<RecyclerView>(ResourceIds.flagList).adapter as FlagListAdapter).filter.filter(cs)
                }
            })
        }
    }

    private fun hideKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(findViewById<EditText>(ResourceIds.searchInput).windowToken, 0)
    }

    private fun getCustomSymbols(): List<String> {
        val symbols = arrayListOf<String>()
        val customize = defaultStorage.getString("customize_symbols")
        if (!customize.isBlank()) {
            symbols.addAll(customize.split(","))
        }
        return symbols.toList()
    }

    private fun addToHistory(flagIdentity: String) {
        // The cast holds because `getFlagHistory` builds its result with `toMutableList`.
        val selectedFlags: MutableList<String> = getFlagHistory() as MutableList<String>
        val index = selectedFlags.indexOf(flagIdentity)
        if (index != -1) {
            selectedFlags.removeAt(index)
        }

        // With history [A,B,C,D,E], picking C removes it and appends it, giving [A,B,D,E,C].
        // Picking F instead finds five entries, drops A and gives [B,C,D,E,F].
        if (selectedFlags.size == 5) {
            selectedFlags.removeAt(0)
        }

        selectedFlags.add(flagIdentity)
        defaultStorage.putString("selected_flags_history", selectedFlags.joinToString(","))
    }

    private fun getFlagHistory(): List<String> {
        // Splitting "" gives one empty element, which the filter removes.
        val flagHistory = defaultStorage.getString("selected_flags_history", "")
        // An empty stored value gives an empty history.
        val selectedFlags: MutableList<String> = flagHistory.split(",").filter { it.isNotEmpty() }.toMutableList()
        return selectedFlags
    }

    private fun finishWithSelection(symbolOrIso: String) {
        hideKeyboard()

        // Custom symbols are used as they are. Any other identity must name a string resource, and
        // that resource's text becomes the key used to read the rate.
        val symbol = if (getCustomSymbols().contains(symbolOrIso)) {
            symbolOrIso
        } else {
            getString(resources.getIdentifier(symbolOrIso, "string", packageName))
        }

        val value = rateStorage.getFloat(symbol)

        val result = Intent()
        result.putExtra("rate", value)
        result.putExtra("country", symbolOrIso)
        result.putExtra("symbol", symbol)
        setResult(Activity.RESULT_OK, result)

        finish()
    }

    /**
     * Receives the changed key; only keys starting with "CUS", the custom rate symbols, rebuild
     * the list.
     */
    private val customRateListener = { it: String ->
        if (it.startsWith("CUS")) reloadFlags()
    }

    /**
     * Only a change to the stored custom symbol list rebuilds the list; other settings keys are
     * ignored.
     */
    private val settingsListener = { it: String ->
        if (it == "customize_symbols") reloadFlags()
    }

    companion object
}
