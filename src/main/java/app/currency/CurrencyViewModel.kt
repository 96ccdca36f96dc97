package app.currency

import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData

/**
 * A ViewModel that manages currency rows and their calculations.
 * This ViewModel handles loading, recalculating, and updating currency rows
 * based on user input and preferences.
 */
class CurrencyViewModel() : ViewModel() {

    private lateinit var selectedRow: MutableLiveData<CurrencyConverter.CurrencyRow>
    private lateinit var rows: MutableLiveData<List<CurrencyConverter.CurrencyRow>>
    private var lastCalculatingText: String? = null
    private var lastCurrentResult: Double? = null

    /**
     * Constructing the converter injects its stores, so the application component must be ready
     * before this ViewModel is created.
     */
    private val converter = CurrencyConverter()

    /**
     * Loads the currency data from preferences and updates the UI.
     */
    private fun loadData() {
        val (row, data) = converter.loadRows()

        getSelectedRow().setValue(row)
        getRows().setValue(data)
    }

    /**
     * Gets the list of currency rows.
     * @return LiveData containing the list of currency rows
     */
    fun getRows(): MutableLiveData<List<CurrencyConverter.CurrencyRow>> {
        // The holder is assigned before loadData, which calls both getters; otherwise this would
        // recurse. On first access the rows are therefore loaded twice, once per holder.
        if (!::rows.isInitialized) {
            rows = MutableLiveData()
            loadData()
        }
        return rows
    }

    /**
     * Gets the selected currency row.
     * @return LiveData containing the selected currency row
     */
    fun getSelectedRow(): MutableLiveData<CurrencyConverter.CurrencyRow> {
        if (!::selectedRow.isInitialized) {
            selectedRow = MutableLiveData()
            loadData()
        }
        return selectedRow
    }

    /**
     * Repeats the last calculation if there was one, otherwise reloads the currency rows
     * from the preferences.
     */
    fun recalculateLast() {
        // Both fields are set together only in calculate, so this holds once calculate has run.
        // Replaying re-reads rates and formatting from preferences.
        if (lastCalculatingText != null && lastCurrentResult != null) {
            calculate(lastCalculatingText!!, lastCurrentResult!!)
        } else {
            loadData()
        }
    }

    /**
     * Recalculates the values of all currency rows based on the provided calculation text
     * and updates the selected row with the current result.
     *
     * @param calculatingText The current text input by the user in the calculator field (e.g., "10+20").
     *                        This may be a simple number or a complex mathematical expression.
     * @param currentResult The currently calculated numerical result of the calculation text.
     */
    fun calculate(calculatingText: String, currentResult: Double) {
        // The inputs are saved before converting so recalculateLast can replay them.
        lastCalculatingText = calculatingText
        lastCurrentResult = currentResult

        // The holders are used directly here, so one of the getters must have run first, or this
        // throws on an uninitialized property.
        val (row, data) = converter.recalculate(calculatingText, currentResult)

        selectedRow.setValue(row)
        rows.setValue(data)
    }
}

// The calculator screen reads the rows by property.
val CurrencyViewModel.rows get() = getRows()

val CurrencyViewModel.selectedRow get() = getSelectedRow()
