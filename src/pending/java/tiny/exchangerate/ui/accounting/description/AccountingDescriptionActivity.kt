package tiny.exchangerate.ui.accounting.description

import a2.b_2
import a2.f_2
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.DescriptionAdapter
import app.core.Analytics
import app.core.ResourceIds
import app.model.Description
import app.model.Tag
import com.google.android.material.floatingactionbutton.FloatingActionButton
import javax.inject.Inject
import tiny.exchangerate.R
import tiny.exchangerate.RateApplication
import tiny.exchangerate.data.ExpenseRepository
import xh.e_2

class AccountingDescriptionActivity : AppCompatActivity() {

    @Inject
    lateinit var accountingManager: ExpenseRepository

    /**
     * Assigned only by resolveTag; setupToolbar, reloadDescriptions and createDescription read it,
     * and reading it before assignment throws UninitializedPropertyAccessException.
     */
    private lateinit var tag: Tag
    /**
     * Reassigned on every reload, never mutated; the delete and edit listeners look ids up in
     * whichever list was loaded last.
     */
    private lateinit var descriptionList: List<Description>

    /**
     * Injection runs in the constructor, so accountingManager is set before onCreate or any
     * callback uses it.
     */
    init {
        RateApplication.appComponent.inject(this)
    }

    companion object {
        const val EXTRA_TAG_ID = "tag_id"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_accounting_description)

        // A missing extra yields 0, which is still passed to the tag lookup.
        val tagId = intent.getIntExtra(EXTRA_TAG_ID, 0)

        e_2.h(tagId)
            .j { resolveTag(it) }
            .t(li.a_2.c())
            .l(ai.a_2.b())
            .o { onTagLoaded() }
    }

    private fun resolveTag(id: Int) {
        tag = accountingManager.database.tagDao().findById(id)
    }

    private fun onTagLoaded() {
        setupToolbar()
        reloadDescriptions()

        // The add button is wired only here, after the chain that assigns tag, so adding cannot
        // read tag before it is set.
        findViewById<FloatingActionButton>(ResourceIds.fab).setOnClickListener { onAddClicked() }
    }

    private fun onAddClicked() {
        if (!isFinishing) {
            f_2.d_2(this)
                .x(R.string.add_desc)
                .j(getString(R.string.description), "") { _, input -> onDescriptionAdded(input) }
                .u(R.string.add)
                .q(R.string.cancel)
                .w()
        }
    }

    private fun onDescriptionAdded(input: CharSequence) {
        val text = input.toString().trim()

        // After trim, whitespace-only input is empty, so nothing is saved and no event is logged.
        if (!text.isBlank()) {
            e_2.h(text)
                .j {
                    createDescription(it)
                }
                .t(li.a_2.c())
                .l(ai.a_2.b())
                .o {
                    reloadDescriptions()
                }

            // Logged once the chain is built rather than from its completion callback, so it does
            // not wait for the save.
            Analytics.instance.logEvent("add_accounting_description")
        }
    }

    private fun createDescription(text: String): Description = accountingManager.createDescription(tag.id, text)

    private fun reloadDescriptions() {
        e_2.h(tag.id)
            .j { loadDescriptionList(it) }
            .t(li.a_2.c())
            .l(ai.a_2.b())
            .o { showDescriptionList() }
    }

    private fun loadDescriptionList(tagId: Int) {
        // A null result becomes an empty list, so showDescriptionList handles "none stored" and
        // "null" alike.
        descriptionList = accountingManager.database.descriptionDao().getDescriptionsByTagId(tagId)?.toMutableList() ?: emptyList()
    }

    private fun showDescriptionList() {
        if (descriptionList.isEmpty()) {
            findViewById<RecyclerView>(ResourceIds.recyclerView).visibility = View.GONE
            findViewById<View>(ResourceIds.emptyView).visibility = View.VISIBLE
        } else {
            val descriptionRecyclerView = findViewById<RecyclerView>(ResourceIds.recyclerView)

            descriptionRecyclerView.visibility = View.VISIBLE
            findViewById<View>(ResourceIds.emptyView).visibility = View.GONE
            descriptionRecyclerView.layoutManager = LinearLayoutManager(this@AccountingDescriptionActivity)

            // toList copies the list but shares the Description objects, so an edit to one is seen
            // by this adapter too.
            val descriptionAdapter = DescriptionAdapter(descriptionList.toList())
            descriptionAdapter.setOnDeleteClick(DeleteClickListener())
            descriptionAdapter.setOnEditClick(EditClickListener())

            descriptionRecyclerView.adapter = descriptionAdapter
        }
    }

    inner class DeleteClickListener : Function1<Int, Unit> {

        override fun invoke(descriptionId: Int) {
            if (!isFinishing) {
                f_2.d_2(this@AccountingDescriptionActivity)
                    .x(R.string.ready_to_delete)
                    .t { dialog, which ->
                        confirmDelete(descriptionId, dialog, which)
                    }
                    .u(R.string.delete)
                    .q(R.string.cancel)
                    .w()
            }
        }
    }

    /**
     * position holds a description id here; it is compared with it.id.
     */
    private fun confirmDelete(position: Int, dialog: f_2, which: b_2) {
        e_2.h<Void>(null)
            .j {
                val description = descriptionList.find { it.id == position }

                // An id absent from the current list deletes nothing, yet the list still reloads
                // and the event is still logged.
                if (description != null) {
                    accountingManager.database.descriptionDao().delete(description)
                }

                description
            }
            .t(li.a_2.c())
            .l(ai.a_2.b())
            .o { reloadDescriptions() }

        Analytics.instance.logEvent("delete_accounting_description")
    }

    inner class EditClickListener : Function1<Int, Unit> {

        override fun invoke(descriptionId: Int) {
            val description = descriptionList.find { it.id == descriptionId }

            if (description != null) {
                if (!isFinishing) {
                    f_2.d_2(this@AccountingDescriptionActivity)
                        .x(R.string.edit_description)
                        .j(getString(R.string.description), description.name) { dialog, input ->
                            applyEdit(description, dialog, input)
                        }
                        .u(R.string.update)
                        .q(R.string.cancel)
                        .w()
                }
            }
        }
    }

    private fun applyEdit(
        description: Description,
        dialog: f_2,
        input: CharSequence
    ) {
        val text = input.toString().trim()

        if (!text.isBlank()) {
            e_2.h(text)
                .j {
                    updateDescription(description, text)
                }
                .t(li.a_2.c())
                .l(ai.a_2.b())
                .o {
                    reloadDescriptions()
                }

            Analytics.instance.logEvent("edit_accounting_description")
        }
    }

    private fun updateDescription(description: Description, text: String) {
        // This changes the same instance held in descriptionList before the stored row is updated.
        description.name = text

        accountingManager.database.descriptionDao().update(description)
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(ResourceIds.toolbar))

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.edit_descriptions_title, tag.name)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }

        // Home finishes the activity but still falls through to the default handling.
        return super.onOptionsItemSelected(item)
    }

}
