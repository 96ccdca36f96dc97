/*
 * Feeds a RecyclerView with one row per currency plus a trailing row for adding a currency.
 * getItemCount reports one more item than rows holds, and getItemViewType maps the last position
 * to the add row. onCreateViewHolder inflates the matching layout, and onBindViewHolder fills the
 * row and wires its clicks to the listeners stored in the adapter. Those listeners are set through
 * setter methods or through the write-only extension properties at the end of the file.
 */
package app.currency

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.core.ResourceIds
import app.util.CurrencyNames
import tiny.exchangerate.R

/**
 * rows and itemHeight are read on every bind, so a new value only appears on rows bound after it
 * is assigned.
 */
class RowAdapter(
    var rows: List<CurrencyConverter.CurrencyRow>,
    var itemHeight: Int
) : RecyclerView.Adapter<RowAdapter.ItemViewHolder>() {
    /**
     * The ordinals of these constants are the view type ints shared by getItemViewType,
     * onCreateViewHolder and onBindViewHolder, so all three must keep comparing against ordinal.
     */
    private enum class ItemViewType {
        FLAG_ROW,
        ADD_ROW
    }

    /**
     * Null listeners are allowed: each call site uses a safe call, so a tap with no listener set
     * does nothing.
     */
    private var onRowClickListener: ((Int) -> Unit)? = null
    private var onRowInfoClickListener: ((Int) -> Unit)? = null
    private var onRowLongClickListener: ((Int) -> Unit)? = null
    private var onAddRowClickListener: (() -> Unit)? = null

    fun setOnItemClickListener(listener: ((Int) -> Unit)?) {
        onRowClickListener = listener
    }

    fun setOnRowInfoClickListener(listener: ((Int) -> Unit)?) {
        onRowInfoClickListener = listener
    }

    fun setOnAddRowListener(listener: (() -> Unit)?) {
        onAddRowClickListener = listener
    }

    fun setOnRowLongClickListener(listener: ((Int) -> Unit)?) {
        onRowLongClickListener = listener
    }

    override fun onBindViewHolder(
        holder: ItemViewHolder,
        position: Int
    ): Unit = with(holder.itemView) {
        // Writing layoutParams back to itself makes the view request a new layout; changing the
        // height field alone does not.
        layoutParams.height = itemHeight
        layoutParams = layoutParams

        when (getItemViewType(position)) {
            ItemViewType.FLAG_ROW.ordinal -> {
                // Only positions below rows.size reach this branch, so this index is always in
                // range.
                val item = rows[position]

                /* use flag resource */
                findViewById<ImageView>(ResourceIds.imagView).setImageResource(CurrencyNames.flagResId(context, item.identity))

                /* currency symbol */
                findViewById<TextView>(ResourceIds.currencyView).text = item.currencySymbol

                /* price textview, dimmed while there is no result */
                findViewById<AppCompatTextView>(ResourceIds.priceView).text = item.result ?: item.defaultValue
                // The colour follows result, not the text shown: a row with no result shows
                // defaultValue in black_54, and a computed result shows in black_87.
                findViewById<AppCompatTextView>(ResourceIds.priceView).setTextColor(
                    context.resources.getColor(
                        if (item.result == null) R.color.black_54 else R.color.black_87
                    )
                )

                /* currency name */
                findViewById<TextView>(ResourceIds.currencyNameView).text = CurrencyNames.localizedName(context, item.currencySymbol)
                // showCurrencySign controls only the name line; the flag and symbol stay visible
                // either way.
                findViewById<TextView>(ResourceIds.currencyNameView).visibility = if (item.showCurrencySign) View.VISIBLE else View.GONE

                /* row item listeners */
                this.setOnClickListener { onRowClickListener?.invoke(position) }
                this.setOnLongClickListener {
                    onRowLongClickListener?.invoke(position)
                    // Returning true consumes the long press, so no click follows on release.
                    true
                }
                // The info area has its own click handler, so a tap on it goes to the info
                // listener instead of the row click listener.
                findViewById<LinearLayout>(ResourceIds.infoSymbolLayout).setOnClickListener {
                    onRowInfoClickListener?.invoke(position)
                }
            }

            // The add row carries no data; only its add view gets a handler.
            ItemViewType.ADD_ROW.ordinal -> {
                findViewById<TextView>(ResourceIds.addView).setOnClickListener {
                    onAddRowClickListener?.invoke()
                }
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ItemViewHolder {
        // Any view type other than FLAG_ROW's ordinal inflates the add row layout; attachToRoot is
        // false because RecyclerView attaches the view itself.
        val flagRowView = LayoutInflater.from(parent.context)!!
            .inflate(
                if (ItemViewType.FLAG_ROW.ordinal == viewType) R.layout.item_row else R.layout.item_add_row,
                parent,
                false
            )
        return ItemViewHolder(flagRowView)
    }

    /**
     * The extra item is the add row, so an empty rows list still yields one item.
     */
    override fun getItemCount(): Int = rows.size + 1

    /**
     * Example: with three rows itemCount is 4, so positions 0 to 2 give FLAG_ROW and position 3
     * gives ADD_ROW.
     */
    override fun getItemViewType(position: Int): Int = when {
        position < itemCount - 1 -> ItemViewType.FLAG_ROW
        else -> ItemViewType.ADD_ROW
    }.ordinal

    /**
     * Holds no cached views; onBindViewHolder looks each view up by id on every bind.
     */
    inner class ItemViewHolder(v: View) : RecyclerView.ViewHolder(v)
}

// The calculator screen sets the listeners by property; the adapter keeps them to itself.
private const val WRITE_ONLY = "The adapter keeps its listeners to itself."

/**
 * These extension properties resolve outside the class because the members with the same names are
 * private. The hidden getter leaves only assignment usable, and each assignment forwards to the
 * matching setter.
 */
var RowAdapter.onRowClickListener: ((Int) -> Unit)?
    @Deprecated(WRITE_ONLY, level = DeprecationLevel.HIDDEN) get() = throw UnsupportedOperationException(WRITE_ONLY)
    set(listener) = setOnItemClickListener(listener)

var RowAdapter.onRowInfoClickListener: ((Int) -> Unit)?
    @Deprecated(WRITE_ONLY, level = DeprecationLevel.HIDDEN) get() = throw UnsupportedOperationException(WRITE_ONLY)
    set(listener) = setOnRowInfoClickListener(listener)

var RowAdapter.onRowLongClickListener: ((Int) -> Unit)?
    @Deprecated(WRITE_ONLY, level = DeprecationLevel.HIDDEN) get() = throw UnsupportedOperationException(WRITE_ONLY)
    set(listener) = setOnRowLongClickListener(listener)

var RowAdapter.onAddRowClickListener: (() -> Unit)?
    @Deprecated(WRITE_ONLY, level = DeprecationLevel.HIDDEN) get() = throw UnsupportedOperationException(WRITE_ONLY)
    set(listener) = setOnAddRowListener(listener)
