/*
 * Lets the user create, edit and delete custom exchange rates, each named "CUS" plus a number. Two
 * stores hold the state: `defaultStorage` keeps the symbol list as a comma-joined string under
 * "customize_symbols", and `rateStorage` keeps each rate's float under its symbol. The floating
 * button opens the add dialog, and the list adapter's edit and delete callbacks open the edit
 * dialog or delete the rate. Every change is written to storage first and then `refreshList`
 * rebuilds the adapter from storage, so the list always mirrors what is stored. Deleting also
 * removes the symbol from the stored row JSON array, and clears the selected row if it was that
 * symbol.
 */
package tiny.exchangerate.ui.customizeRate

import com.afollestad.materialdialogs.MaterialDialog
import android.graphics.Rect
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseActivity
import com.google.android.material.floatingactionbutton.FloatingActionButton
import app.core.Analytics
import app.core.ResourceIds
import org.json.JSONArray
import org.json.JSONObject
import app.rates.RateListAdapter
import app.rates.deleteListener
import app.rates.editListener
import app.rates.symbols
import tiny.exchangerate.R
import tiny.exchangerate.RateApplication
import ui.PreferenceStore

class ManageExchangeRatesActivity : BaseActivity() {

    lateinit var rateStorage: PreferenceStore

    lateinit var defaultStorage: PreferenceStore

    override fun onCreate(savedInstance: Bundle?) {
        // Injection fills both lateinit stores before `setupRecyclerView` and `refreshList` read
        // them; reading them earlier would throw UninitializedPropertyAccessException.
        RateApplication.component().inject(this)
        super.onCreate(savedInstance)

        setupToolbar()
        setupRecyclerView()

        findViewById<FloatingActionButton>(ResourceIds.addRateButton).run {
            setOnClickListener { showAddDialog(it)  }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun layoutResId() = R.layout.activity_manage_customize_exchange_rates

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(ResourceIds.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.manage_customize_rates)
    }

    private fun setupRecyclerView() {
        findViewById<RecyclerView>(ResourceIds.rateList)!!.apply {
            setLayoutManager(LinearLayoutManager(this@ManageExchangeRatesActivity))

            // The adapter starts with an empty list; `refreshList` fills its `symbols`, and it
            // casts the adapter to `RateListAdapter`, so the adapter must be set before that call.
            adapter = RateListAdapter(ArrayList(), rateStorage).apply {
                editListener    = { showEditDialog(it) }
                deleteListener  = { deleteCurrency(it) }
            }

            // 88 dp is converted to pixels with the screen density, so at density 2.0 the last row
            // gets 176 px of bottom space.
            addItemDecoration(
                    SpaceItemDecoration(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 88F, this@ManageExchangeRatesActivity.resources.displayMetrics).toInt()))
        }

        refreshList()
    }

    private fun showAddDialog(view: View) {
        if (!isFinishing) {
            MaterialDialog.Builder(this)
                    .title(R.string.create_customize_exchange_rate_title)
                    .customView(R.layout.dialog_cusomize_exchange_rate, true)
                    .positiveText(R.string.save)
                    .negativeText(R.string.cancel)
                    .onPositive { dialog, _ ->
                        val input = (dialog.findViewById(R.id.content) as EditText).text.toString()
                        // A blank entry or a lone "." is ignored, since "." would make `toFloat`
                        // throw NumberFormatException.
                        if (!input.isNullOrBlank() && input != ".") {
                            addCurrency(input.toFloat())
                            Analytics.instance.logEvent("add_new_currency")
                        }
                    }
                    .show()

        }

    }

    /**
     * Removes the symbol from the comma list and its rate from `rateStorage`, then strips every
     * stored row whose "identity" matches before writing the list back.
     */
    private fun deleteCurrency(symbol: String) {
        val symbols = arrayListOf<String>()
        if (!defaultStorage.getString("customize_symbols").isBlank()) {
            val customize = defaultStorage.getString("customize_symbols").split(",")
            symbols.addAll(customize)
        }

        symbols.remove(symbol)
        rateStorage.remove(symbol)

        // When nothing is stored, `getSelectedRowJson` falls back to the preset default, so this
        // comparison always has a row to check.
        if (getSelectedRowJson().getString("identity") == symbol ) {
            defaultStorage.remove("selected_row_json")
        }
        // The getter parses storage on each access, so the array is read once and copied into a
        // list that allows `removeAt`.
        val rowJsons = rowJsonArray
        val newRowJsons = arrayListOf<JSONObject>()
        for (i in 0 until rowJsons.length()) {
            newRowJsons.add(rowJsons.getJSONObject(i))
        }

        // From the last row down, so a removal does not shift the rows still to be checked.
        for (i in rowJsons.length() - 1 downTo 0) {
            if (rowJsons.getJSONObject(i).getString("identity") == symbol) {
                newRowJsons.removeAt(i)
            }
        }

        // The setter serializes the pruned list back under "row_json_array".
        rowJsonArray = JSONArray(newRowJsons)
        defaultStorage.putString("customize_symbols", symbols.joinToString(","))
        refreshList()
        Analytics.instance.logEvent("delete_currency")
    }

