/*
 * Shows how one currency's rate against another changed over a chosen number of days, as a summary
 * block and a line chart. onCreate reads the two currency identities from the intent, sets up the
 * toolbar, chart and buttons, then calls loadHistory. loadHistory fetches a base and a compared
 * rate list on an io scheduler and handles the result on the main thread, where it stores both
 * lists, turns them into per-date ratios and hands these to bindSummary and bindChart. The swap
 * button reverses the stored lists and identities and rebinds from them without a new fetch.
 * historySubscription holds at most one request, since each load ends the one before it and
 * onDestroy ends the last.
 */
package tiny.exchangerate.ui

import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.Chart
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.DataSet
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet

import javax.inject.Inject

import tiny.exchangerate.R
import tiny.exchangerate.RateApplication

import androidx.core.content.res.ResourcesCompat

import base.BaseActivity
import logging.ErrorLogger
import app.settings.DateRate
import rate.repository.RateRepository
import util.CurrencyNames
import util.DimensionUtils
import widget.RateMarkerView

class RateHistoryActivity : BaseActivity() {

    /**
     * Filled by the injection in the init block, so it is set before onCreate first calls
     * loadHistory.
     */
    @Inject
    lateinit var exchangeRateManager: RateRepository

    /**
     * Passed to CurrencyNames to get the names sent with each request; the swap button exchanges
     * it with comparedIdentity, so after a swap it holds the other currency.
     */
    private lateinit var baseIdentity: String
    private lateinit var comparedIdentity: String

    // 基準通貨と比較通貨、それらのレート歴史を保持。反転に使用される
    private lateinit var baseRateList: List<DateRate>
    /**
     * Both lists are first assigned in the success block of loadHistory, and reading either before
     * that throws UninitializedPropertyAccessException.
     */
    private lateinit var comparedRateList: List<DateRate>

    /** The history request in flight; a new request or leaving the screen ends it. */
    private var historySubscription: rx.Subscription? = null

    /**
     * Converted once on first use, in setupChart, and used there for the left, right and bottom
     * viewport offsets.
     */
    private val dp8 by lazy { DimensionUtils.dpToPx(8f, this) }

    /**
     * Starts at 7 to match the week button; each range button sets it before calling loadHistory,
     * which reads it when the request is built.
     */
    private var selectedDays = 7

    /**
     * Runs during construction, before onCreate, so every later method can use
     * exchangeRateManager.
     */
    init {
        RateApplication.appComponent.inject(this)
    }

    public override fun getLayoutResId(): Int = R.layout.activity_rate_history

    override fun onCreate(savedInstance: Bundle?) {
        super.onCreate(savedInstance)

        // The !! ends creation with an exception if either extra is missing, so callers must put
        // both keys from the companion object.
        baseIdentity = intent.getStringExtra(BASE_IDENTITY)!!
        comparedIdentity = intent.getStringExtra(COMPARED_IDENTITY)!!

        // UIの初期設定
        setupToolbar()
        // The chart is configured here, before loadHistory, so the marker and axes are in place
        // when the first data arrives.
        setupChart()
        setupRangeButtons()
        setupSwapButton()

        // データ読み込み開始
        loadHistory()
    }

