/*
 * Shows the accounts held by the injected repository and lets the user add, rename and delete them
 * through dialogs. Every database read or write runs on the io scheduler and comes back to the
 * main thread. Each change then ends by calling loadAccounts again, which refetches the whole list
 * and rebuilds the RecyclerView with a new adapter. The fetched list is kept in accountList, which
 * showAccounts and the adapter's delete and edit callbacks read to find an account by id, so
 * loadAccounts must have assigned it before any of them run.
 */
package tiny.exchangerate.ui.accounting.account

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import app.core.injectAccountActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import javax.inject.Inject
import app.core.Analytics
import app.core.ResourceIds
import tiny.exchangerate.data.ExpenseRepository
import tiny.exchangerate.data.database
import tiny.exchangerate.data.addAccount
import app.model.Account
import tiny.exchangerate.R
import tiny.exchangerate.RateApplication
import app.account.AccountAdapter
import app.account.onDeleteListener
import app.account.onEditListener
import rx.Observable
import rx.schedulers.Schedulers
import rx.android.schedulers.AndroidSchedulers
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.DialogAction

class AccountActivity : AppCompatActivity() {
    @Inject
    lateinit var accountingManager: ExpenseRepository
    /**
     * Snapshot from the latest loadAccounts call, assigned on the io thread and read on the main
     * thread once the chain delivers; reading it before the first load finishes throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var accountList: List<Account>

    /**
     * Injection runs at construction, so accountingManager is already set when onCreate calls
     * loadAccounts.
     */
    init {
        RateApplication.appComponent().injectAccountActivity(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account)
        setupToolbar()
        loadAccounts()
        findViewById<FloatingActionButton>(ResourceIds.addAccountButton).setOnClickListener { view ->
            showAddAccountDialog(view)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow closes the screen; the call still falls through to super, whose result is
        // returned.
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }

    private fun showAddAccountDialog(view: View) {
        // Avoids building a dialog for an activity that is already going away.
        if (this.isFinishing) return
        MaterialDialog.Builder(this)
            .title(R.string.add_account)
            .input(getString(R.string.account_name), "") { dialog, text ->
                onAccountNameEntered(dialog, text)
            }
            .positiveText(R.string.add)
            .negativeText(R.string.cancel)
            .show()
    }

    private fun onAccountNameEntered(dialog: MaterialDialog, text: CharSequence) {
        // Trimming means "  Cash " is stored as "Cash", and a name made only of spaces creates
        // nothing and logs no event.
        val name = text.toString().trim()
        if (name.isNotBlank()) {
            // The insert runs on the io thread; the Account it returns reaches onAccountCreated,
            // which ignores it and reloads the full list instead.
            Observable.just(name)
                .map { createAccount(it) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { account -> onAccountCreated(account) }
            // Logged as soon as the insert is scheduled, not after it completes.
            Analytics.getInstance().logEvent("add_accounting_account")
        }
    }

    private fun createAccount(name: String): Account {
        return accountingManager.addAccount(name)
    }

    private fun onAccountCreated(account: Account) {
        loadAccounts()
    }

    private fun loadAccounts() {
        // just(null) only starts the chain; map assigns accountList as a side effect and so emits
        // Unit, which is why showAccounts takes a Unit parameter.
        Observable.just(null)
            .map { accountList = accountingManager.database().accountDao().getAll().toList() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { showAccounts(it) }
    }

    private fun showAccounts(unit: Unit) {
        val recycler = findViewById<RecyclerView>(ResourceIds.accountRecycler)
        // An empty list hides the recycler and shows the empty-state view; a non-empty one does
        // the reverse.
        if (accountList.isEmpty()) {
            recycler.visibility = View.GONE
            findViewById<View>(ResourceIds.emptyAccountsView).visibility = View.VISIBLE
        } else {
            recycler.visibility = View.VISIBLE
            findViewById<View>(ResourceIds.emptyAccountsView).visibility = View.GONE
            // A new layout manager and adapter are made on every reload, so the list is rebuilt
            // rather than updated in place; the adapter gets its own mutable copy of accountList.
            recycler.layoutManager = LinearLayoutManager(this)
            val adapter = AccountAdapter(accountList.toMutableList())
            // The callback receives an account id, not a list position, and the id is matched
            // against accountList.
            adapter.onDeleteListener = object : (Int) -> Unit {
                override fun invoke(id: Int) {
                    showDeleteDialog(id)
                }

                private fun showDeleteDialog(id: Int) {
                    if (isFinishing) return
                    MaterialDialog.Builder(this@AccountActivity)
                        .title(R.string.ready_to_delete)
                        .onPositive { dialog, action -> deleteAccount(id, dialog, action) }
                        .positiveText(R.string.delete)
                        .negativeText(R.string.cancel)
                        .show()
                }

                private fun deleteAccount(id: Int, dialog: MaterialDialog, action: DialogAction) {
                    // Lookup and delete run on the io thread after the user confirms;
                    // onAccountDeleted reloads whether or not an account was found.
                    Observable.just(null)
                        .map { loadAccountForDelete(id) }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { account -> onAccountDeleted(account) }
                    Analytics.getInstance().logEvent("delete_accounting_account")
                }

                private fun loadAccountForDelete(id: Int): Account? {
                    // Deletes only when the id is in the current snapshot; otherwise it returns
                    // null and nothing is removed.
                    return accountList.firstOrNull { it.id == id }
                        ?.also { accountingManager.database().accountDao().delete(it) }
                }

                private fun onAccountDeleted(account: Account?) {
                    loadAccounts()
                }
            }
            adapter.onEditListener = object : (Int) -> Unit {
                override fun invoke(id: Int) {
                    showEditDialog(id)
                }

                private fun showEditDialog(id: Int) {
                    // An id missing from the snapshot opens no dialog; otherwise the input is
                    // prefilled with the current name.
                    val account = accountList.firstOrNull { it.id == id } ?: return
                    val activity = this@AccountActivity
                    if (activity.isFinishing) return
                    MaterialDialog.Builder(activity)
                        .title(R.string.edit_account)
                        .input(activity.getString(R.string.account_name), account.name) { dialog, text ->
                            renameAccount(account, activity, dialog, text)
                        }
                        .positiveText(R.string.update)
                        .negativeText(R.string.cancel)
                        .show()
                }

                private fun renameAccount(account: Account, activity: AccountActivity, dialog: MaterialDialog, text: CharSequence) {
                    val newName = text.toString().trim()
                    // A blank name after trimming is dropped with no update and no event.
                    if (newName.isBlank()) return
                    Observable.just(newName)
                        .map {
                            // This mutates the Account object held in accountList before
                            // persisting it, so the snapshot shows the new name even before the
                            // reload.
                            account.name = newName
                            activity.accountingManager.database().accountDao().update(account)
                        }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { activity.onAccountRenamed(Unit) }
                    // Logged when the update is scheduled, not when it finishes.
                    Analytics.getInstance().logEvent("edit_accounting_account")
                }
            }
            recycler.adapter = adapter
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(ResourceIds.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Sets the activity title after the toolbar has become the action bar, so the toolbar
        // shows it.
        title = getString(R.string.edit_accounts)
    }

    /**
     * The Unit parameter matches what the rename chain emits; the method just reloads the list.
     */
    private fun onAccountRenamed(unit: Unit) {
        loadAccounts()
    }
}
