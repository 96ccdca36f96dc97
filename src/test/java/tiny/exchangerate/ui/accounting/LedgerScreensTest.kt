/*
 * Runs the ledger screens in Robolectric against the app's database and checks both what each
 * screen writes and what it shows. Every test starts from the repository's default data and a
 * stored rates table with USD at 1 and JPY at 150, and closes the database afterwards. Screens are
 * built with setup(). Text edits go through MaterialDialog inputs filled in by answer(). Results
 * are read back both from the DAOs and from RecyclerView rows that texts() lays out first. Ids
 * move between screens through intent extras and the "pref_accounting_current_travel" preference.
 */
package tiny.exchangerate.ui.accounting

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.recyclerview.widget.RecyclerView
import app.core.AppModule
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import hj.FlagSelectorDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import rx.plugins.RxJavaHooks
import testing.Io
import tiny.exchangerate.R
import tiny.exchangerate.data.ExpenseRepositoryImpl
import tiny.exchangerate.ui.accounting.account.AccountActivity
import tiny.exchangerate.ui.accounting.chart.ChartActivity
import tiny.exchangerate.ui.accounting.description.AccountingDescriptionActivity
import tiny.exchangerate.ui.accounting.detail.TravelAccountingDetailActivity
import tiny.exchangerate.ui.accounting.tag.AccountingTagActivity