    /**
     * Each call hides the chart and shows the progress bar until the next success. On error it
     * logs, hides the progress bar and says that loading failed.
     */
    @Suppress("UNCHECKED_CAST")
    private fun loadHistory() {
        val progress = findViewById<ProgressBar>(R.id.progressBar)
        progress.visibility = View.VISIBLE
        val chart = findViewById<LineChart>(R.id.lineChart)
        chart.visibility = View.GONE

        // Copied at call time, so a range change after this point does not alter the request
        // already built.
        val days = selectedDays
        val baseName = CurrencyNames.getCode(this, baseIdentity)
        val comparedName = CurrencyNames.getCode(this, comparedIdentity)

        // Ending the earlier request first stops a slower response for an old range from
        // overwriting the newer one.
        historySubscription?.unsubscribe()
        // pair.first and pair.second are cast unchecked to the base and compared lists, hence the
        // suppression; work runs on io and results arrive on the main thread, where views may be
        // changed.
        historySubscription = exchangeRateManager.loadComparison(baseName, comparedName, days)
            .subscribeOn(rx.schedulers.Schedulers.io())
            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(
                { pair ->
                    // Success block
                    // ProgressBarを非表示に、グラフを表示
                    val progress = findViewById<ProgressBar>(R.id.progressBar)
                    progress.visibility = View.GONE
                    val chart = findViewById<LineChart>(R.id.lineChart)
                    chart.visibility = View.VISIBLE
                    // The swap button and header are made visible only once data exists for the
                    // swap listener to use.
                    val swapButton = findViewById<AppCompatImageButton>(R.id.swapButton)
                    swapButton.visibility = View.VISIBLE
                    val headerText = findViewById<TextView>(R.id.headerText)
                    headerText.visibility = View.VISIBLE

                    // データを保持
                    baseRateList = pair.first as List<DateRate>
                    comparedRateList = pair.second as List<DateRate>

                    // Ratios are rebuilt from the stored lists, the same path the swap button uses
                    // after reversing them.
                    val rateHistoryList = computeRateRatios(baseRateList, comparedRateList)

                    // 読んだデータをサマリーエリアとチャートに設定
                    bindSummary(rateHistoryList)
                    bindChart(rateHistoryList)
                },
                { e ->
                    // Error block
                    ErrorLogger.log(e)
                    // The chart stays hidden from the start of this call, and the stored lists
                    // keep whatever an earlier success left in them.
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    android.widget.Toast.makeText(this, R.string.loading_fail, android.widget.Toast.LENGTH_SHORT).show()
                }
            )
    }

    private fun setupChart() {
        val chart = findViewById<LineChart>(R.id.lineChart)
        // グラフのタップ設定
        val chartMarker = RateMarkerView(chart.context, R.layout.chart_marker)
        // The marker is bound to the same chart it is drawn on, so it can place itself over the
        // tapped entry.
        chartMarker.setChartView(findViewById<LineChart>(R.id.lineChart))
        chart.marker = chartMarker
        // グラフ基本設定
        val xAxisLabel = chart.getPaint(Chart.PAINT_INFO)
        xAxisLabel.typeface = ResourcesCompat.getFont(chart.context, R.font.rubik_regular)

        val xAxis = chart.getXAxis()
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)
        // The date labels are set by bindChart's formatter but drawn transparent; a color of 0
        // makes the axis line and grid fully transparent.
        xAxis.setTextColor(Color.TRANSPARENT)
        xAxis.setAxisLineColor(0)
        xAxis.setGridColor(0)
        // A granularity of 1 keeps labels on whole x values, which match the integer indexes
        // bindChart uses for entries.
        xAxis.setGranularity(1f)

        val axisLeft = chart.getAxisLeft()
        axisLeft.setTextColor(Color.WHITE)
        axisLeft.setGridColor(0)
        val axisRight = chart.getAxisRight()
        axisRight.setEnabled(false)

        val description = chart.getDescription()
        description.setEnabled(false)
        val legend = chart.getLegend()
        legend.setEnabled(false)

        chart.setScaleEnabled(false)

