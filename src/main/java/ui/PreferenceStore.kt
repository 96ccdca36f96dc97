/*
 * Defines a typed key-value preference contract together with a companion of fixed presets: key
 * names for up to four presets and four rows, size and height levels, and a default currency with
 * a country list kept both as JSON text and as parallel arrays. Implementations supply reads,
 * writes and change notification, while callers reach the presets through the companion without
 * any store instance. Each getter has one form with a caller-given fallback and one without.
 */
package ui

interface PreferenceStore {
    companion object Presets {
        // Preference keys for preset of up to 4 of an item
        private val rateKeys = arrayOf("", "rate1", "rate2", "rate3", "rate4")
        /**
         * As with rateKeys, index n holds the key for preset n, so getCountryRateKeys()[3] is
         * "country_rate3" and a preset number from 1 to 4 needs no offset.
         */
        private val countryRateKeys = arrayOf("", "country_rate1", "country_rate2", "country_rate3", "country_rate4")
        private val symbolKeys = arrayOf("", "symbol1", "symbol2", "symbol3", "symbol4")

        // Preference keys for up to 4 rows
        private val rowCountryKeys = arrayOf("row_0_country", "row_1_country", "row_2_country", "row_3_country")
        /**
         * Row arrays start at row 0, so getRowSymbolKeys()[1] is "row_1_symbol", unlike the preset
         * arrays whose keys sit at indexes 1 to 4.
         */
        private val rowSymbolKeys = arrayOf("row_0_symbol", "row_1_symbol", "row_2_symbol", "row_3_symbol")
        private val rowRateKeys = arrayOf("row_0_rate", "row_1_rate", "row_2_rate", "row_3_rate")

        // Preset settings values
        enum class SizeLevel {
            // Listed from smallest to largest, so ordinals run from 0 for SMALL to 4 for JUMBO.
            SMALL,
            NORMAL,
            LARGE,
            HUGE,
            JUMBO
        }

        enum class HeightLevel {
            SHORT,
            NORMAL,
            TALL,
            REALLY_TALL
        }

        fun getRateKeys(): Array<String> { return rateKeys }
        fun getCountryRateKeys(): Array<String> { return countryRateKeys }
        fun getSymbolKeys(): Array<String> { return symbolKeys }

        fun getRowCountryKeys(): Array<String> { return rowCountryKeys }
        fun getRowSymbolKeys(): Array<String> { return rowSymbolKeys }
        fun getRowRateKeys(): Array<String> { return rowRateKeys }

        /**
         * Defaults are kept as the constant's name string, "NORMAL" for both enums, a form the
         * String getters and setters can hold.
         */
        private val DEFAULT_SIZE_LEVEL: String = SizeLevel.NORMAL.name
        private val DEFAULT_HEIGHT_LEVEL: String = HeightLevel.NORMAL.name

        // Default primary currency
        val DEFAULT_CURRENCY_JSON: String =
            "{\n" +
            "    \"identity\": \"united_states_of_america\",\n" +
            "    \"symbol\": \"USD\",\n" +
            "    \"rate\": 1.0\n" +
            "}"

        /**
         * Holds the last three pairs of countryIdentities and currencySymbols, with no rate field;
         * the first pair, USD, is the default currency above with rate 1.0.
         */
        val COUNTRY_LIST_JSON: String =
            "[\n" +
            "    {\n" +
            "        \"identity\": \"taiwan\",\n" +
            "        \"symbol\": \"TWD\"\n" +
            "    },\n" +
            "    {\n" +
            "        \"identity\": \"japan\",\n" +
            "        \"symbol\": \"JPY\"\n" +
            "    },\n" +
            "    {\n" +
            "        \"identity\": \"korea_south\",\n" +
            "        \"symbol\": \"KRW\"\n" +
            "    }\n" +
            "]"

        // Preset currency and country lists

        // The currency countries available by default
        private val countryIdentities = arrayOf("united_states_of_america", "taiwan", "japan", "korea_south")

        // The currency values available by default
        private val currencySymbols = arrayOf("USD", "TWD", "JPY", "KRW")

        /**
         * Parallel with getCurrencySymbols: index 2 gives "japan" here and "JPY" there, so
         * reordering one array alone breaks the pairing.
         */
        fun getCountryIdentities() : Array<String> { return countryIdentities }

        fun getCurrencySymbols() : Array<String> { return currencySymbols }

        // The names the stores' readers give the two default JSON presets.
        val presets get() = this
        /**
         * Every alias from here down returns DEFAULT_CURRENCY_JSON or COUNTRY_LIST_JSON unchanged,
         * so editing either constant changes all of its aliases at once.
         */
        val defaultCurrencyJson get() = DEFAULT_CURRENCY_JSON
        val countryListJson get() = COUNTRY_LIST_JSON
        fun defaultSelectedRowJson() = DEFAULT_CURRENCY_JSON
        fun defaultSelectedRow() = DEFAULT_CURRENCY_JSON
        fun defaultRowJsonArray() = COUNTRY_LIST_JSON
        fun defaultRowsJson() = COUNTRY_LIST_JSON
        fun defaultRowArray() = COUNTRY_LIST_JSON
    }

    // Getters
    fun contains(key: String): Boolean
    /**
     * Listeners get only the changed key and must read the new value themselves through the
     * getters.
     */
    fun addListener(listener: (key: String) -> Unit)
    fun removeListener(listener: (key: String) -> Unit)

    /**
     * The one-argument getters leave the missing-key result to the implementation; the overloads
     * take it from the caller.
     */
    fun getBoolean(key: String): Boolean
    fun getBoolean(key: String, defaultValue: Boolean): Boolean

    fun getString(key: String): String
    fun getString(key: String, defaultValue: String): String

    fun getInt(key: String): Int
    fun getInt(key: String, defaultValue: Int): Int

    fun getLong(key: String): Long
    fun getLong(key: String, defaultValue: Long): Long

    fun getFloat(key: String): Float
    fun getFloat(key: String, defaultValue: Float): Float

    // Setters
    fun putBoolean(key: String, value: Boolean)
    fun putString(key: String, value: String)
    fun putInt(key: String, value: Int)
    fun putLong(key: String, value: Long)
    fun putFloat(key: String, value: Float)

    fun remove(key: String)
}
