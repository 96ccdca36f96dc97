package app.currency

import formatting.AmountFormatter
import formatting.NumberFormatter
import javax.inject.Inject
import org.json.JSONArray
import org.json.JSONObject
import tiny.exchangerate.RateApplication
import ui.PreferenceStore

/**
 * Builds calculator rows from stored preferences: one selected row plus the other rows, each
 * valued relative to the selected currency.
 */
class CurrencyConverter {

    @Inject
    lateinit var defaultStorage: PreferenceStore

    @Inject
    lateinit var rateStorage: PreferenceStore

    /**
     * Injection runs in the constructor, so the application component must be ready before any
     * converter is created.
     */
    init {
        RateApplication
            .appComponent
            .inject(this)
    }

    /** The name the widget gives a row. */
    typealias Info = CurrencyRow

    /**
     * A data class representing a row in the calculator UI.
     * Contains currency info, rate, and calculation results.
     */
    data class CurrencyRow(
            val identity: String,
            val isCustomize: Boolean,
            val currencySymbol: String,
            val defaultValue: String,
            val rate: Double,
            val showCurrencySign: Boolean,
            var calculating: String?,
            var rawCalculating: String?,
            var result: String?
        ) {

        /**
         * Compares every field, including the mutable calculation fields, so two rows for the same
         * currency differ once their results differ.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is CurrencyRow) return false

            if (identity != other.identity) return false
            if (isCustomize != other.isCustomize) return false
            if (currencySymbol != other.currencySymbol) return false
            if (defaultValue != other.defaultValue) return false
            if (rate != other.rate) return false
            if (showCurrencySign != other.showCurrencySign) return false
            if (calculating != other.calculating) return false
            if (rawCalculating != other.rawCalculating) return false
            if (result != other.result) return false

            return true
        }

        /**
         * Hashes the same fields that equals compares. Since calculating, rawCalculating and
         * result are vars, setting them changes the hash, so a row must not be mutated while it
         * sits in a hash-based collection.
         */
        override fun hashCode(): Int {
            var result1 = identity.hashCode()
            result1 = 31 * result1 + (if (isCustomize) 1 else 0)
            result1 = 31 * result1 + currencySymbol.hashCode()
            result1 = 31 * result1 + defaultValue.hashCode()
            result1 = 31 * result1 + rate.hashCode()
            result1 = 31 * result1 + (if (showCurrencySign) 1 else 0)
            result1 = 31 * result1 + (calculating?.hashCode() ?: 0)
            result1 = 31 * result1 + (rawCalculating?.hashCode() ?: 0)
            result1 = 31 * result1 + (result?.hashCode() ?: 0)
            return result1
        }

        override fun toString(): String {
            return "Row(identity=$identity, isCustomize=$isCustomize, currencySymbol=$currencySymbol, " +
                "defaultValue=$defaultValue, rate=$rate, showCurrencySign=$showCurrencySign, " +
                "calculating=$calculating, rawCalculating=$rawCalculating, result=$result)"
        }
    }

    /**
     * Gets the decimal format string from preferences.
     * @return Decimal format string (e.g., "#.##")
     */
    private fun getDecimalFormat(): String {
        return defaultStorage.getString(
            "decimal_places_format",
            "#.##"
        )
    }

    /**
     * Checks if currency signs should be displayed.
     * @return true if currency signs should be shown, false otherwise
     */
    private fun getShowCurrencySign(): Boolean {
        return defaultStorage.getBoolean(
            "show_currency_sign",
            true
        )
    }

    /**
     * Parses customized currency symbols from preferences.
     * @return List of customized currency symbols
     */
    private fun parseCustomSymbols(): List<String> {
        val customSymbols = mutableListOf<String>()

        // A blank preference yields an empty list rather than one empty symbol. Entries are split
        // on commas without trimming, so "USD, EUR" keeps the leading space in " EUR".
        if (defaultStorage.getString("customize_symbols").isNotBlank()) {
            customSymbols.addAll(defaultStorage.getString("customize_symbols").split(","))
        }

        return customSymbols
    }

