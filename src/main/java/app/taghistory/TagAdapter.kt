/*
 * Shows each tag, a JSONObject with a "name" and a "currencies" array, as a card with its name and
 * one CurrencyView per currency, carrying that currency's flag, symbol, result and selection.
 * Clicks leave the adapter only through two callbacks that the owner sets. Tapping the currency
 * row passes back the whole tag object, and choosing delete in the overflow popup passes back the
 * holder's position. Reassigning tags does not notify the RecyclerView, so the caller must do
 * that.
 */
package app.taghistory

import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.item_tag.view.*
import org.json.JSONObject
import tiny.exchangerate.R
import util.currencySymbolOf
import util.flagResIdOf
import widget.CurrencyView

@Suppress("NAME_SHADOWING")
class TagAdapter(
    var tags: List<JSONObject>
) : RecyclerView.Adapter<TagAdapter.TagViewHolder>() {

    /**
     * Created once from the first parent's context and then reused for every later view holder.
     */
    private var inflater: LayoutInflater? = null

    var onDeleteClick: ((Int) -> Unit)? = null

    var onTagClick: ((JSONObject) -> Unit)? = null

    inner class TagViewHolder(v: View) : RecyclerView.ViewHolder(v)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagViewHolder {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.context)
        }

        val v = inflater!!.inflate(R.layout.item_tag, parent, false)

        return TagViewHolder(v)
    }

    override fun onBindViewHolder(holder: TagViewHolder, position: Int) {
        val tag = tags[position]
        // Each currency object must carry "country", "result" and "selected"; the org.json getters
        // throw JSONException when any key is missing.
        val currencies = tag.getJSONArray("currencies")

        holder.itemView.run {
            tagName.text = tag.getString("name")
            // A recycled holder still holds the CurrencyViews from its previous tag, so they are
            // cleared before the new ones are added.
            currencyContainer.removeAllViews()

            for (i in 0 until currencies.length()) {
                val currency = currencies.getJSONObject(i)
                val countryCode = currency.getString("country")
                val symbol = currencySymbolOf(context, countryCode)

                currencyContainer.addView(
                    CurrencyView(context).apply {
                        setFlagResId(flagResIdOf(getContext(), countryCode))
                        setResult(currency.getString("result"))

                        setCurrencySymbol(symbol)

                        // Only selected currencies get select(); a fresh CurrencyView is built on
                        // every bind, so nothing carries over from an earlier binding.
                        if (currency.getBoolean("selected")) {
                            select()
                        }
                    }
                )
            }

            // Both listeners are set again on every bind and replace the old ones, so each click
            // acts on the tag bound most recently.
            menuButton.setOnClickListener { v ->
                showTagMenu(this@run, this@TagAdapter, holder, v)
            }

            currencyContainer.setOnClickListener { v ->
                onItemClicked(this@TagAdapter, tag, v)
            }
        }
    }

    private fun showTagMenu(
        itemView: View,
        adapter: TagAdapter,
        holder: TagViewHolder,
        v: View
    ) {
        val popup = PopupMenu(
            itemView.context,
            itemView.menuButton,
            Gravity.END
        ).also {
            it.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener,
                android.widget.PopupMenu.OnMenuItemClickListener {
                override fun onMenuItemClick(item: MenuItem): Boolean {
                    when (item.itemId) {
                        R.id.action_delete -> {
                            // The position is read when the menu item is tapped, not at bind time,
                            // so it reflects any shifts in the list since the popup opened.
                            adapter.onDeleteClick?.invoke(holder.adapterPosition)
                            return true
                        }
                    }

                    // Any menu item other than delete is reported as not handled.
                    return false
                }

            })
            // The menu items are inflated into the popup before show() is called.
            it.inflate(R.menu.item_tag)
        }

        popup.show()
    }

    private fun onItemClicked(
        adapter: TagAdapter, tag: JSONObject, v: View) {
        adapter.onTagClick?.invoke(tag)
    }

    override fun getItemCount(): Int {
        return tags.size
    }
}