        val dp16 = DimensionUtils.dpToPx(16f, this)
        // The offsets are left, top, right, bottom: 8, 16, 8 and 8 dp.
        chart.setViewPortOffsets(dp8, dp16, dp8, dp8)
        chart.setBackgroundResource(R.color.primary_color)
    }

    private fun setupRangeButtons() {
        // Each button highlights itself, sets the range in days and reloads; selectedDays must be
        // set before loadHistory because that call reads it.
        findViewById<TextView>(R.id.rangeWeek).setOnClickListener { v ->
            selectRangeButton(v as TextView)
            selectedDays = 7
            loadHistory()
        }
        findViewById<TextView>(R.id.rangeTwoWeeks).setOnClickListener { v ->
            selectRangeButton(v as TextView)
            selectedDays = 14
            loadHistory()
        }
        findViewById<TextView>(R.id.rangeMonth).setOnClickListener { v ->
            selectRangeButton(v as TextView)
            selectedDays = 30
            loadHistory()
        }
        findViewById<TextView>(R.id.rangeTwoMonths).setOnClickListener { v ->
            selectRangeButton(v as TextView)
            selectedDays = 60
            loadHistory()
        }
        findViewById<TextView>(R.id.rangeThreeMonths).setOnClickListener { v ->
            selectRangeButton(v as TextView)
            selectedDays = 90
            loadHistory()
        }
        findViewById<TextView>(R.id.rangeSixMonths).setOnClickListener { v ->
            selectRangeButton(v as TextView)
            selectedDays = 180
            loadHistory()
        }
    }

    private fun selectRangeButton(tv: TextView) {
        val buttonContainer = findViewById<LinearLayout>(R.id.rangeButtonContainer)

        // 全ボタンの色を一度薄くしてから、選択されたものを濃くする
        for (i in 0 until buttonContainer.childCount) {
            val btn = buttonContainer.getChildAt(i)
            if (btn is TextView) {
                btn.setTextColor(resources.getColor(R.color.white_50))
            }
        }
        tv.setTextColor(resources.getColor(R.color.white_100))
    }

    /**
     * Pairs the lists by position, not by date: each result keeps the base entry's date and holds
     * compared rate divided by base rate. For example base 2.0 and compared 3.0 give 1.5, the
     * units of the compared currency that one base unit buys. Lists of unequal size give an empty
     * list.
     */
    private fun computeRateRatios(
        baseRateList: List<DateRate>,
        comparedRateList: List<DateRate>
    ): List<DateRate> =
        if (baseRateList.size == comparedRateList.size) {
            baseRateList.mapIndexed { index, base ->
                DateRate(
                    base.date,
                    comparedRateList[index].rate / base.rate
                )
            }
        } else {
            emptyList()
        }

    private fun bindSummary(rateHistoryList: List<DateRate>) {
        // Needs at least two entries: an empty list makes last() throw NoSuchElementException, and
        // a single entry makes the lookup below use index -1 and throw.
        val latestHistory = rateHistoryList.last()
        val previousHistory = rateHistoryList[rateHistoryList.size - 2]

        // 通貨ロゴをセットする
        val baseLogo = findViewById<ImageView>(R.id.baseLogo)
        baseLogo.setImageResource(CurrencyNames.getFlagResId(this, baseIdentity))

        val comparedLogo = findViewById<ImageView>(R.id.comparedLogo)
        comparedLogo.setImageResource(CurrencyNames.getFlagResId(this, comparedIdentity))

        // 通貨名の設定
        val baseName = CurrencyNames.getCode(this, baseIdentity)
        val comparedName = CurrencyNames.getCode(this, comparedIdentity)
        // The "1" prefix matches the ratio meaning, one unit of the base currency against the
        // compared amount shown beside it.
        findViewById<TextView>(R.id.baseName).text = String.format("1 %s", baseName)
        findViewById<TextView>(R.id.comparedName).text = comparedName

        // 最新のレートを表示
        findViewById<TextView>(R.id.latestRate).text = String.format(
            "%s %s",
            CurrencyNames.getSymbol(this, comparedName),
            DimensionUtils.formatDecimal(latestHistory.rate.toFloat(), "#.####")
        )
        // The change is taken relative to the previous rate. For example, latest 1.5 and previous
        // 1.2 give (1.5 - 1.2) / 1.2 = 0.25, shown as 25 %.
        val upDownRate =
            (latestHistory.rate - previousHistory.rate) / previousHistory.rate // 最新のレートと前回保存レートの差分
        // A change of exactly zero counts as up and takes the up color.
        val upDownRateFloat = upDownRate.toFloat() * 100
        findViewById<TextView>(R.id.rateChange).text =
            String.format("%s %%", DimensionUtils.formatDecimal(upDownRateFloat, "#.####"))
        findViewById<TextView>(R.id.rateChange)
            .setTextColor(
                resources.getColor(
                    if (upDownRateFloat >= 0) R.color.chart_up_color else R.color.chart_down_color
                )
            )

        findViewById<TextView>(R.id.minRate).visibility = View.VISIBLE
        findViewById<TextView>(R.id.maxRate).visibility = View.VISIBLE

        // Reaching this point means last() succeeded, so the list is not empty and neither !! can
        // fail.
        findViewById<TextView>(R.id.minRate).text = String.format(
            "%s: %s", getString(R.string.min),
            DimensionUtils.formatDecimal(rateHistoryList.minByOrNull { it.rate }!!.rate.toFloat(), "#.####")
        )
        findViewById<TextView>(R.id.maxRate).text = String.format(
            "%s: %s", getString(R.string.max),
            DimensionUtils.formatDecimal(rateHistoryList.maxByOrNull { it.rate }!!.rate.toFloat(), "#.####")
        )
    }

    private fun bindChart(rateHistoryList: List<DateRate>) {
        val chart = findViewById<LineChart>(R.id.lineChart)

        // 通常データの作成
        val rates = rateHistoryList.map { it.rate.toFloat() }
        // Each date string is read by position: characters 0–3 as year, 4–5 as month and 6–7 as
        // day, rejoined with slashes; a string shorter than eight characters throws
        // StringIndexOutOfBoundsException.
        val dates = rateHistoryList.map {
            val year = it.date.substring(0, 4)
            val month = it.date.substring(4, 6)
            val date = it.date.substring(6, 8)
            "$year/$month/$date"
        }

        val rateEntries = ArrayList<Entry>()
        for (i in rates.indices) {
            // The x value is the list index, which lets the axis formatter map it back to the
            // matching date.
            val index = i.toFloat()
            rateEntries.add(Entry(index, rates[i], dates[i]))
        }

        chart.getXAxis().setValueFormatter { value, axis ->
            val idx = value.toInt()
            // An index of -1 or past the end gives an empty label rather than reading outside the
            // dates list.
            if (idx == -1 || idx >= dates.size) "" else dates[idx]
        }

        // データセットの作成
        // 通常データ線
        val rateDataSet = LineDataSet(rateEntries, "")
        // Applies the shared line color, value text settings and font, and turns value labels off.
        styleDataSet(rateDataSet)

        rateDataSet.setLineWidth(DimensionUtils.dpToPx(1f, this))
        // Circles are disabled and their colors made transparent, so only the line and its
        // gradient fill are drawn.
        rateDataSet.setCircleColor(Color.TRANSPARENT)
        rateDataSet.setCircleHoleColor(Color.TRANSPARENT)
        rateDataSet.setDrawFilled(true)
        val drawable = ContextCompat.getDrawable(this, R.drawable.chart_gradient_background)
        rateDataSet.setFillDrawable(drawable)
        rateDataSet.setDrawCircles(false)

        val lineData = LineData(rateDataSet)
        // Each call replaces the chart's data, so a reload or swap never mixes points from two
        // ranges.
        chart.data = lineData

        // アニメーション付きで再描画
        chart.animateX(400, Easing.Linear)
        chart.invalidate()
    }

    private fun setupSwapButton() {
        val button = findViewById<AppCompatImageButton>(R.id.swapButton)
        button.setOnClickListener {
            if (baseRateList.isNotEmpty() && comparedRateList.isNotEmpty()) {
                // 保持している基準通貨と比較通貨データを反転
                val tmp = baseRateList
                baseRateList = comparedRateList
                comparedRateList = tmp
                // 保持している基準通貨と比較通貨名を反転
                val tmp2 = baseIdentity
                baseIdentity = comparedIdentity
                comparedIdentity = tmp2

                // 反転させたレートデータを算出
                val rateHistoryList = computeRateRatios(baseRateList, comparedRateList)

                // データを各箇所に設定
                bindSummary(rateHistoryList)
                bindChart(rateHistoryList)
                // A request still in flight was made in the old order, so it is made again.
                if (historySubscription?.isUnsubscribed == false) loadHistory()
            }
        }
    }

    override fun onDestroy() {
        // Ending the request here keeps its callbacks from touching views of a destroyed activity.
        historySubscription?.unsubscribe()
        super.onDestroy()
    }

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        title = getString(R.string.rate_history)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.activity_rate_history, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Refresh reloads the current range in the current currency order; home closes the screen.
        // Both still fall through to the superclass result.
        when (item.itemId) {
            R.id.action_refresh -> {
                loadHistory()
            }
            android.R.id.home -> {
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Takes the general DataSet type, so any line set can share the same color and font settings.
     */
    private fun styleDataSet(dataSet: DataSet<Entry>) {
        dataSet.setColors(listOf(ContextCompat.getColor(this, R.color.accent_color)))
        dataSet.setValueTextSize(14f)
        dataSet.setValueTextColor(Color.WHITE)
        dataSet.setValueTypeface(ResourcesCompat.getFont(this, R.font.rubik_regular))
        dataSet.setDrawValues(false)
    }

    companion object {
        /**
         * Intent extra keys that onCreate reads with !!, so both must be supplied.
         */
        const val BASE_IDENTITY = "base_identity"
        const val COMPARED_IDENTITY = "compared_identity"
    }
}