    /**
     * Looks up or calculates the exchange rate between two currencies.
     * @param selectedRowCurrencyRate The rate of the selected currency
     * @param currentRowCurrencyRate The rate of the current currency being processed
     * @param selectRowSymbol The symbol of the selected currency
     * @param currencySymbol The symbol of the current currency
     * @return The exchange rate between the two currencies
     */
    private fun lookupRate(
        selectedRowCurrencyRate: Double,
        currentRowCurrencyRate: Double,
        selectRowSymbol: String,
        currencySymbol: String
    ): Double {
        // The key is "selected-current", e.g. "USD-EUR". A stored rate for that exact pair wins
        // and is read as a Float. Otherwise the cross rate is current / selected: USD at 1.0 and
        // EUR at 0.9 give 0.9. A selected rate of 0 gives Infinity or NaN.
        val lookUpSource = "$selectRowSymbol-$currencySymbol"
        return if (rateStorage.contains(lookUpSource))
            rateStorage
                .getFloat(lookUpSource)
                .toDouble()
        else
            // Derive the cross rate from both rows' rates
            currentRowCurrencyRate / selectedRowCurrencyRate
    }

    /**
     * Formats large numbers in an arithmetic expression with thousand separators.
     * Only formats numbers that are >= 1000.
     * @param arithmetic The arithmetic expression to format
     * @return The expression with large numbers formatted
     */
    private fun formatLargeNumbers(arithmetic: String): String {
        var result = arithmetic
        val formatter = NumberFormatter

        // Only these display operators split the expression. ASCII '-', '*' and '/' are not
        // separators, so "10-2000" stays one token.
        val operatorRegex = Regex("[÷+×−]")
        val numbers = operatorRegex.split(result)
        var position = 0

        for (number in numbers) {
            if (number.isNotBlank() && AmountFormatter.isNumber(number)) {
                val numbervalue = number.toDouble()

                // Only values of 1000 or more get separators, written over this token alone.
                if (numbervalue >= 1000.0) {
                    val withCommas = formatter.format(numbervalue)
                    result = result.replaceRange(position, position + number.length, withCommas)
                    position += withCommas.length - number.length
                }
            }
            position += number.length + 1
        }
        return result
    }

    /**
     * Determines the number of decimal places from the decimal format string.
     * @return Number of decimal places
     */
    private fun getDecimalPlaces(): Int {
        // Counts the characters after the dot: "#.##" gives 2, "#" gives 0, and a format with more
        // than one dot also gives 0.
        val decimalArrays = getDecimalFormat().split(".")

        if (decimalArrays.size == 2) {
            return decimalArrays[1].length
        }
        return 0
    }

    /**
     * Converts a value by multiplying it with a rate.
     * @param convertRate The exchange rate to apply
     * @param defaultValue The default value to convert
     * @return The converted value as a formatted string
     */
    private fun convertValue(
        convertRate: Double,
        defaultValue: String
    ): String {
        // A blank default gives "" and skips formatting. A non-numeric default throws from
        // toFloat, outside the try. Example: rate 0.9 and "100" give 90.0, rounded to the
        // configured decimal places.
        val rateValue = if (defaultValue.isNotBlank()) convertRate * defaultValue.toFloat() else ""
        var defaultRateValue = rateValue.toString()

        if (defaultRateValue.isNotBlank()) {
            // If formatting fails, the unformatted Double text is returned.
            try {
                defaultRateValue = NumberFormatter.formatDecimals(defaultRateValue.toDouble(), getDecimalPlaces())
            } catch (ignored: Exception) {
            }
        }
        return defaultRateValue
    }

