/*
 * Shows a list of accounts as rows, each with the account name and a more button that opens an
 * edit/delete popup menu. Choosing a menu item passes the row's account id to whichever edit or
 * delete listener is set at that moment, so listeners may be set or replaced after rows are bound.
 * Callers set these listeners through the extension properties at the end, which wrap the getters
 * and setters.
 */
package app.account

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView

import app.core.ResourceIds
import app.model.Account

import tiny.exchangerate.R

class AccountAdapter(private val accountList: List<Account>) : RecyclerView.Adapter<AccountAdapter.AccountViewHolder>() {
    private var onDeleteListener: ((Int) -> Unit)? = null
    private var onEditListener: ((Int) -> Unit)? = null

    fun getOnDeleteListener(): ((Int) -> Unit)? = onDeleteListener

    fun getOnEditListener(): ((Int) -> Unit)? = onEditListener

    fun setOnDeleteListener(listener: ((Int) -> Unit)?) {
        onDeleteListener = listener
    }

    fun setOnEditListener(listener: ((Int) -> Unit)?) {
        onEditListener = listener
    }

    inner class AccountViewHolder(v: View) : RecyclerView.ViewHolder(v)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AccountViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_account, parent, false)
        return AccountViewHolder(view)
    }

    /**
     * Each bind replaces the button's click listener, so a recycled row always opens the menu for
     * the account now at its position.
     */
    override fun onBindViewHolder(holder: AccountViewHolder, position: Int) {
        val account = accountList[position]
        val itemView = holder.itemView

        itemView.findViewById<TextView>(ResourceIds.accountNameText).text = account.name

        // Set up more-button menu click listener
        itemView.findViewById<ImageView>(ResourceIds.accountMoreButton).setOnClickListener {
            showPopupMenu(itemView, account)
        }
    }

    override fun getItemCount() = accountList.size

    private fun showPopupMenu(anchorView: View, account: Account) {
        // The popup is anchored to the row's more button, not to the whole row.
        PopupMenu(anchorView.context, anchorView.findViewById<ImageView>(ResourceIds.accountMoreButton)).apply {
            setOnMenuItemClickListener(PopupMenu.OnMenuItemClickListener {
                when (it.itemId) {
                    R.id.action_edit -> {
                        // Passes the account id, not the adapter position; a null listener makes
                        // the choice do nothing but still counts as handled.
                        getOnEditListener()?.invoke(account.id)
                        true
                    }
                    R.id.action_delete -> {
                        getOnDeleteListener()?.invoke(account.id)
                        true
                    }
                    else -> false
                }
            })
            inflate(R.menu.item_general_more)
            show()
        }
    }

}

// The account screen sets the listeners by property.
var AccountAdapter.onDeleteListener: ((Int) -> Unit)?
    get() = getOnDeleteListener()
    set(listener) = setOnDeleteListener(listener)

/**
 * Outside the class the private fields are hidden, so these names resolve to the extensions.
 */
var AccountAdapter.onEditListener: ((Int) -> Unit)?
    get() = getOnEditListener()
    set(listener) = setOnEditListener(listener)
