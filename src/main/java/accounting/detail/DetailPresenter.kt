/*
 * Drives an accounting detail screen for the current travel, whose id is kept in the preference
 * "pref_accounting_current_travel". Repository and DAO queries run in Rx map steps on a background
 * scheduler, and the results are shown through DetailView on the main thread. The background steps
 * fill travelList, selectedTravel, recordList, groupDayList and dayGroups, which the main-thread
 * callbacks and the public methods then read. loadTravels (called from attach) must fill
 * travelList before switchTravel or reloadDayGroups run. A reload that finds travels must run
 * before refreshRecords reads recordList.
 */
package accounting.detail

import tiny.exchangerate.data.ExpenseRepository
import tiny.exchangerate.data.database
import app.core.Analytics
import android.content.Context
import base.BasePresenter
import currency.CurrencyNames
import app.dayrecords.DayRecordAdapter
import java.io.File
import java.io.FileWriter
import de.siegmar.fastcsv.writer.CsvWriter
import logging.ErrorLogger
import app.model.Record
import app.model.Travel
import app.model.TravelRecordHistory
import ui.PreferenceStore
import tiny.exchangerate.R
import tiny.exchangerate.ui.accounting.detail.recordAdapter.RecordItem
import rx.schedulers.Schedulers
import rx.android.schedulers.AndroidSchedulers

