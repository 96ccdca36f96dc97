/*
 * Shows the accounting tags and lets the user open, add, rename or delete them. Each database
 * action runs on the RxJava io scheduler and is delivered back on the main thread. Every completed
 * add, rename or delete calls loadTags, which reads all tags into tagList again and builds a new
 * adapter. The click handlers find tags by id in tagList, so they act on the list from the latest
 * load.
 */
package tiny.exchangerate.ui.accounting.tag

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import app.core.Analytics
import app.core.ResourceIds
import tiny.exchangerate.data.ExpenseRepository
import javax.inject.Inject
import app.model.Tag
import accounting.tags.TagAdapter
import tiny.exchangerate.R
import tiny.exchangerate.RateApplication
import tiny.exchangerate.ui.accounting.description.AccountingDescriptionActivity
import rx.Observable
import rx.schedulers.Schedulers
import rx.android.schedulers.AndroidSchedulers
import com.afollestad.materialdialogs.MaterialDialog

class AccountingTagActivity : AppCompatActivity() {

    init {
        // Injects dependencies from the application component
        RateApplication.component().inject(this)
    }

    @Inject
    lateinit var accountingManager: ExpenseRepository

    /**
     * Replaced as a whole on every reload and set on the io thread before onTagsLoaded reads it on
     * the main thread.
     */
    private lateinit var tagList: List<Tag>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_accounting_tag)
        setupToolbar()
        loadTags()

        findViewById<FloatingActionButton>(ResourceIds.addTagButton).setOnClickListener { view: View ->
            onAddClicked(view)
        }
    }

    /**
     * Up navigation closes the screen, but the item is still passed to super, so the return value
     * comes from the base class.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(ResourceIds.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.edit_tags)
    }

    private fun loadTags() {
        // Uses null only as a trigger so that the map body runs on the io thread given by
        // subscribeOn; the assignment to tagList is the real result.
        Observable.just(null)
            .map {
                tagList = accountingManager.getDatabase().tagDao().getAll().toList()
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { onTagsLoaded() }
    }

    private fun onTagsLoaded() {
        // Switches between the list and the empty view, so a load that returns zero tags hides the
        // RecyclerView entirely.
        if (tagList.isEmpty()) {
            findViewById<RecyclerView>(ResourceIds.tagRecyclerView).visibility = View.GONE
            findViewById<View>(ResourceIds.emptyView).visibility = View.VISIBLE
        } else {
            findViewById<RecyclerView>(ResourceIds.tagRecyclerView).visibility = View.VISIBLE
            findViewById<View>(ResourceIds.emptyView).visibility = View.GONE
            findViewById<RecyclerView>(ResourceIds.tagRecyclerView).layoutManager = LinearLayoutManager(this)
            // The adapter gets its own copy of the list, while the handlers below keep reading
            // tagList.
            findViewById<RecyclerView>(ResourceIds.tagRecyclerView).adapter = TagAdapter(tagList.toList()).apply {
                setOnItemClick { tagId: Int ->
                    startActivity(Intent(this@AccountingTagActivity, AccountingDescriptionActivity::class.java).apply {
                        // The description screen receives only the tag id, under the "tag_id" key.
                        putExtra("tag_id", tagId)
                    })
                    Analytics.getInstance().logEvent("click_accounting_description_view")
                }

                setOnDeleteClick { tagId: Int ->
                    if (!this@AccountingTagActivity.isFinishing) {
                        MaterialDialog.Builder(this@AccountingTagActivity).title(R.string.ready_to_delete)
                            .onPositive { dlg, which ->
                                Observable.just(null)
                                    .map {
                                        // If no tag in the current list has this id, nothing is
                                        // deleted, but null still reaches onTagDeleted, which
                                        // reloads anyway.
                                        val tag = tagList.firstOrNull { it.id == tagId }
                                        if (tag != null) accountingManager.getDatabase().tagDao().delete(tag)
                                        tag
                                    }.subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe { onTagDeleted(it) }
                                // Logged as soon as the user confirms, before the io delete has
                                // run.
                                Analytics.getInstance().logEvent("delete_accounting_tag")
                            }.positiveText(R.string.delete).negativeText(R.string.cancel).show()
                    }
                }

                setOnEditClick { tagId: Int ->
                    val tag = tagList.firstOrNull { it.id == tagId }
                    if (tag != null) {
                        if (!this@AccountingTagActivity.isFinishing) {
                            MaterialDialog.Builder(this@AccountingTagActivity).title(R.string.edit_tag)
                                .input(getString(R.string.tag_name), tag.name) { dlg, input ->
                                    editTag(tag, dlg, input)
                                }.positiveText(R.string.update).negativeText(R.string.cancel).show()
                        }
                    }
                }
            }
        }
    }

    private fun editTag(tag: Tag, dlg: MaterialDialog, input: CharSequence) {
        val newTag = input.toString().trim()
        // Input is trimmed first, so a name of only spaces such as "   " becomes empty and nothing
        // is saved.
        if (newTag.isNotBlank()) {
            Observable.just(newTag)
                .map {
                    // Renames the Tag object held in tagList itself, so the list shows the new
                    // name even before the update and the reload finish.
                    tag.name = newTag
                    accountingManager.getDatabase().tagDao().update(tag)
                }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { onTagEdited(it) }
            Analytics.getInstance().logEvent("edit_accounting_tag")
        }
    }

    /**
     * The value passed in is ignored, and the screen is refreshed by a full reload.
     */
    private fun onTagEdited(it: Unit?) {
        loadTags()
    }

    private fun onTagDeleted(it: Tag?) {
        loadTags()
    }

    private fun onAddClicked(view: View) {
        if (!this@AccountingTagActivity.isFinishing) {
            MaterialDialog.Builder(this@AccountingTagActivity).title(R.string.add_tag)
                .input(getString(R.string.tag_name), "") { dlg, input ->
                    onTagAdded(dlg, input)
                }.positiveText(R.string.add).negativeText(R.string.cancel).show()
        }
    }

    private fun onTagAdded(dlg: MaterialDialog, input: CharSequence) {
        val newTag = input.toString().trim()
        if (newTag.isNotBlank()) {
            Observable.just(newTag)
                .map {
                    // The new tag is created on the io thread, and onTagInserted ignores the
                    // returned value and reloads the whole list.
                    accountingManager.createTag(it)
                }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { onTagInserted(it) }
            Analytics.getInstance().logEvent("add_accounting_tag")
        }
    }

    private fun onTagInserted(it: Tag?) {
        loadTags()
    }
}
