/*
 * Builds the ordered list of flag identities shown in a RecyclerView and narrows it by search
 * text. At construction it reads the selected identities from stored JSON and loads every flag in
 * alphabetical order. It then runs one reordering pass: priority flags, then history, then custom
 * symbols, then selected rows, each moved to the front. Filtering matches the query against the
 * search strings in searchMap, sorts the matches and runs the same reordering pass again before
 * the list is redrawn. Each row shows a name, a rate label, an icon and a selected marker, and a
 * click passes the row's identity to the registered listener.
 */
package garbenia

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import currency.CurrencyNames
import flags.FlagOrderSource
import org.json.JSONArray
import org.json.JSONObject
import tiny.exchangerate.R
import ui.PreferenceStore

/**
 * Adapter to provide list of flags.
 */
class FlagListAdapter(
        private val context: Context,
        private val defaultStorage: PreferenceStore,
        private val rateStorage: PreferenceStore,
        private val searchMap: Map<String, Set<String>>,
        private val flagsHistory: List<String>,
        private val showSelectedIcon: Boolean = true
) : RecyclerView.Adapter<FlagListAdapter.FlagViewHolder>(), Filterable {

    /** The flag selector's names for the stores, the catalog and the history. */
    constructor(
        context: Context, sharedPrefs: PreferenceStore, rateSharedPrefs: PreferenceStore, flagCatalog: Map<String, Set<String>>,
        availableFlags: List<String>, showSelectedIcon: Boolean, marker: Unit = Unit,
    ) : this(context, sharedPrefs, rateSharedPrefs, flagCatalog, availableFlags, showSelectedIcon)

    private var inflater: LayoutInflater? = null
    private var clickListener: OnFlagClickListener? = null
    /**
     * Backs every row position; filtering replaces this list and then reorders it.
     */
    private var filteredFlags: MutableList<String> = mutableListOf()
    private val selectedIdentities = mutableListOf<String>()
    private val customizedFlags = mutableListOf<String>()

    /**
     * Custom symbols come from a comma-separated preference, so "ab,cd" inserts ab and cd at
     * positions 0 and 1. They are inserted without removing existing entries, and only when the
     * value is not blank.
     */
    private fun applyCustomizedSymbols() {
        val customSymbols = defaultStorage.getString("customize_symbols")
        if (customSymbols.isNotBlank()) {
            customizedFlags.clear()
            customizedFlags.addAll(customSymbols.split(","))
            filteredFlags.addAll(0, customizedFlags)
        }
    }

    /**
     * Each match is moved to index 0, so the last one in sorted order ends up first. For example,
     * EUR and then USD gives the order USD, EUR.
     */
    private fun prioritizeSortedFlags() {
        FlagOrderSource.priorityFlags().sortedArray().forEach { sequence ->
            val index = filteredFlags.indexOf(sequence)
            if (index != -1) filteredFlags.add(0, filteredFlags.removeAt(index))
        }
    }

    private fun moveSelectedToTop() {
        // The list is walked in reverse, so the stored order survives the move to the front:
        // selected A, B, C ends as A, B, C at the top.
        selectedIdentities.reversed().forEach { sequence ->
            val index = filteredFlags.indexOf(sequence)
            if (index != -1) filteredFlags.add(0, filteredFlags.removeAt(index))
        }
    }

    private fun moveFlagsHistoryToTop() {
        // The history is not reversed, so its last entry ends up at index 0.
        flagsHistory.forEach { sequence ->
            val index = filteredFlags.indexOf(sequence)
            if (index != -1) filteredFlags.add(0, filteredFlags.removeAt(index))
        }
    }

    /**
     * The order matters because each step pushes entries in front of the earlier ones. Selected
     * identities end up above custom symbols, custom symbols above history, and history above
     * priority flags.
     */
    private fun sortFlags() {
        prioritizeSortedFlags()
        moveFlagsHistoryToTop()
        applyCustomizedSymbols()
        moveSelectedToTop()
    }

    private fun loadSelectedIdentities() {
        // The first identity comes from the single selected row and the rest from the row array.
        // Both fall back to preset JSON when nothing is stored, and a missing "identity" key
        // throws JSONException.
        val preferenceStore = PreferenceStore.presets
        val selectedRowJson = defaultStorage.getString(
                "selected_row_json",
                preferenceStore.defaultCurrencyJson
        )
        val selectedJsonObject = JSONObject(selectedRowJson)
        val selectedCurrency = selectedJsonObject.getString("identity")
        selectedIdentities.add(selectedCurrency)

        val rowJsonArray =
                JSONArray(defaultStorage.getString("row_json_array", preferenceStore.countryListJson))
        for (i in 0 until rowJsonArray.length()) {
            val currentObject = rowJsonArray.getJSONObject(i)
            val currentIdentity = currentObject.getString("identity")
            selectedIdentities.add(currentIdentity)
        }
    }

    init {
        loadSelectedIdentities()
        filteredFlags.addAll(FlagOrderSource.allFlags())
        // Sorting first gives an alphabetical base beneath the reordered entries.
        filteredFlags.sort()
        sortFlags()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FlagViewHolder {
        // The inflater is created once, from the first parent's context, and reused for later
        // rows.
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.context)
        }
        val view = inflater!!.inflate(R.layout.item_flag, parent, false)
        return BoundFlagHolder(view)
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val filterResults = android.widget.Filter.FilterResults()
                val filteredList = mutableListOf<String>()
                // A null query keeps the current list unchanged.
                if (constraint == null) {
                    filterResults.count = filteredFlags.size
                    filterResults.values = filteredFlags
                    return filterResults
                }
                val filterCharSequence = constraint.toString().lowercase()
                searchMap.forEach {
                    val identity = it.key
                    var isFound = false
                    for (searchQuery in it.value) {
                        // Matching is a case-insensitive substring test, so an empty query matches
                        // any identity that has at least one search string.
                        if (searchQuery.lowercase().contains(filterCharSequence)) {
                            isFound = true
                            break
                        }
                    }
                    if (isFound) {
                        filteredList.add(identity)
                    }
                }
                filteredList.sort()
                filterResults.count = filteredList.size
                filterResults.values = filteredList
                return filterResults
            }

            override fun publishResults(constraint: CharSequence, results: FilterResults) {
                // The sorted matches are reordered by the same rules before the views are
                // refreshed.
                filteredFlags = results.values as MutableList<String>
                sortFlags()
                notifyDataSetChanged()
            }
        }
    }

    override fun getItemCount(): Int = filteredFlags.size

    override fun onBindViewHolder(holder: FlagViewHolder, position: Int) {
        holder.bind()
    }

    fun setItemClickListener(itemClickListener: OnFlagClickListener) {
        clickListener = itemClickListener
    }

    interface OnFlagClickListener {
        fun onFlagClick(flagIdentity: String)
    }

    /**
     * Base flag holder.
     *
     * @param view holder's item view.
     */
    abstract inner class FlagViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        abstract fun bind()
    }

    /**
     * Flag's view holder with displayed data.
     */
    private inner class BoundFlagHolder(private val view: View) : FlagViewHolder(view) {
        private fun getDisplayName(flagIdentity: String): String {
            return if (!customizedFlags.contains(flagIdentity)) {
                CurrencyNames.nameFor(this@FlagListAdapter.context, flagIdentity)
            } else flagIdentity
        }

        private fun getFlagResource(flagIdentity: String): Int {
            // getIdentifier returns 0 when no drawable has that name.
            val flagResId = context.resources.getIdentifier(flagIdentity, "drawable", context.packageName)
            return when {
                customizedFlags.contains(flagIdentity) -> R.drawable.ic_custom
                else -> flagResId
            }
        }

        private fun getRateLabel(flagIdentity: String): String {
            // Custom symbols show the stored rate as the label, for example "1 USD = 1.5".
            return if (customizedFlags.contains(flagIdentity)) {
                "1 USD = ${rateStorage.getFloat(flagIdentity)}"
            } else {
                CurrencyNames.labelFor(this@FlagListAdapter.context, flagIdentity)
            }
        }

        fun bindFlag() {
            // The position is read from the holder at bind time instead of from the position
            // argument.
            val adapterPos = adapterPosition
            val flagIdentity = filteredFlags[adapterPos]
            val flagResId = getFlagResource(flagIdentity)
            val rateLabel = getRateLabel(flagIdentity)
            val displayName = getDisplayName(flagIdentity)

            view.findViewById<ImageView>(R.id.flag).setImageResource(flagResId)
            view.findViewById<TextView>(R.id.rate).text = rateLabel
            view.findViewById<TextView>(R.id.name).text = displayName
            // The marker is shown only when showSelectedIcon is set and the identity is one of the
            // loaded selected identities.
            view.findViewById<ImageView>(R.id.selected_icon).visibility =
                    if (showSelectedIcon && selectedIdentities.contains(flagIdentity)) View.VISIBLE else View.GONE
            view.setOnClickListener { view1 ->
                onItemClick(flagIdentity, view1)
            }
        }

        private fun onItemClick(flagIdentity: String, view: View) {
            clickListener?.onFlagClick(flagIdentity)
        }

        override fun bind() {
            bindFlag()
        }

    }
}
