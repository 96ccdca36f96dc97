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

class AccountingTagActivity : AppCompatActivity() {

    init {
        // Injects dependencies from the application component
        RateApplication.component().inject(this)
    }

    @Inject
    lateinit var accountingManager: ExpenseRepository

    /**
     * Assigned only inside the loadTags block; onTagsLoaded and the adapter callbacks read it
     * afterwards, and any read before that first assignment throws.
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

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow finishes this screen; the result still comes from super.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(ResourceIds.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.s(true)
        title = getString(R.string.edit_tags)
    }

    private fun loadTags() {
        xh.e.h(null)
            .j {
                tagList = accountingManager.getDatabase().tagDao().getAll().toList()
            }
            .t(li.a.c())
            .l(ai.a.b())
            .o { onTagsLoaded() }
    }

    private fun onTagsLoaded() {
        // An empty list hides the recycler and shows the empty view instead.
        if (tagList.isEmpty()) {
            findViewById<RecyclerView>(ResourceIds.tagRecyclerView).visibility = View.GONE
            findViewById<View>(ResourceIds.emptyView).visibility = View.VISIBLE
        } else {
            findViewById<RecyclerView>(ResourceIds.tagRecyclerView).visibility = View.VISIBLE
            findViewById<View>(ResourceIds.emptyView).visibility = View.GONE
            findViewById<RecyclerView>(ResourceIds.tagRecyclerView).layoutManager = LinearLayoutManager(this)
            // Every reload builds a new adapter and layout manager from a fresh copy of tagList.
            findViewById<RecyclerView>(ResourceIds.tagRecyclerView).adapter = TagAdapter(tagList.toList()).apply {
                setOnItemClick { tagId: Int ->
                    startActivity(Intent(this@AccountingTagActivity, AccountingDescriptionActivity::class.java).apply {
                        putExtra("tag_id", tagId)
                    })
                    Analytics.getInstance().logEvent("click_accounting_description_view")
                }

                setOnDeleteClick { tagId: Int ->
                    if (!this@AccountingTagActivity.isFinishing) {
                        a2.f.d(this@AccountingTagActivity).x(R.string.ready_to_delete)
                            .t { dlg, which ->
                                xh.e.h(null)
                                    .j {
                                        // The id is resolved against the list loaded last; if no
                                        // tag matches, nothing is deleted, null is passed on and
                                        // the list still reloads.
                                        val tag = tagList.firstOrNull { it.id == tagId }
                                        if (tag != null) accountingManager.getDatabase().tagDao().delete(tag)
                                        tag
                                    }.t(li.a.c())
                                    .l(ai.a.b())
                                    .o { onTagDeleted(it) }
                                // Logged when the confirm button runs, before the delete has
                                // finished.
                                Analytics.getInstance().logEvent("delete_accounting_tag")
                            }.u(R.string.delete).q(R.string.cancel).w()
                    }
                }

                setOnEditClick { tagId: Int ->
                    val tag = tagList.firstOrNull { it.id == tagId }
                    if (tag != null) {
                        if (!this@AccountingTagActivity.isFinishing) {
                            a2.f.d(this@AccountingTagActivity).x(R.string.edit_tag)
                                .j(getString(R.string.tag_name), tag.name) { dlg, input ->
                                    editTag(tag, dlg, input)
                                }.u(R.string.update).q(R.string.cancel).w()
                        }
                    }
                }
            }
        }
    }

    private fun editTag(tag: Tag, dlg: a2.f, input: CharSequence) {
        // Surrounding whitespace is dropped; a blank result makes no change and gives no feedback.
        val newTag = input.toString().trim()
        if (newTag.isNotBlank()) {
            xh.e.h(newTag)
                .j {
                    // The name is changed on the in-memory tag before update writes it.
                    tag.name = newTag
                    accountingManager.getDatabase().tagDao().update(tag)
                }.t(li.a.c())
                .l(ai.a.b())
                .o { onTagEdited(it) }
            Analytics.getInstance().logEvent("edit_accounting_tag")
        }
    }

    /**
     * Edits, deletes and inserts all reload the whole list rather than patching the adapter.
     */
    private fun onTagEdited(it: Unit?) {
        loadTags()
    }

    private fun onTagDeleted(it: Tag?) {
        loadTags()
    }

    private fun onAddClicked(view: View) {
        if (!this@AccountingTagActivity.isFinishing) {
            a2.f.d(this@AccountingTagActivity).x(R.string.add_tag)
                .j(getString(R.string.tag_name), "") { dlg, input ->
                    onTagAdded(dlg, input)
                }.u(R.string.add).q(R.string.cancel).w()
        }
    }

    private fun onTagAdded(dlg: a2.f, input: CharSequence) {
        val newTag = input.toString().trim()
        if (newTag.isNotBlank()) {
            xh.e.h(newTag)
                .j {
                    // createTag receives the trimmed, non-blank name.
                    accountingManager.createTag(it)
                }.t(li.a.c())
                .l(ai.a.b())
                .o { onTagInserted(it) }
            Analytics.getInstance().logEvent("add_accounting_tag")
        }
    }

    private fun onTagInserted(it: Tag?) {
        loadTags()
    }
}
