/*
 * Shows a list of tags in a RecyclerView, binding each row's name and routing taps to callbacks
 * that receive the tag's id. Tapping the name calls the item callback. Tapping the more icon opens
 * a popup menu whose delete and edit entries call their callbacks through the adapter's getters.
 * Callbacks are nullable and read only when a click happens, so they can be set after binding;
 * while unset, clicks do nothing.
 */
package accounting.tags

import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView

import app.core.ResourceIds
import app.model.Tag

import tiny.exchangerate.R

class TagAdapter(private val tags: List<Tag>) : RecyclerView.Adapter<TagAdapter.ViewHolder>() {

    private var onItemClick: ((Int) -> Unit)? = null
    private var onDeleteClick: ((Int) -> Unit)? = null
    private var onEditClick: ((Int) -> Unit)? = null

    private inner class MenuItemClickListener(
        private val adapter: TagAdapter,
        private val item: Tag
    ) :
        android.widget.PopupMenu.OnMenuItemClickListener, PopupMenu.OnMenuItemClickListener {
        /**
         * Returns true for delete and edit, which marks the click as handled even when no callback
         * is set; any other menu id returns false.
         */
        override fun onMenuItemClick(it: MenuItem): Boolean {
            return when (it.itemId) {
                R.id.action_delete -> {
                    adapter.getOnDeleteClick()?.invoke(item.id)
                    true
                }
                R.id.action_edit -> {
                    adapter.getOnEditClick()?.invoke(item.id)
                    true
                }
                else -> false
            }
        }
    }

    /**
     * The menu is anchored to the more icon looked up inside the row view, not to the clicked view
     * passed as v.
     */
    private fun showPopupMenu(view: View, adapter: TagAdapter, item: Tag, v: View) {
        val anchor = view.findViewById<ImageView>(ResourceIds.moreImageViewId)
        PopupMenu(view.context, anchor).apply {
            setOnMenuItemClickListener(MenuItemClickListener(adapter, item))
            inflate(R.menu.item_general_more)
            show()
        }
    }

    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v)

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        /**
         * Inflates with attachToRoot false because RecyclerView adds the row to the parent itself.
         */
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_accounting_tag, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The click lambdas capture this tag, so they report its id rather than the row position:
        // a tag with id 7 bound at position 0 reports 7.
        val tag = tags[position]

        val view = holder.itemView
        view.findViewById<TextView>(ResourceIds.tagTextViewId).text = tag.name
        view.findViewById<TextView>(ResourceIds.tagTextViewId).setOnClickListener { v ->
            onItemClick?.invoke(tag.id)
        }
        view.findViewById<ImageView>(ResourceIds.moreImageViewId).setOnClickListener { v ->
            showPopupMenu(view, this, tag, v)
        }
    }

    override fun getItemCount(): Int {
        return tags.size
    }

    fun getOnDeleteClick(): ((Int) -> Unit)? {
        return onDeleteClick
    }

    fun getOnEditClick(): ((Int) -> Unit)? {
        return onEditClick
    }

    fun setOnItemClick(listener: ((Int) -> Unit)?) {
        onItemClick = listener
    }

    fun setOnDeleteClick(listener: ((Int) -> Unit)?) {
        onDeleteClick = listener
    }

    fun setOnEditClick(listener: ((Int) -> Unit)?) {
        onEditClick = listener
    }

}