@RunWith(RobolectricTestRunner::class)
class LedgerScreensTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("default", Context.MODE_PRIVATE)
    /**
     * Built in setUp, hence lateinit. db is a getter, so it always reaches the current
     * repository's database.
     */
    private lateinit var repository: ExpenseRepositoryImpl
    private val db get() = repository.getDatabase()

    @Before
    fun setUp() {
        Io.install()
        repository = ExpenseRepositoryImpl(AppModule(app).provideDatabase())
        // Later asserts rely on this default data: the accounts "Cash" then "Credit card", and a
        // first tag named "Food".
        Io.run { repository.createDefaultData(app).toBlocking().single() }
        // JPY at 150 per USD is what makes 20 match 3000 and 40 become 6000 in the record test.
        app.getSharedPreferences("rates_table", Context.MODE_PRIVATE).edit().putFloat("USD", 1f).putFloat("JPY", 150f).commit()
    }

    @After
    fun tearDown() {
        RxJavaHooks.reset()
        // The database is closed after each test, once the RxJava hooks are reset.
        db.close()
    }

    /**
     * Every edit and confirm dialog on these screens is a MaterialDialog, taken here as the most
     * recent dialog shown.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as MaterialDialog

    /**
     * Types into the open input dialog, presses its positive button and settles. If the latest
     * dialog has no input field, the !! throws.
     */
    private fun answer(text: String) {
        dialog().inputEditText!!.setText(text)
        dialog().getActionButton(DialogAction.POSITIVE).performClick()
        Io.settle()
    }

    private fun RecyclerView.texts(id: Int): List<String> {
        // A RecyclerView only creates its children during layout, so the list is measured and laid
        // out at 720 by 4000 pixels before they are read. That height fits every row these tests
        // add. The id selects which TextView is read from each row.
        measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 720, 4000)
        return (0 until childCount).map { getChildAt(it).findViewById<TextView>(id).text.toString() }
    }

    /**
     * The travel always uses the same pair of countries. Its id is read back as the last travel in
     * the table.
     */
    private fun newTravel(name: String, budget: String? = null): Int = Io.run {
        repository.createTravel(name, "japan", "united_states_of_america", budget).toBlocking().single()
        db.travelDao().getLast().id
    }

    @Test
    fun aTravelIsCreatedWithTwoCurrencyPickersAndBecomesCurrent() {
        // The "method_create" extra opens the screen in create mode.
        val activity = Robolectric.buildActivity(TravelActivity::class.java, Intent(app, TravelActivity::class.java).putExtra("method", "method_create")).setup().get()
        activity.findViewById<EditText>(R.id.travelName).setText("Kyoto")
        // Each currency field opens a FlagSelectorDialog, found by its class-name tag. Its
        // listener is then called directly with the flag id, as a pick would.
        listOf(R.id.travelCountry to "japan", R.id.homeCountry to "united_states_of_america").forEach { (field, flag) ->
            activity.findViewById<View>(field).performClick()
            Io.settle()
            (activity.supportFragmentManager.findFragmentByTag(FlagSelectorDialog::class.java.name) as FlagSelectorDialog).flagListener!!.invoke(flag)
            Io.settle()
        }
        assertEquals("Japan (JPY)", activity.findViewById<TextView>(R.id.travelCountry).text.toString())
        activity.findViewById<EditText>(R.id.budget).setText("800")
        // Done is sent as a fake menu item carrying the action id, through the same handler a
        // toolbar tap reaches.
        activity.onOptionsItemSelected(RoboMenuItem(R.id.action_done))
        Io.settle()
        val travel = Io.run { db.travelDao().getLast() }
        assertEquals(listOf("Kyoto", "japan", "united_states_of_america", "800"), listOf(travel.name, travel.travelCurrencyIdentity, travel.rootCurrencyIdentity, travel.budget))
        // Creating a travel also stores it as the current travel and returns "result_create" to
        // the caller.
        assertEquals(travel.id, prefs.getInt("pref_accounting_current_travel", 0))
        assertEquals("result_create", shadowOf(activity).resultIntent.getStringExtra("result"))
    }

    @Test
    fun aRecordIsCreatedEditedAndDeletedAndTheDayListFollows() {
        val travelId = newTravel("Osaka", "100")
        // The current-travel preference is what the detail screen opens on later.
        prefs.edit().putInt("pref_accounting_current_travel", travelId).commit()
        // In create mode both amounts come from extras. Here 3000 against 20 matches the stored
        // rate of 150.
        val create = Robolectric.buildActivity(RecordActivity::class.java, Intent(app, RecordActivity::class.java).putExtra("method", "method_create")
            .putExtra("travel_id", travelId).putExtra("travel_country_amount", 3000f).putExtra("source_country_amount", 20f)).setup().get()
        Io.settle()
        (create.findViewById<ChipGroup>(R.id.tag_group).getChildAt(0) as Chip).isChecked = true
        Io.settle()
        create.findViewById<View>(R.id.record_tv_add_desc).performClick()
        answer("Ramen")
        create.findViewById<View>(R.id.record_btn_save).performClick()
        Io.settle()
        val record = Io.run { db.recordDao().getAll() }.single()
        assertEquals(listOf(3000f, 20f), listOf(record.travelAmount, record.rootAmount))
        assertEquals("Ramen", Io.run { db.descriptionDao().findById(record.descId!!) }.name)
        // Saving the record raises the chosen tag's use count to 1.
        assertEquals(1, Io.run { db.tagDao().findById(record.tagId) }.userCount)

        val detail = Robolectric.buildActivity(TravelAccountingDetailActivity::class.java).setup().get()
        Io.settle()
        // 20 spent against the budget of 100 leaves 80, which is 20 percent used.
        assertEquals("\$80 left / \$100 Total", detail.findViewById<TextView>(R.id.budgetTextView).text.toString())
        assertEquals("20 %", detail.findViewById<TextView>(R.id.budgetPercentageTextView).text.toString())
        // The expected count is the size of a one-item list, so the day list must hold exactly one
        // date group for the single record.
        assertEquals(listOf(app.getString(R.string.today)).size, detail.findViewById<RecyclerView>(R.id.dayRecordsRecyclerView).texts(R.id.dateText).size)

        val edit = Robolectric.buildActivity(RecordActivity::class.java, Intent(app, RecordActivity::class.java).putExtra("method", "method_update")
            .putExtra("travel_id", travelId).putExtra("record_id", record.id)).setup().get()
        Io.settle()
        // Tapping the source row asks for a new amount. Answering 40 recomputes the travel amount
        // as 40 × 150 = 6000.
        edit.findViewById<View>(R.id.row_source_currency).performClick()
        answer("40")
        edit.findViewById<View>(R.id.record_btn_save).performClick()
        Io.settle()
        assertEquals(listOf(6000f, 40f), Io.run { db.recordDao().findById(record.id) }.let { listOf(it.travelAmount, it.rootAmount) })

        val delete = Robolectric.buildActivity(RecordActivity::class.java, Intent(app, RecordActivity::class.java).putExtra("method", "method_update")
            .putExtra("travel_id", travelId).putExtra("record_id", record.id)).setup().get()
        Io.settle()
        // Deleting asks for confirmation, and the positive button confirms it.
        delete.findViewById<View>(R.id.record_btn_delete).performClick()
        dialog().getActionButton(DialogAction.POSITIVE).performClick()
        Io.settle()
        assertNull(Io.run { db.recordDao().findById(record.id) })
        assertEquals("result_delete", shadowOf(delete).resultIntent.getStringExtra("result"))
    }

    @Test
    fun switchingTravelsShowsEachOnesTotalsAndTheExportHasALinePerRecord() {
        // Neither travel has a budget. The current-travel preference decides which one the detail
        // screen opens on.
        val first = newTravel("Sapporo")
        val second = newTravel("Nagoya")
        Io.run {
            val account = db.accountDao().getFirst()
            val tags = db.tagDao().getAll()
            // The first travel gets root amounts 10 and 30, for a total of $40, on two different
            // days. The second gets 2.
            repository.addRecord(db.travelDao().findById(first), 1500f, 10f, "2026/12/01", account, tags[0], null, "lunch")
            repository.addRecord(db.travelDao().findById(first), 4500f, 30f, "2026/12/02", account, tags[1], null, null)
            repository.addRecord(db.travelDao().findById(second), 300f, 2f, "2026/12/03", account, tags[0], null, null)
        }
        prefs.edit().putInt("pref_accounting_current_travel", first).commit()
        val detail = Robolectric.buildActivity(TravelAccountingDetailActivity::class.java).setup().get()
        Io.settle()
        assertEquals("$40", detail.findViewById<TextView>(R.id.totalSpentTextView).text.toString())
        assertEquals(2, detail.findViewById<RecyclerView>(R.id.dayRecordsRecyclerView).texts(R.id.dateText).size)

        // Choosing spinner index 1 shows the second travel and also stores it as the current one.
        detail.findViewById<AppCompatSpinner>(R.id.travelPickerSpinner).setSelection(1)
        Io.settle()
        assertEquals("$2", detail.findViewById<TextView>(R.id.totalSpentTextView).text.toString())
        assertEquals(second, prefs.getInt("pref_accounting_current_travel", 0))

        // Permission is granted before export, and the spinner is set back to index 0 so that
        // Sapporo is the travel exported.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        detail.findViewById<AppCompatSpinner>(R.id.travelPickerSpinner).setSelection(0)
        Io.settle()
        detail.onOptionsItemSelected(RoboMenuItem(R.id.action_export_data))
        Io.settle()
        // The file is named after the travel and read from the public Downloads folder.
        val csv = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).resolve("Sapporo.csv").readLines()
        // Three lines for Sapporo's two records. csv[1] holds the lunch record.
        assertEquals(3, csv.size)
        val cells = csv[1].split(",")
        assertEquals(listOf("2026/12/01", "Cash", "Food", "", "lunch"), listOf(cells[0], cells[3], cells[4], cells[5], cells[6]))
        // Amounts are parsed as numbers so the check does not hang on how they are written: root
        // amount 10 is in column 1 and travel amount 1500 in column 2.
        assertEquals(listOf(10.0, 1500.0), listOf(cells[1].toDouble(), cells[2].toDouble()))
        // After writing, the screen offers the file through a chooser.
        val share = shadowOf(detail).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, share.action)
    }

    @Test
    fun accountsTagsAndDescriptionsAreAddedRenamedAndDeleted() {
        val accounts = Robolectric.buildActivity(AccountActivity::class.java).setup().get()
        Io.settle()
        accounts.findViewById<View>(R.id.addAccountButton).performClick()
        answer("Wallet")
        val accountList = accounts.findViewById<RecyclerView>(R.id.accountRecycler)
        // A new account is listed after the two default ones.
        assertEquals(listOf("Cash", "Credit card", "Wallet"), accountList.texts(R.id.accountNameText))
        val wallet = Io.run { db.accountDao().getLast() }
        (accountList.adapter as app.account.AccountAdapter).getOnEditListener()!!.invoke(wallet.id)
        answer("Purse")
        (accountList.adapter as app.account.AccountAdapter).getOnDeleteListener()!!.invoke(Io.run { db.accountDao().getFirst() }.id)
        dialog().getActionButton(DialogAction.POSITIVE).performClick()
        Io.settle()
        // Cash is gone and Wallet now reads Purse.
        assertEquals(listOf("Credit card", "Purse"), Io.run { db.accountDao().getAll() }.map { it.name })

        val tags = Robolectric.buildActivity(AccountingTagActivity::class.java).setup().get()
        Io.settle()
        tags.findViewById<View>(R.id.addTagButton).performClick()
        answer("Gifts")
        val gifts = Io.run { db.tagDao().getLast() }
        val tagList = tags.findViewById<RecyclerView>(R.id.tagRecyclerView)
        assertTrue(tagList.texts(R.id.tagTextViewId).contains("Gifts"))
        (tagList.adapter as accounting.tags.TagAdapter).getOnEditClick()!!.invoke(gifts.id)
        answer("Presents")
        // Called only for its layout pass, so that child 5 exists. The descriptions title checked
        // below shows that this child is the renamed Presents tag.
        tagList.texts(R.id.tagTextViewId)
        tagList.getChildAt(5).findViewById<View>(R.id.tagTextViewId).performClick()
        val descriptionsIntent = shadowOf(tags).nextStartedActivity
        assertEquals(AccountingDescriptionActivity::class.java.name, descriptionsIntent.component!!.className)

        // The started intent is reused, so the descriptions screen opens for the tapped tag.
        val descriptions = Robolectric.buildActivity(AccountingDescriptionActivity::class.java, descriptionsIntent).setup().get()
        Io.settle()
        assertEquals(app.getString(R.string.edit_descriptions_title, "Presents"), descriptions.title.toString())
        descriptions.findViewById<View>(R.id.fab).performClick()
        answer("Flowers")
        val flowers = Io.run { db.descriptionDao().getLast() }
        val descriptionList = descriptions.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(listOf("Flowers"), descriptionList.texts(R.id.descriptionText))
        // EditClickListener is an inner class created on the activity and invoked with the
        // description's id.
        descriptions.EditClickListener().invoke(flowers.id)
        answer("Roses")
        assertEquals("Roses", Io.run { db.descriptionDao().findById(flowers.id) }.name)

        (tagList.adapter as accounting.tags.TagAdapter).getOnDeleteClick()!!.invoke(gifts.id)
        dialog().getActionButton(DialogAction.POSITIVE).performClick()
        Io.settle()
        assertNull(Io.run { db.tagDao().findById(gifts.id) })
        assertNull(Io.run { db.descriptionDao().findById(flowers.id) })
    }

    @Test
    fun thePieSlicesAreTheAccountTotals() {
        val travel = newTravel("Nara")
        Io.run {
            // Destructuring takes the first two accounts, Cash and Credit card.
            val (cash, card) = db.accountDao().getAll()
            val food = db.tagDao().getAll()[0]
            // Root amounts 30 and 10 total 40, so the slices are 75 and 25 percent.
            repository.addRecord(db.travelDao().findById(travel), 1f, 30f, "2026/12/01", cash, food, null, null)
            repository.addRecord(db.travelDao().findById(travel), 1f, 10f, "2026/12/01", card, food, null, null)
        }
        // The chart is told its travel through the "travel_id" extra.
        val chart = Robolectric.buildActivity(ChartActivity::class.java, Intent(app, ChartActivity::class.java).putExtra("travel_id", travel)).setup().get()
        Io.settle()
        val pie = chart.findViewById<com.github.mikephil.charting.charts.PieChart>(R.id.pieChart)
        assertEquals(listOf(75f, 25f), pie.data.dataSets[0].entries.map { it.value })
        assertEquals("Cash $30", pie.data.dataSets[0].entries[0].label)
        assertEquals("Total: $40", pie.description.text)
        // Both records share the Food tag, so the report lists one row.
        assertEquals(listOf("Food"), chart.findViewById<RecyclerView>(R.id.reportRecycler).texts(R.id.reportName))
    }
}