class DetailPresenter(
    private val accountingManager: ExpenseRepository,
    private val defaultStorage: PreferenceStore
) : BasePresenter<DetailView>() {

    /**
     * Position in dayGroups of the day last passed to selectDayGroup. It stays set across reloads
     * and drives scrollToDay.
     */
    private var selectedDayIndex: Int? = null
    /**
     * Set only by loadDayGroups. While it is null, editTravel and exportToCsv do nothing.
     */
    private var selectedTravel: Travel? = null
    /**
     * Assigned only when the repository reports travels exist. Reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var travelList: List<Travel>
    private lateinit var recordList: List<Record>
    private lateinit var groupDayList: List<String>

    /**
     * loadDayGroups replaces this list instead of mutating it, so reloadDayGroups can read the old
     * expansion state before starting a reload.
     */
    private var dayGroups: MutableList<DayRecordAdapter.DayRecord> = mutableListOf()

    /**
     * Starts the travel load as soon as a view is attached, and sets the intro preference flag to
     * true.
     */
    override fun attach(view: DetailView) {
        super.attach(view)
        loadTravels()
        defaultStorage.putBoolean("show_accounting_detail_intro", true)
    }

    fun loadTravels() {
        // subscribeOn puts the map step, and so the DAO query inside it, on the io scheduler; the
        // subscriber runs on the main thread.
        accountingManager.hasTravels()
            .map { hasTravels -> loadTravelList(hasTravels) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ hasTravels -> showTravelSwitcher(hasTravels) }, { e -> logTravelError(e) })
    }

    private fun loadTravelList(hasTravels: Boolean): Boolean {
        if (hasTravels) {
            travelList = accountingManager.database.travelDao().getAllTravels().toList()
        }
        // The flag is passed through unchanged so the main-thread subscriber can choose between
        // the picker and the empty state.
        return hasTravels
    }

    private fun showTravelSwitcher(hasTravels: Boolean) {
        if (!hasTravels) {
            view?.showNoTravel()
            return
        }
        // Skipped if the view detached while the query ran.
        view?.let { v ->
            val currentTravelId = defaultStorage.getInt("pref_accounting_current_travel")
            // Returns -1 when no travel has the stored id. The names list below has the same
            // order, so the picker index maps straight back to travelList.
            val selectedIndex = travelList.indexOfFirst { it.id == currentTravelId }
            val names = travelList.map { it.name }
            v.showTravelPicker(selectedIndex, names)
            v.resetView()
        }
    }

    /**
     * Capture the expanded titles first, because loadDayGroups replaces dayGroups with a new
     * list.
     */
    fun reloadDayGroups() {
        // Days that are expanded now stay expanded after the reload
        val previouslyExpanded = dayGroups
            .filter { !it.isCollapse }
            .map { it.title }

        // The same io/main split as loadTravels: grouping runs in the background and display runs
        // on the main thread.
        accountingManager.hasTravels()
            .map { hasTravels ->
                loadDayGroups(this, previouslyExpanded, hasTravels)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ hasTravels -> showTravelDetails(this, hasTravels) }, { e -> logError(e) })
    }

    fun editTravel() {
        selectedTravel?.let {
            view?.openTravelEditor(it.id)
        }
    }

    fun refreshRecords() {
        // Requires recordList to have been assigned by an earlier reload that found travels.
        if (recordList.isEmpty()) {
            view?.showNoRecords()
        } else {
            selectedTravel?.let { travel ->
                view?.showRecordsFor(travel.id)
            }
        }
    }

    fun selectDayGroup(dayRecords: DayRecordAdapter.DayRecord) {
        // Uses equality against the current list, giving -1 if the record is not in it.
        selectedDayIndex = dayGroups.indexOf(dayRecords)
    }

    fun switchTravel(position: Int) {
        // position follows the picker order, which matches travelList. The id must be stored
        // before reloadDayGroups, because loadDayGroups reads it from preferences.
        val selected = travelList[position]
        defaultStorage.putInt("pref_accounting_current_travel", selected.id)
        reloadDayGroups()
        Analytics.getInstance().logEventWithContent("switch_travel", selected.name)
    }

    fun exportToCsv(context: Context, downloadFile: File) {
        val travel = selectedTravel ?: return

        // The query runs on the computation scheduler, and writeCsv runs on the main thread after
        // each emission.
        accountingManager.observeTravelSummaries(travel)
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { travelRecordHistoryList ->
                writeCsv(downloadFile, context, travel, this, travelRecordHistoryList)
            }
    }

    private fun logError(e: Throwable) {
        ErrorLogger.log(e)
    }

    private fun logTravelError(e: Throwable) {
        ErrorLogger.log(e)
    }

    private fun loadDayGroups(
        presenter: DetailPresenter,
        previouslyExpanded: List<String>,
        hasTravels: Boolean
    ): Boolean {
        // If either condition fails, selectedTravel, recordList and dayGroups keep their previous
        // values.
        if (hasTravels && presenter.defaultStorage.contains("pref_accounting_current_travel")) {
            val groups = mutableListOf<DayRecordAdapter.DayRecord>()
            val accountingDao = presenter.accountingManager.database
            val currentTravelId = defaultStorage.getInt("pref_accounting_current_travel")
            // If the stored id matches no loaded travel, !! throws and the error reaches logError,
            // so nothing is shown.
            presenter.selectedTravel = presenter.travelList.find { it.id == currentTravelId }!!
            presenter.recordList = accountingDao.recordDao().getRecords(currentTravelId)
            presenter.groupDayList = accountingDao.recordDao().getRecordDays(currentTravelId)
            // For each day, one query fetches its records. Then each record needs three lookups:
            // account, tag and, when descId is set, description.
            presenter.groupDayList.forEach { day ->
                val adapterItems = mutableListOf<RecordItem>()
                // Records of the day, highest id first
                accountingDao.recordDao().getRecordsOfDay(currentTravelId, day)
                    .sortedWith(Comparator
                    { r1, r2 -> compareValues(r2.id, r1.id) })
                    .let { filteredRecords ->
                        var localTotal = 0.0f
                        var rootTotal = 0.0f
                        filteredRecords.forEach { record ->
                            val accountName = accountingDao.accountDao().getAccount(record.accountId).name
                            val tag = accountingDao.tagDao().getTag(record.tagId)
                            val desc = record.descId?.let {
                                accountingDao.descriptionDao().getDescription(it)
                            }
                            adapterItems.add(
                                RecordItem(
                                    recordId = record.id,
                                    travelId = currentTravelId,
                                    account = accountName,
                                    tag = tag.name,
                                    desc = desc?.name,
                                    note = record.note,
                                    localAmount = record.travelAmount,
                                    rootAmount = record.rootAmount
                                )
                            )
                            localTotal += record.rootAmount
                            rootTotal += record.travelAmount
                        }

                        // A day starts collapsed unless its title was expanded before the reload,
                        // so expansion survives the rebuild.
                        val dayRecord = DayRecordAdapter.DayRecord(
                            !previouslyExpanded.contains(day),
                            localTotal,
                            rootTotal,
                            day,
                            adapterItems
                        )
                        groups.add(dayRecord)
                    }
            }
            // Assigned only after every day is built, so the main thread never sees a partly
            // filled list.
            presenter.dayGroups = groups
        }
        return hasTravels
    }

    private fun showTravelDetails(
        presenter: DetailPresenter,
        hasTravels: Boolean
    ) {
        if (!hasTravels) {
            view?.showNoTravel()
            return
        }
        // Skipped if the view detached during the background load.
        view?.let { view ->
            view.resetView()

            var totalExpense = 0.0f
            // The total sums rootAmount over every record of the travel, not just one day.
            presenter.recordList.forEach { totalExpense += it.rootAmount }
            presenter.selectedTravel!!.let { selectedTravel ->
                view.showTotals(totalExpense, selectedTravel.budget,
                    selectedTravel.travelCurrencyIdentity, selectedTravel.rootCurrencyIdentity)
                view.showDayGroups(
                    presenter.dayGroups.toList(),
                    selectedTravel.travelCurrencyIdentity,
                    selectedTravel.rootCurrencyIdentity
                )
                // The stored index points into the list as it was when the day was selected. If
                // days were added or removed since then, it may point elsewhere.
                selectedDayIndex?.let {
                    view.scrollToDay(it)
                }
            }
        }
    }

    private fun writeCsv(
        downloadFile: File,
        context: Context,
        travel: Travel,
        detailPresenter: DetailPresenter,
        travelRecordHistoryList: List<TravelRecordHistory>
    ) {
        // downloadFile is treated as a directory; the CSV file is created inside it.
        if (!downloadFile.exists()) {
            downloadFile.mkdir()
        }

        val csvWriterFactory = CsvWriter()
        val rootIdentity = CurrencyNames.getCurrency(context, travel.rootCurrencyIdentity)
        val simpleRootIdentity = CurrencyNames.getSimpleIdentity(context, rootIdentity)
        val travelIdentity = CurrencyNames.getCurrency(context, travel.travelCurrencyIdentity)
        val simpleTravelIdentity = CurrencyNames.getSimpleIdentity(context, travelIdentity)
        // The file is named after the travel. Any existing file is deleted first, so the
        // append-mode FileWriter starts from an empty file.
        val csvFile = File(downloadFile.absolutePath + "/" + travel.name + ".csv")
        if (csvFile.exists()) {
            csvFile.delete()
        }
        // use closes the CSV writer once all rows are appended, before the file is shared.
        csvWriterFactory.append(FileWriter(csvFile, true)).use { csvWriter ->
            csvWriter.appendLine(
                context.getString(R.string.date),
                context.getString(R.string.your_country) + "(" + simpleRootIdentity + ")",
                context.getString(R.string.travel_country) + "(" + simpleTravelIdentity + ")",
                context.getString(R.string.account),
                context.getString(R.string.tag),
                context.getString(R.string.description),
                context.getString(R.string.Note)
            )
            // One row per history entry, in the order emitted. A null tag, description or note
            // becomes an empty field.
            travelRecordHistoryList.forEach { travelRecord ->
                csvWriter.appendLine(
                    travelRecord.date,
                    travelRecord.rootAmount,
                    travelRecord.travelAmount,
                    travelRecord.account,
                    travelRecord.tag ?: "",
                    travelRecord.description ?: "",
                    travelRecord.note ?: ""
                )
            }
        }
        // Shared only after the writer has closed, so the file on disk is complete.
        detailPresenter.view?.shareCsv(csvFile)
    }
}
