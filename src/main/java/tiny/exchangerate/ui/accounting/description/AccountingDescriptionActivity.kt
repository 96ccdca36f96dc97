/*
 * Shows the descriptions that belong to one tag and lets the user add, rename and delete them.
 * onCreate resolves the tag on the io scheduler, and onTagLoaded then sets up the toolbar, the
 * list and the add button on the main thread. Each change writes to the database on io and then
 * calls reloadDescriptions, which re-reads the tag's list and rebuilds the adapter. The shared
 * fields tag and descriptionList are assigned on background threads and read on the main thread.
 * No list or edit operation can run before the tag has been assigned.
 */
package tiny.exchangerate.ui.accounting.description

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
import tiny.exchangerate.data.database
import rx.Observable
import rx.schedulers.Schedulers
import rx.android.schedulers.AndroidSchedulers
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.DialogAction

class AccountingDescriptionActivity : AppCompatActivity() {

    /**
     * Filled in by the init block during construction, so it is already set when onCreate runs.
     */
    @Inject
    lateinit var accountingManager: ExpenseRepository

    private lateinit var tag: Tag
    private lateinit var descriptionList: List<Description>

    init {
        RateApplication.appComponent.inject(this)
    }

    companion object {
        const val EXTRA_TAG_ID = "tag_id"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_accounting_description)

        // A missing extra (the settings screen's Descriptions row) yields 0: the first tag is shown.
        val tagId = intent.getIntExtra(EXTRA_TAG_ID, 0)

        // The tag lookup touches the database, so it runs on io. onTagLoaded is called only after
        // resolveTag has assigned tag.
        Observable.just(tagId)
            .map { resolveTag(it) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { onTagLoaded() }
    }

    /**
     * An id of 0 takes the first of getAll(). Kotlin's first() throws NoSuchElementException when
     * there are no tags at all.
     */
    private fun resolveTag(id: Int) {
        tag = accountingManager.database.tagDao().let { if (id == 0) it.getAll().first() else it.findById(id) }
    }

    private fun onTagLoaded() {
        setupToolbar()
        reloadDescriptions()

        // The add button gets its listener only after the tag has loaded, so createDescription
        // always reads an assigned tag.
        findViewById<FloatingActionButton>(ResourceIds.fab).setOnClickListener { onAddClicked() }
    }

    private fun onAddClicked() {
        // Skips the dialog when the activity is already closing.
        if (!isFinishing) {
            MaterialDialog.Builder(this)
                .title(R.string.add_desc)
                .input(getString(R.string.description), "") { _, input -> onDescriptionAdded(input) }
                .positiveText(R.string.add)
                .negativeText(R.string.cancel)
                .show()
        }
    }

    private fun onDescriptionAdded(input: CharSequence) {
        val text = input.toString().trim()

        // Input of "   " trims to an empty string, so nothing is written and no event is logged.
        if (!text.isBlank()) {
            Observable.just(text)
                .map {
                    createDescription(it)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    reloadDescriptions()
                }

            // Logged as soon as the write is scheduled, before it completes.
            Analytics.instance.logEvent("add_accounting_description")
        }
    }

    /**
     * The new description is attached to the tag currently shown.
     */
    private fun createDescription(text: String): Description = accountingManager.createDescription(tag.id, text)

    /**
     * Each call queries the tag's descriptions again and then redraws the whole list on the main
     * thread.
     */
    private fun reloadDescriptions() {
        Observable.just(tag.id)
            .map { loadDescriptionList(it) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { showDescriptionList() }
    }

    private fun loadDescriptionList(tagId: Int) {
        // A null result from the DAO becomes an empty list, which selects the empty view in
        // showDescriptionList.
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
            // A fresh layout manager and adapter are set on every reload rather than updating the
            // existing ones.
            descriptionRecyclerView.layoutManager = LinearLayoutManager(this@AccountingDescriptionActivity)

            // The adapter receives a copy of the loaded list.
            val descriptionAdapter = DescriptionAdapter(descriptionList.toList())
            descriptionAdapter.setOnDeleteClick(DeleteClickListener())
            descriptionAdapter.setOnEditClick(EditClickListener())

            descriptionRecyclerView.adapter = descriptionAdapter
        }
    }

    /**
     * The adapter calls this with a description id. The delete happens only after the user
     * confirms in the dialog.
     */
    inner class DeleteClickListener : Function1<Int, Unit> {

        override fun invoke(descriptionId: Int) {
            if (!isFinishing) {
                MaterialDialog.Builder(this@AccountingDescriptionActivity)
                    .title(R.string.ready_to_delete)
                    .onPositive { dialog, which ->
                        confirmDelete(descriptionId, dialog, which)
                    }
                    .positiveText(R.string.delete)
                    .negativeText(R.string.cancel)
                    .show()
            }
        }
    }

    /**
     * position carries the description id passed from DeleteClickListener. The id is matched
     * against the list from the last reload. If nothing matches, nothing is deleted, but the list
     * is still reloaded.
     */
    private fun confirmDelete(position: Int, dialog: MaterialDialog, which: DialogAction) {
        Observable.just<Void>(null)
            .map {
                val description = descriptionList.find { it.id == position }

                if (description != null) {
                    accountingManager.database.descriptionDao().delete(description)
                }

                description
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { reloadDescriptions() }

        // Logged on every confirmation, whether or not a matching description was found.
        Analytics.instance.logEvent("delete_accounting_description")
    }

    inner class EditClickListener : Function1<Int, Unit> {

        override fun invoke(descriptionId: Int) {
            // The id is looked up in the last loaded list. If it is not found, no dialog opens.
            val description = descriptionList.find { it.id == descriptionId }

            if (description != null) {
                if (!isFinishing) {
                    MaterialDialog.Builder(this@AccountingDescriptionActivity)
                        .title(R.string.edit_description)
                        .input(getString(R.string.description), description.name) { dialog, input ->
                            applyEdit(description, dialog, input)
                        }
                        .positiveText(R.string.update)
                        .negativeText(R.string.cancel)
                        .show()
                }
            }
        }
    }

    private fun applyEdit(
        description: Description,
        dialog: MaterialDialog,
        input: CharSequence
    ) {
        val text = input.toString().trim()

        // Blank input is dropped, as in onDescriptionAdded, so the stored name is kept.
        if (!text.isBlank()) {
            Observable.just(text)
                .map {
                    updateDescription(description, text)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    reloadDescriptions()
                }

            Analytics.instance.logEvent("edit_accounting_description")
        }
    }

    /**
     * Changes the name on the object held in descriptionList, then persists it on the io thread.
     * The reload that follows replaces the list.
     */
    private fun updateDescription(description: Description, text: String) {
        description.name = text

        accountingManager.database.descriptionDao().update(description)
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(ResourceIds.toolbar))

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The title is formatted with the tag's name, which is why this runs only from
        // onTagLoaded.
        title = getString(R.string.edit_descriptions_title, tag.name)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow finishes the activity, and the event is still passed to the superclass.
        if (item.itemId == android.R.id.home) {
            finish()
        }

        return super.onOptionsItemSelected(item)
    }

}