    /**
     * Loads the currency rows from preferences, converting the stored default value for each row.
     * @return Pair of (selected row, list of other rows)
     */
    fun loadRows(): Pair<CurrencyRow, List<CurrencyRow>> {
        // Every non-selected row shows this stored amount converted from the selected currency.
        // The fallback is 100.
        val defaultValue = defaultStorage.getString(
            "currency_value",
            "100"
        )

        val customSymbols = parseCustomSymbols()
        val selectedRow = defaultStorage.getString(
            "selected_row_json",
            PreferenceStore.presets.defaultCurrencyJson
        )
        val selectedRowJson = JSONObject(selectedRow)

        // A missing identity or symbol makes getString throw. A missing rate becomes NaN through
        // optDouble, so any pair without a stored rate then converts to NaN.
        val identity = selectedRowJson.getString("identity")
        val isCustomize = customSymbols.contains(selectedRowJson.getString("symbol"))
        val currencySymbol = selectedRowJson.getString("symbol")
        val rate = selectedRowJson.optDouble("rate")
        val showCurrencySign = getShowCurrencySign()

        val selectedRowData = CurrencyRow(
            identity, isCustomize, currencySymbol, defaultValue, rate, showCurrencySign, null, null, null
        )

        val rowsData = mutableListOf<CurrencyRow>()
        val rows = defaultStorage.getString(
            "row_json_array",
            PreferenceStore.presets.countryListJson
        )
        val jsonArray = JSONArray(rows)

        for (index in 0 until jsonArray.length()) {
            val rowObject = jsonArray.getJSONObject(index)
            val rowIdentity = rowObject.getString("identity")
            val rowSymbol = rowObject.getString("symbol")
            val selectedRowCurrencyRate = selectedRowData.rate
            val currentRowCurrencyRate = rowObject.optDouble("rate")
            val selectRowSymbol = selectedRowData.currencySymbol
            val convertRate = convertValue(
                lookupRate(
                    selectedRowCurrencyRate = selectedRowCurrencyRate,
                    currentRowCurrencyRate = currentRowCurrencyRate,
                    selectRowSymbol = selectRowSymbol,
                    currencySymbol = rowSymbol
                ),
                defaultValue
            )

            rowsData.add(
                CurrencyRow(
                    identity = rowIdentity,
                    currencySymbol = rowSymbol,
                    defaultValue = convertRate,
                    rate = rowObject.optDouble("rate"),
                    showCurrencySign = getShowCurrencySign(),
                    isCustomize = customSymbols.contains(rowSymbol),
                    calculating = null,
                    rawCalculating = null,
                    result = null
                )
            )
        }
        return Pair(selectedRowData, rowsData)
    }

    /**
     * Recalculates all currency rows based on entered arithmetic expression and result.
     *
     * @param calculatingText The arithmetic expression being entered by user (e.g., "10+20");
     *        when empty, no calculation fields are populated
     * @param currentResult The calculated numeric result of the expression
     * @return Pair of (selected row, list of all other currency rows)
     */
    fun recalculate(
        calculatingText: String,
        currentResult: Double
    ): Pair<CurrencyRow, List<CurrencyRow>> {
        // Rows are rebuilt from preferences on every call. Values set by an earlier call are
        // discarded, and preference changes take effect.
        val (selected, rows) = loadRows()

        selected.rawCalculating = calculatingText.ifBlank { null }
        // A plain number gets separators only from 1000 up. In an expression, each large operand
        // is formatted in place.
        selected.calculating = if (AmountFormatter.isNumber(calculatingText)) {
            val value = calculatingText.toDouble()
            if (value >= 1000) NumberFormatter.format(value) else calculatingText
        } else {
            formatLargeNumbers(calculatingText).ifBlank { null }
        }
        // Blank text means no result, whatever currentResult holds.
        selected.result = if (calculatingText.isNotBlank()) {
            try { NumberFormatter.format(currentResult) } catch (_: Exception) { currentResult.toString() }
        } else null

        for (row in rows) {
            val rate = lookupRate(
                selected.rate, row.rate, selected.currencySymbol, row.currencySymbol
            )
            row.calculating = if (calculatingText.isNotBlank()) {
                // Rows convert the evaluated result, not the stored amount: 15 at a rate of 0.9
                // gives 13.5. rawCalculating is set before formatting, so it keeps the unrounded
                // value even if formatting throws.
                val converted = currentResult * rate
                try {
                    row.rawCalculating = converted.toString()
                    NumberFormatter.formatDecimals(converted, getDecimalPlaces())
                } catch (_: Exception) {
                    converted.toString()
                }
            } else {
                row.rawCalculating = null
                null
            }
            // result mirrors the formatted conversion, and both are null for blank text.
            row.result = row.calculating
        }

        return Pair(selected, rows)
    }
}
