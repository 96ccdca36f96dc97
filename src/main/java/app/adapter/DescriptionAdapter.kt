/*
 * Lists one tag's descriptions in a RecyclerView, one row per list element. Each row's more button
 * opens a popup menu that reports edit or delete through listeners the owning screen sets.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import app.model.Description
import tiny.exchangerate.R

/**
 * The descriptions of one tag, each with a menu to edit or delete it. Callbacks receive the
 * description's id, not a list position.
 */
class DescriptionAdapter(private val descriptions: List<Description>) :
    RecyclerView.Adapter<DescriptionAdapter.ViewHolder>() {

    private var onDeleteClick: ((Int) -> Unit)? = null
    private var onEditClick: ((Int) -> Unit)? = null

    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_description, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val description = descriptions[position]
        holder.itemView.findViewById<TextView>(R.id.descriptionText).text = description.name
        val more = holder.itemView.findViewById<ImageView>(R.id.moreButton)
        /**
         * The click listener is set again on every bind and captures this position's description,
         * so a recycled row's menu acts on the description bound now, not an earlier one.
         */
        more.setOnClickListener {
            PopupMenu(more.context, more).apply {
                setOnMenuItemClickListener { item ->
                    when (item.itemId) {
                        R.id.action_edit -> onEditClick?.invoke(description.id)
                        R.id.action_delete -> onDeleteClick?.invoke(description.id)
                    }
                    // Returns true for every item, so the click is consumed even when no listener
                    // is set.
                    true
                }
                inflate(R.menu.item_general_more)
                show()
            }
        }
    }

    override fun getItemCount() = descriptions.size

    /**
     * The menu reads the listener field at click time, so setting or clearing it after rows are
     * bound still takes effect. A null listener makes the menu action do nothing.
     */
    fun setOnDeleteClick(listener: ((Int) -> Unit)?) {
        onDeleteClick = listener
    }

    fun setOnEditClick(listener: ((Int) -> Unit)?) {
        onEditClick = listener
    }
}
