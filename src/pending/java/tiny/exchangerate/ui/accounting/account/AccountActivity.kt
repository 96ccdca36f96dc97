package tiny.exchangerate.ui.accounting.account

import a2.b_2
import a2.f_2
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import javax.inject.Inject
import app.core.Analytics
import app.core.ResourceIds
import tiny.exchangerate.data.ExpenseRepository
import app.model.Account
import tiny.exchangerate.R
import tiny.exchangerate.RateApplication
import app.account.AccountAdapter

class AccountActivity : AppCompatActivity() {
    @Inject
    lateinit var accountingManager: ExpenseRepository
    /**
     * Assigned only inside loadAccounts; showAccounts and both adapter listeners read it, so
     * reading it before the first load completes throws.
     */
    private lateinit var accountList: List<Account>

    /**
     * Injection runs at construction, so accountingManager is already set when onCreate first uses
     * it.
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
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }

    private fun showAddAccountDialog(view: View) {
        // No dialog is built once the activity is finishing.
        if (this.isFinishing) return
        f_2.d_2(this)
            .x(R.string.add_account)
            .j(getString(R.string.account_name), "") { dialog, text ->
                onAccountNameEntered(dialog, text)
            }
            .u(R.string.add)
            .q(R.string.cancel)
            .w()
    }

    private fun onAccountNameEntered(dialog: f_2, text: CharSequence) {
        val name = text.toString().trim()
        // Whitespace-only input is ignored: no account is created and no event is logged.
        if (name.isNotBlank()) {
            xh.e_2.h(name)
                .j { createAccount(it) }
                .t(li.a_2.c())
                .l(ai.a_2.b())
                .o { account -> onAccountCreated(account) }
            // Logged for every non-blank name submitted, not from the creation callback.
            Analytics.getInstance().logEvent("add_accounting_account")
        }
    }

    private fun createAccount(name: String): Account {
        return accountingManager.addAccount(name)
    }

    private fun onAccountCreated(account: Account) {
        // The list is re-read from the DAO rather than the returned account being appended.
        loadAccounts()
    }

    private fun loadAccounts() {
        // The null seed is never read; the step only refills accountList, and showAccounts
        // receives Unit.
        xh.e_2.h(null)
            .j { accountList = accountingManager.database().accountDao().getAll().toList() }
            .t(li.a_2.c())
            .l(ai.a_2.b())
            .o { showAccounts(it) }
    }

    private fun showAccounts(unit: Unit) {
        val recycler = findViewById<RecyclerView>(ResourceIds.accountRecycler)
        // An empty list hides the recycler and shows the placeholder view instead.
        if (accountList.isEmpty()) {
            recycler.visibility = View.GONE
            findViewById<View>(ResourceIds.emptyAccountsView).visibility = View.VISIBLE
        } else {
            recycler.visibility = View.VISIBLE
            findViewById<View>(ResourceIds.emptyAccountsView).visibility = View.GONE
            recycler.layoutManager = LinearLayoutManager(this)
            // The adapter gets its own mutable copy, so changes made through the adapter leave
            // accountList untouched.
            val adapter = AccountAdapter(accountList.toMutableList())
            // Both listeners receive an account id, not a list position.
            adapter.onDeleteListener = object : (Int) -> Unit {
                override fun invoke(id: Int) {
                    showDeleteDialog(id)
                }

                private fun showDeleteDialog(id: Int) {
                    // isFinishing here is the activity's, since this anonymous object has none of
                    // its own.
                    if (isFinishing) return
                    f_2.d_2(this@AccountActivity)
                        .x(R.string.ready_to_delete)
                        .t { dialog, action -> deleteAccount(id, dialog, action) }
                        .u(R.string.delete)
                        .q(R.string.cancel)
                        .w()
                }

                private fun deleteAccount(id: Int, dialog: f_2, action: b_2) {
                    xh.e_2.h(null)
                        .j { loadAccountForDelete(id) }
                        .t(li.a_2.c())
                        .l(ai.a_2.b())
                        .o { account -> onAccountDeleted(account) }
                    // Logged even when the id matches no account.
                    Analytics.getInstance().logEvent("delete_accounting_account")
                }

                // Searches the accountList snapshot; an unknown id deletes nothing and returns
                // null, and the list is still reloaded.
                private fun loadAccountForDelete(id: Int): Account? {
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
                    // An id missing from accountList shows no dialog; otherwise the field is
                    // prefilled with the current name.
                    val account = accountList.firstOrNull { it.id == id } ?: return
                    val activity = this@AccountActivity
                    if (activity.isFinishing) return
                    f_2.d_2(activity)
                        .x(R.string.edit_account)
                        .j(activity.getString(R.string.account_name), account.name) { dialog, text ->
                            renameAccount(account, activity, dialog, text)
                        }
                        .u(R.string.update)
                        .q(R.string.cancel)
                        .w()
                }

                private fun renameAccount(account: Account, activity: AccountActivity, dialog: f_2, text: CharSequence) {
                    val newName = text.toString().trim()
                    // A blank new name leaves the account unchanged and logs nothing.
                    if (newName.isBlank()) return
                    xh.e_2.h(newName)
                        .j {
                            // Mutates the same object held in accountList before the DAO update.
                            account.name = newName
                            activity.accountingManager.database().accountDao().update(account)
                        }
                        .t(li.a_2.c())
                        .l(ai.a_2.b())
                        .o { activity.onAccountRenamed(Unit) }
                    Analytics.getInstance().logEvent("edit_accounting_account")
                }
            }
            recycler.adapter = adapter
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(ResourceIds.toolbar))
        supportActionBar?.s(true)
        title = getString(R.string.edit_accounts)
    }

    private fun onAccountRenamed(unit: Unit) {
        loadAccounts()
    }
}
