/*
 * The contract the presenter drives: it shows either the empty state or the travel picker, then
 * totals and day groups, restores scrolling, and handles CSV sharing and navigation to the editor
 * or records.
 */
package accounting.detail

import base.BaseView
import app.dayrecords.DayRecordAdapter
import java.io.File

interface DetailView : BaseView {
    fun showNoTravel()
    fun showTravelPicker(
        selectedIndex: Int,
        list: List<String>
    )
    fun showDayGroups(
        dayRecordsList: List<DayRecordAdapter.DayRecord>,
        travelCurrencyIdentity: String,
        rootCurrencyIdentity: String
    )

    fun scrollToDay(position: Int)

    /**
     * budget may be null; totalSpent is the sum of rootAmount over all records of the travel.
     */
    fun showTotals(
        totalSpent: Float,
        budget: String?,
        travelIdentity: String,
        rootIdentity: String
    )

    fun shareCsv(file: File)
    fun resetView()
    fun openTravelEditor(travelId: Int)

    fun showRecordsFor(travelId: Int)
    fun showNoRecords()
}
