/*
 * Binds each Summary to one report row; the list, symbol and pattern stay fixed for the adapter's
 * life.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.calculator.AmountFormatter
import app.model.Summary
import tiny.exchangerate.R

/**
 * The travel report's rows: each summary's description and its amount in the home currency.
 */
class ReportAdapter(
    private val summaries: List<Summary>,
    private val currencySymbol: String,
    private val decimalFormat: String?,
) : RecyclerView.Adapter<ReportAdapter.ViewHolder>() {

    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_report, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val summary = summaries[position]
        holder.itemView.findViewById<TextView>(R.id.reportName).text = summary.description
        /**
         * The symbol goes straight before the formatted amount, with no space. If the formatter
         * returns "12.50" and the symbol is "€", the row shows "€12.50". decimalFormat may be null
         * and is passed on unchanged.
         */
        holder.itemView.findViewById<TextView>(R.id.reportAmount).text =
            currencySymbol + AmountFormatter.formatWithPattern(decimalFormat, summary.amount)
    }

    override fun getItemCount() = summaries.size
}
