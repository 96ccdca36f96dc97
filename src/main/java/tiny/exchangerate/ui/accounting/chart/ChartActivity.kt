/*
 * Shows a report for one travel record, whose id arrives as the "travel_id" intent extra: a pie
 * chart of per-account totals and a list of summary items. onCreate loads the travel on the io
 * thread into the travel field. Only once that load returns on the main thread does
 * onTravelSelected start the two repository queries, each rendered on the main thread. Both
 * renderers read travel for its id and root currency, and read the decimal pattern preference on
 * each use.
 */
package tiny.exchangerate.ui.accounting.chart

import android.graphics.Color
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.ReportAdapter
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.PercentFormatter
import javax.inject.Inject
import app.calculator.AmountFormatter
import app.calculator.CurrencyNames
import app.core.injectChartActivity
import app.core.ResourceIds
import tiny.exchangerate.data.ExpenseRepository
import tiny.exchangerate.data.database
import tiny.exchangerate.data.getAccountTotals
import tiny.exchangerate.data.getReportItems
import app.model.Conversion
import app.model.Summary
import app.model.Travel
import tiny.exchangerate.R
import tiny.exchangerate.RateApplication
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import ui.PreferenceStore

class ChartActivity : AppCompatActivity() {
    @Inject
    lateinit var defaultStorage: PreferenceStore
    @Inject
    lateinit var accountingManager: ExpenseRepository
    /**
     * Assigned only by selectTravel, so it must not be read before the first query returns.
     */
    private lateinit var travel: Travel

    init {
        RateApplication.appComponent().injectChartActivity(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chart)
        setupToolbar()
        // A missing extra gives id 0, which is passed to getById unchanged.
        Observable.just(intent.getIntExtra("travel_id", 0))
            .map { selectTravel(it) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { onTravelSelected(it) }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }

    /**
     * Runs on the io thread and stores its result as a side effect, so the chain emits Unit.
     */
    private fun selectTravel(id: Int) {
        travel = accountingManager.database().travelDao().getById(id)
    }

    private fun decimalPlacesFormat(): String? {
        // Falls back to "#.##" when no pattern is stored; the nullable result goes straight to
        // AmountFormatter.
        return defaultStorage.getString("decimal_places_format", "#.##")
    }

    private fun onTravelSelected(unit: Unit) {
        // Both loads need travel, which is why they start only here.
        loadPieChart()
        loadReportList()
    }

    private fun loadPieChart() {
        accountingManager.getAccountTotals(travel.id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { list -> renderPieChart(list) }
    }

    private fun renderPieChart(list: List<Conversion>) {
        val currencyName = travel.rootCurrencyIdentity
        // The root currency identity is resolved to a string and then to the sign symbol printed
        // before each amount.
        val currencySymbol = CurrencyNames.getSignSymbol(this, CurrencyNames.getStringByName(this, currencyName))

        // Summed rates form the chart total; rates 30 and 10 give 40.
        var total = 0.0f
        for (c in list) total += c.rate

        val entries = ArrayList<PieEntry>()
        for (c in list) {
            // Each slice value is the share of that total, so 30 of 40 becomes 75 and 10 becomes
            // 25; the label joins the currency field, the symbol and the rate formatted with the
            // stored pattern.
            val percentage = ((c.rate / total) * 100).toFloat()
            entries.add(PieEntry(percentage, c.currency + " " + currencySymbol + AmountFormatter.formatWithPattern(decimalPlacesFormat(), c.rate)))
        }

        val set = PieDataSet(entries, "")

        // Nine fixed colors, which the chart library reuses in turn when there are more slices.
        val colors = ArrayList<Int>()
        colors.add(Color.parseColor("#4D4D4D"))
        colors.add(Color.parseColor("#5DA5DA"))
        colors.add(Color.parseColor("#FAA43A"))
        colors.add(Color.parseColor("#60BD68"))
        colors.add(Color.parseColor("#F17CB0"))
        colors.add(Color.parseColor("#B2912F"))
        colors.add(Color.parseColor("#B276B2"))
        colors.add(Color.parseColor("#DECF3F"))
        colors.add(Color.parseColor("#F15854"))
        set.setColors(colors)

        // These value-line settings, with OUTSIDE_SLICE, draw the entry labels outside the slices
        // on connector lines.
        set.setValueLinePart1OffsetPercentage(95f)
        set.setValueLinePart1Length(1.2f)
        set.setValueLinePart2Length(1f)
        set.setValueTextColor(Color.BLACK)
        set.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE)

        val data = PieData(set)
        // With setUsePercentValues(true), each value is shown as its share of the sum. The entries
        // already sum to 100, so the displayed percentages are unchanged.
        data.setValueFormatter(PercentFormatter())
        data.setValueTextSize(14f)
        data.setValueTextColor(Color.WHITE)

        val pieChart = findViewById<PieChart>(ResourceIds.pieChart)
        // A zero hole radius and a zero transparent circle draw a full pie instead of a donut.
        pieChart.holeRadius = 0f
        pieChart.setTransparentCircleRadius(0f)
        pieChart.legend.setEnabled(false)
        pieChart.extraTopOffset = 8f
        pieChart.setUsePercentValues(true)

        val desc = pieChart.description
        // The description shows the summed total in the root currency, formatted with the same
        // pattern as the labels.
        desc.setText(getString(R.string.total) + ": " + currencySymbol + AmountFormatter.formatWithPattern(decimalPlacesFormat(), total))
        desc.setTextSize(16f)
        desc.setYOffset(8f)

        pieChart.setEntryLabelColor(Color.BLACK)
        pieChart.data = data
        // Redraws the chart with the newly assigned data.
        pieChart.invalidate()
    }

    private fun loadReportList() {
        accountingManager.getReportItems(travel.id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { list -> renderReportList(list) }
    }

    private fun renderReportList(list: List<Summary>) {
        val reportList = findViewById<RecyclerView>(ResourceIds.reportRecycler)
        reportList.layoutManager = LinearLayoutManager(this)

        val currencyName = travel.rootCurrencyIdentity
        val currencySymbol = CurrencyNames.getSignSymbol(this, CurrencyNames.getStringByName(this, currencyName))

        // The adapter receives the summaries together with the same symbol and pattern used by the
        // chart.
        reportList.adapter = ReportAdapter(list, currencySymbol, decimalPlacesFormat())
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(ResourceIds.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.travel_report)
    }

    companion object
}
