/*
 * Shows soft-deleted ledger entries and lets the user restore them. onCreate calls refresh, which
 * reads a deleted snapshot in one database transaction on the IO dispatcher. It turns each entity
 * kind into DeletedItem rows and stores the non-empty sections and a loaded flag in the ViewModel.
 * Screen and Row draw grouped cards from those ViewModel fields. Each row's restore button calls
 * restore, which restores the entity in a transaction (a record's deleted travel first), shows a
 * toast and calls refresh again to reload the sections.
 */
package tiny.exchangerate.ui.accounting.deleted

import android.os.Bundle
import android.widget.Toast
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.lifecycleScope
import common.BackTopBar
import common.CategoryIcon
import common.IconKind
import common.Labels
import common.LedgerListItem
import common.SectionHeader
import common.daysUntilPurge
import common.iconKindForIndex
import deletion.DeletedItem
import deletion.DeletedViewModel
import flags.flagDrawable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.logError
import storage.LedgerDao
import theme.AppTheme
import theme.LocalAppColors
import tiny.exchangerate.R
import tiny.exchangerate.RateApplication

/**
 * The "Recently Deleted" screen: soft-deleted travels, records, tags, accounts and
 * descriptions, grouped by section, each with the days left before it is purged and a
 * restore button.
 */
class RecentlyDeletedActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before refresh runs, because loadSections formats record amounts
     * through it.
     */
    private lateinit var labels: Labels
    private val database = RateApplication.get().database
    /**
     * The ViewModel outlives configuration changes, but onCreate still reloads the sections each
     * time the activity is created.
     */
    private val viewModel: DeletedViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Draws behind the system bars; Screen compensates with systemBarsPadding.
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        labels = Labels(this)
        // Loading starts before the content is set, so the first frames show only the intro until
        // isLoaded turns true.
        refresh()

        setContent {
            AppTheme {
                Screen()
            }
        }
    }

    /**
     * Loads the deleted entries and posts them to the ViewModel.
     * Called on activity creation and after each restore.
     */
    private fun refresh() {
        lifecycleScope.launch {
            // The list is built on the IO dispatcher, and the assignment happens back in
            // lifecycleScope once withContext returns.
            viewModel.sections = withContext(Dispatchers.IO) { loadSections() }
            // Set after sections, so the empty-state message never appears before a load has
            // finished.
            viewModel.isLoaded = true
        }
    }

    /**
     * All reads share one transaction, so the snapshot and the lookups made for each item see the
     * same database state.
     */
    private fun loadSections(): List<Pair<Int, List<DeletedItem>>> = database.transaction { dao ->
        val now = System.currentTimeMillis()

        // 30 days in milliseconds
        fun daysLeft(deletedAt: Long?): Int = daysUntilPurge(deletedAt ?: now, now, 2592000000L)

        val snapshot = dao.deletedSnapshot()
        // Maps each account id to its position in dao.accounts() so record icons follow account
        // order. An account not in that list gets -1.
        val accountOrder = dao.accounts().mapIndexed { index, account -> account.id to index }.toMap()
        // Ids of the travels shown in this list. Records use these ids to decide whether restoring
        // them should also restore their travel.
        val travelIds = snapshot.travels.map { it.id }.toSet()

        val travels = snapshot.travels.map { travel ->
            val count = dao.recordCount(travel.id)
            // The subtitle is the travel's record count. For example, a count of 3 selects the
            // plural form for 3 and inserts 3 into it.
            DeletedItem(
                LedgerDao.EntityType.TRAVEL,
                travel.id,
                travel.name,
                resources.getQuantityString(R.plurals.ledger_deleted_count, count, count),
                daysLeft(travel.deletedAt),
                flag = travel.flag,
            )
        }

        val records = snapshot.records.map { record ->
            // The description text, else the tag name
            val label = record.descriptionId?.let { dao.description(it)?.text }
                ?: dao.tag(record.tagId)?.name
                ?: ""
            // May be null when the travel is not found, leaving the subtitle empty and no travel
            // to restore.
            val travel = dao.travel(record.travelId)
            // When the label is empty, trim drops the leading space, so the title is just the
            // formatted amount.
            DeletedItem(
                LedgerDao.EntityType.RECORD,
                record.id,
                "$label ${labels.amount(record.amount, record.currency)}".trim(),
                travel?.name,
                daysLeft(record.deletedAt),
                iconKindForIndex(accountOrder[record.accountId] ?: -1),
                // Only a travel that is itself in the deleted list is restored along with the record
                travelId = travel?.takeIf { it.deletedAt != null && it.id in travelIds }?.id,
            )
        }

        val tags = snapshot.tags.map { tag ->
            DeletedItem(
                LedgerDao.EntityType.TAG, tag.id, tag.name, null,
                daysLeft(tag.deletedAt), IconKind.TAG,
            )
        }

        val accounts = snapshot.accounts.map { account ->
            DeletedItem(
                LedgerDao.EntityType.ACCOUNT, account.id, account.name, null,
                daysLeft(account.deletedAt), IconKind.CARD,
            )
        }

        // The subtitle is the owning tag's name, or null if that tag is not found.
        val descriptions = snapshot.descriptions.map { description ->
            val tag = dao.tag(description.tagId)
            DeletedItem(
                LedgerDao.EntityType.DESCRIPTION, description.id, description.text, tag?.name,
                daysLeft(description.deletedAt), IconKind.NOTE,
            )
        }

        // Sections keep this fixed order. Empty ones are dropped, so an empty result means nothing
        // is waiting to be purged.
        listOf(
            R.string.ledger_section_travels to travels,
            R.string.ledger_section_records to records,
            R.string.ledger_section_tags to tags,
            R.string.ledger_section_accounts to accounts,
            R.string.ledger_section_descriptions to descriptions,
        ).filter { it.second.isNotEmpty() }
    }

    private fun restore(item: DeletedItem) {
        lifecycleScope.launch {
            // Holds the Boolean result of the transaction, or false if an exception was thrown.
            val restored = try {
                withContext(Dispatchers.IO) {
                    // The result comes from the last restoreEntity call, the item itself; the
                    // travel restore's result is not checked.
                    database.transaction { dao ->
                        // A record brings its deleted travel back with it
                        val travelId = item.travelId
                        if (travelId != null) {
                            // Runs before the record is restored, inside the same transaction.
                            dao.restoreEntity(LedgerDao.EntityType.TRAVEL, travelId)
                        }
                        dao.restoreEntity(item.type, item.id)
                    }
                }
            } catch (e: Exception) {
                // Any failure is logged and reported to the user as a failed restore instead of
                // crashing.
                logError(e)
                false
            }

            Toast.makeText(
                this@RecentlyDeletedActivity,
                if (restored) getString(R.string.ledger_restored, item.title)
                else getString(R.string.ledger_restore_failed),
                Toast.LENGTH_SHORT
            ).show()

            // Reloads after both success and failure, so the list matches the database either way.
            refresh()
        }
    }

    // ---------------------------------------------------------------------------------
    // UI
    // ---------------------------------------------------------------------------------

    @Composable
    private fun Screen() {
        val colors = LocalAppColors.current

        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(colors.background)
                .systemBarsPadding()
        ) {
            BackTopBar(
                stringResource(R.string.ledger_back_settings),
                this@RecentlyDeletedActivity::finish,
                stringResource(R.string.ledger_recently_deleted),
            )
            // weight(1f) gives this column the height left below the top bar, and only this part
            // scrolls.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Text(
                    text = stringResource(R.string.ledger_recently_deleted_intro),
                    color = colors.textSecondary,
                    fontSize = 17.sp,
                )

                // Requires isLoaded, so the empty message is shown only after a load returns no
                // sections, not while loading.
                if (viewModel.isLoaded && viewModel.sections.isEmpty()) {
                    Text(
                        text = stringResource(R.string.ledger_recently_deleted_empty),
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 32.dp),
                        color = colors.textMuted,
                        fontSize = 15.sp,
                        textAlign = TextAlign.Center,
                    )
                }

                // Each pair holds a section title resource and its non-empty items, in the order
                // set by loadSections.
                for ((titleRes, items) in viewModel.sections) {
                    SectionHeader(
                        stringResource(titleRes),
                        Modifier.padding(top = 8.dp),
                    )
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(16.dp))
                            .background(colors.card)
                            .border(1.dp, colors.divider, RoundedCornerShape(16.dp))
                    ) {
                        // Dividers go only between rows, never above the first one.
                        items.forEachIndexed { index, item ->
                            if (index > 0) {
                                HorizontalDivider(color = colors.divider)
                            }
                            Row(item)
                        }
                    }
                }

                // Retention footer, only when there are items
                if (viewModel.sections.isNotEmpty()) {
                    Text(
                        text = stringResource(R.string.ledger_recently_deleted_footer),
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
                        color = colors.textSecondary,
                        fontSize = 13.sp,
                    )
                }
            }
        }
    }

    @Composable
    private fun Row(item: DeletedItem) {
        val colors = LocalAppColors.current
        // Picks the plural form from daysLeft and also inserts it as the number.
        val daysLeft = pluralStringResource(R.plurals.ledger_days_left, item.daysLeft, item.daysLeft)
        // The subtitle is the item's subtitle and the days left, joined by a middle dot. When the
        // subtitle is null, only the days left are shown.
        LedgerListItem(
            item.title,
            listOfNotNull(item.subtitle, daysLeft).joinToString(" \u00b7 "),
            {
                val flag = item.flag
                // A travel's flag takes priority over the category icon. It is drawn at 32dp
                // inside a 40dp box.
                if (flag != null) {
                    Box(Modifier.size(40.dp), contentAlignment = Alignment.Center) {
                        Image(
                            painter = painterResource(flagDrawable(this@RecentlyDeletedActivity, flag)),
                            contentDescription = null,
                            modifier = Modifier.size(32.dp),
                        )
                    }
                } else {
                    val icon = item.icon
                    // Items with neither a flag nor an icon get an empty leading slot.
                    if (icon != null) {
                        CategoryIcon(icon, filled = true)
                    }
                }
            },
            trailing = {
                TextButton(onClick = { restore(item) }) {
                    // Tapping restores only this item (plus a record's deleted travel). The list
                    // then reloads through refresh.
                    Text(
                        text = stringResource(R.string.ledger_restore),
                        color = colors.accent,
                        fontSize = 17.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            },
        )
    }
}
