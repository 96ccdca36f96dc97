/*
 * Shows one collapsible row per day in a RecyclerView, with the day's totals in two currencies in
 * the header and, when the row is expanded, one RecordItemView per record. onBindViewHolder fills
 * the header from a DayRecord, then clears or fills the record container according to that
 * DayRecord's isCollapse flag. A header click flips the flag and redraws the container in place.
 * Because the collapse state lives on the DayRecord objects and not on the holders, it survives
 * view recycling. Taps on single records are passed to itemClickListener together with their day.
 */
package app.dayrecords

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.ResourceIds
import formatting.AmountFormatter
import tiny.exchangerate.R
import tiny.exchangerate.ui.accounting.detail.recordAdapter.RecordItem
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class DayRecordAdapter(
        private var dayRecordsList: List<DayRecord>,
        private val todayStr: String,
        private val travelCurrencySign: String,
        private val rootCurrencySign: String,
        private val decimalPointFormat: String
) : RecyclerView.Adapter<DayRecordAdapter.DayViewHolder>() {
    /**
     * Non-today dates show the abbreviated weekday and zero-padded month/day in the device locale,
     * with no year.
     */
    private val dateFormat = SimpleDateFormat("EEE, MM/dd", Locale.getDefault())
    /**
     * Read once when the adapter is built, so isToday compares against the day of construction
     * even if the list is still shown after midnight.
     */
    private val calendar = Calendar.getInstance()

    /**
     * Receives the day and the tapped record; while null, taps on records do nothing.
     */
    var itemClickListener: ((dayRecord: DayRecord, recordItem: RecordItem) -> Unit)? = null

    /**
     * Given another JVM name because the setter generated for itemClickListener has the same
     * erased signature.
     */
    @JvmName("listenToItemClicks")
    fun setItemClickListener(listener: (dayRecord: DayRecord, recordItem: RecordItem) -> Unit) {
        itemClickListener = listener
    }

    /**
     * isCollapse is the one place that decides whether a day shows its records; rootAmount and
     * travelAmount feed the header totals.
     */
    class DayRecord(
            var isCollapse: Boolean,
            val rootAmount: Float,
            val travelAmount: Float,
            val title: String,
            val recordItems: List<RecordItem>
    )

    inner class DayViewHolder(val v: View) : RecyclerView.ViewHolder(v) {
        /**
         * Removing every record view leaves a collapsed row empty before the arrow, divider and
         * date colour are reset.
         */
        fun collapseContent() {
            v.findViewById<ViewGroup>(R.id.itemContainer).removeAllViews()
            collapseRow(v)
        }

        fun expandContent(dayRecord: DayRecord) {
            expandRow(v)
            val container = v.findViewById<ViewGroup>(R.id.itemContainer)
            // A recycled holder may still hold another day's record views; without this clear,
            // records would pile up on every rebind or click.
            container.removeAllViews()

            for (record in dayRecord.recordItems) {

                container.addView(RecordItemView(v.context).apply {
                    record.note?.let { setNote(it) }
                    // Without a description only the tag shows; tag "Food" with description
                    // "Lunch" gives "Food - Lunch".
                    setTagDescText(when {
                        record.description == null -> record.tag
                        else -> String.format("%s - %s", record.tag, record.description)
                    })
                    setAccountText(record.account)
                    setRootAmount(String.format("%s%s", rootCurrencySign,
                            AmountFormatter.format(decimalPointFormat, record.rootAmount)))
                    setTravelAmount(String.format("%s%s", travelCurrencySign,
                            AmountFormatter.format(decimalPointFormat, record.travelAmount)))

                    // itemClickListener is read at tap time, so a listener set after binding still
                    // gets called.
                    setOnItemClick { itemClickListener?.invoke(dayRecord, record) }
                })
            }
        }
    }

    /**
     * Expects [year, month, day] with a 1-based month, which is shifted to Calendar's 0-based
     * month; a date matching today returns todayStr.
     */
    private fun formatDate(dateArr: List<Int>): String {
        // A fresh local Calendar, so the field used by isToday is left untouched.
        val calendar = Calendar.getInstance().apply {
            set(Calendar.YEAR, dateArr[0])
            set(Calendar.MONTH, dateArr[1] - 1)
            set(Calendar.DAY_OF_MONTH, dateArr[2])
        }

        return if (isToday(dateArr)) todayStr
        else dateFormat.format(calendar.timeInMillis)
    }

    private fun collapseRow(v: View) {
        // Rotation 0 resets the arrow; expandRow turns it by 180 degrees.
        v.findViewById<View>(R.id.arrow).animate().rotation(0f)
        v.findViewById<View>(R.id.divider).visibility = View.GONE
        v.findViewById<TextView>(R.id.dateText).setTextColor(v.context.resources.getColor(R.color.black_87))
    }

    private fun expandRow(v: View) {
        v.findViewById<View>(R.id.arrow).animate().rotation(180f)
        v.findViewById<View>(R.id.divider).visibility = View.VISIBLE
        v.findViewById<TextView>(R.id.dateText).setTextColor(v.context.resources.getColor(R.color.accent_color))
    }

    override fun onBindViewHolder(holder: DayViewHolder, position: Int) {
        val dayRecord = dayRecordsList[position]
        with(holder.itemView) {
            // title must be year/month/day integers split on "/", so "2023/7/4" becomes [2023, 7,
            // 4]; a non-numeric part makes toInt throw.
            findViewById<TextView>(ResourceIds.dateText).text = formatDate(dayRecord.title.split("/").map(String::toInt))

            findViewById<TextView>(ResourceIds.rootTotal).text = String.format("%s%s", rootCurrencySign,
                    AmountFormatter.format(decimalPointFormat, dayRecord.rootAmount))
            findViewById<TextView>(ResourceIds.travelTotal).text = String.format("%s%s", travelCurrencySign,
                    AmountFormatter.format(decimalPointFormat, dayRecord.travelAmount))

            // The stored state is applied on every bind because the holder may still show a
            // previous day's layout.
            if (dayRecord.isCollapse) holder.collapseContent()
            else holder.expandContent(dayRecord)

            // The listener is replaced on each bind, so it always acts on the day that is bound
            // right now.
            findViewById<LinearLayout>(ResourceIds.header).setOnClickListener {
                if (dayRecord.isCollapse) {
                    holder.expandContent(dayRecord)
                } else {
                    holder.collapseContent()
                }

                // The flag flips only after the views change, so the branch above reads the old
                // state.
                dayRecord.isCollapse = !dayRecord.isCollapse
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DayViewHolder {
        // attachToRoot is false because RecyclerView adds the view to the parent itself.
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_day_records, parent, false)
        return DayViewHolder(v)
    }

    /**
     * Compares against the field captured at construction; the month is made 1-based to match the
     * title format.
     */
    private fun isToday(dateArr: List<Int>): Boolean {
        return (dateArr[0] == calendar.get(Calendar.YEAR)
                && dateArr[1] == calendar.get(Calendar.MONTH) + 1
                && dateArr[2] == calendar.get(Calendar.DAY_OF_MONTH))
    }

    override fun getItemCount(): Int = dayRecordsList.size
}
