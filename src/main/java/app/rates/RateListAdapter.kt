/*
 * Shows each currency symbol with its stored rate against USD in a RecyclerView row and gives
 * every row a popup menu for edit and delete. Binding reads the rate from the preference store and
 * hooks the row's "more" button to a popup whose click listener looks up the adapter's edit or
 * delete callback when the item is picked. Callbacks are held on the adapter and set through the
 * extension properties at the end.
 */
package app.rates

import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView

import androidx.appcompat.widget.PopupMenu as AppCompatPopupMenu
import androidx.recyclerview.widget.RecyclerView

import app.core.ResourceIds

import tiny.exchangerate.R

import ui.PreferenceStore

/**
 * Each position maps to the symbol at the same index. The list is kept by reference, so after
 * changing it through the symbols extension, the adapter must be notified before the rows update.
 */
class RateListAdapter(
    private val symbols: List<String>,
    private val rateStorage: PreferenceStore
) : RecyclerView.Adapter<RateListAdapter.ItemViewHolder>() {

    inner class ItemViewHolder(v: View) : RecyclerView.ViewHolder(v)

    /**
     * Created once from the first parent's context and reused for every later row.
     */
    private var inflater: LayoutInflater? = null

    /**
     * Read through the getters only when a menu item is clicked, so a listener set after the rows
     * are bound still takes effect.
     */
    private var deleteListener: ((String) -> Unit)? = null
    private var editListener: ((String) -> Unit)? = null

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val symbol = symbols[position]
        // Read on every bind, so a newly saved rate shows only once the row is rebound. A stored
        // 1.5 renders as "1 USD = 1.5".
        val rate = rateStorage.getFloat(symbol)

        holder.itemView.apply {
            val label = findViewById<TextView>(ResourceIds.rateText)
            label.text = "1 USD = $rate"

            val name = findViewById<TextView>(ResourceIds.symbolText)
            name.text = symbol

            val more = findViewById<ImageView>(ResourceIds.moreButton)
            // The lambda captures this row's symbol. Rebinding a recycled view replaces the
            // listener, so the menu always acts on the symbol the row currently shows.
            more.setOnClickListener { v ->
                showItemMenu(this, this@RateListAdapter, symbol, v)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.context)
        }
        // attachToRoot is false because RecyclerView attaches the row view itself.
        val view = inflater!!.inflate(R.layout.item_customize_rate, parent, false)
        return ItemViewHolder(view)
    }

    fun getSymbols(): List<String> = symbols

    fun getDeleteListener(): ((String) -> Unit)? = deleteListener

    fun getEditListener(): ((String) -> Unit)? = editListener

    override fun getItemCount(): Int = symbols.size

    fun setDeleteListener(listener: ((String) -> Unit)?) {
        this.deleteListener = listener
    }

    fun setEditListener(listener: ((String) -> Unit)?) {
        this.editListener = listener
    }
}

// Shows the per-item popup with the edit and delete actions, anchored to the item's "more" button.
private fun showItemMenu(thisWith: View, adapter: RateListAdapter, symbol: String, v: View) {
    AppCompatPopupMenu(thisWith.context, thisWith.findViewById<ImageView>(ResourceIds.moreButton)).apply {
        setOnMenuItemClickListener(MenuItemClickListener(adapter, symbol))
        inflate(R.menu.item_general_more)
        show()
    }
}

private class MenuItemClickListener(
    private val adapter: RateListAdapter,
    private val symbol: String
) : PopupMenu.OnMenuItemClickListener, AppCompatPopupMenu.OnMenuItemClickListener {
    /**
     * Returns true for delete and edit even when no listener is set, so the click counts as
     * handled. Any other id returns false.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean = when (item.itemId) {
        R.id.action_delete -> {
            adapter.getDeleteListener()?.invoke(symbol)
            true
        }
        R.id.action_edit -> {
            adapter.getEditListener()?.invoke(symbol)
            true
        }
        else -> false
    }
}

// The custom-rate list reads the symbols and sets the listeners by property.
@Suppress("UNCHECKED_CAST")
val RateListAdapter.symbols: MutableList<String>
    get() = getSymbols() as MutableList<String>

var RateListAdapter.editListener: ((String) -> Unit)?
    get() = getEditListener()
    set(listener) = setEditListener(listener)

var RateListAdapter.deleteListener: ((String) -> Unit)?
    get() = getDeleteListener()
    set(listener) = setDeleteListener(listener)