    private fun showEditDialog(symbol: String) {
        val rootView = LayoutInflater.from(this).inflate(R.layout.dialog_cusomize_exchange_rate, null)
        rootView!!.findViewById<EditText>(R.id.content)!!.append(rateStorage.getFloat(symbol).toString())

        if (!isFinishing) {
            MaterialDialog.Builder(this)
                    .title(R.string.edit_customize_exchange_rate_title)
                    .customView(rootView, true)
                    .positiveText(R.string.save)
                    .negativeText(R.string.cancel)
                    .onPositive { dialog, _ ->
                        val input = (dialog.findViewById(R.id.content) as EditText).text.toString()

                        if (!input.isNullOrBlank() && input != ".")
                            rateStorage.putFloat(symbol, input.toFloat())

                        refreshList()
                        Analytics.instance.logEvent("edit_currency")
                    }
                    .show()
        }
    }

    /**
     * The blank check matters because splitting an empty string yields one empty element, which
     * would show as a phantom row.
     */
    private fun refreshList() {
        val customize = defaultStorage.getString("customize_symbols")
        val symbols = arrayListOf<String>()

        if (!customize.isBlank())
            symbols.addAll(0, customize.split(","))

        val adapter = findViewById<RecyclerView>(ResourceIds.rateList)!!.adapter as RateListAdapter

        adapter.symbols.clear()
        adapter.symbols.addAll(symbols)
        adapter.notifyDataSetChanged()

        if (adapter.symbols.isEmpty()) {
            findViewById<RecyclerView>(ResourceIds.rateList)!!.visibility = View.GONE
            findViewById<View>(ResourceIds.emptyView).visibility = View.VISIBLE
        } else {
            findViewById<RecyclerView>(ResourceIds.rateList)!!.visibility = View.VISIBLE
            findViewById<View>(ResourceIds.emptyView).visibility = View.GONE
        }
    }

    private fun addCurrency(value: Float) {
        val customized = arrayListOf<String>()
        if (!defaultStorage.getString("customize_symbols").isBlank()) {
            val rates = defaultStorage.getString("customize_symbols").split(",")
            customized.addAll(rates)
        }

        // The new number is one above the highest existing one: "CUS1,CUS3" gives "CUS4", and an
        // empty list gives "CUS1". Each stored entry must be "CUS" followed by digits for `toInt`
        // to succeed.
        var maxNum = 0
        customized.forEach {
            val tempNum = it.replace("CUS", "").toInt()
            if (tempNum > maxNum) maxNum = tempNum
        }
        val symbol = "CUS" + (maxNum + 1)

        customized.add(symbol)
        rateStorage.putFloat(symbol, value)
        defaultStorage.putString("customize_symbols", customized.joinToString(","))

        refreshList()
    }

    /**
     * 获取选中的 json 数据
     */
    private fun getSelectedRowJson(): JSONObject {
        return JSONObject(defaultStorage.getString("selected_row_json", PreferenceStore.presets.defaultSelectedRowJson()))
    }

    /**
     * Backed by the "row_json_array" string in `defaultStorage`: each get parses a fresh array,
     * with a preset default when nothing is stored, and each set stores the array's `toString()`.
     */
    private var rowJsonArray: JSONArray
        get() =
            JSONArray(defaultStorage.getString("row_json_array", PreferenceStore.presets.defaultRowJsonArray()))
        set(newValue) =
                defaultStorage.putString("row_json_array", newValue.toString())

    /**
     * Gives only the last adapter position a bottom gap of `space` pixels and a zero top; every
     * other row keeps the offsets it was passed.
     */
    class SpaceItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            if (parent.getChildAdapterPosition(view) == state.itemCount - 1) {
                outRect.bottom = space
                outRect.top = 0
            }
        }
    }
}
