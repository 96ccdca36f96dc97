package flags

/**
 * The flags the app ships. Each identity names a flag drawable and a string holding its currency
 * code, with "<identity>_lan" for the country's name.
 */
object FlagOrderSource {
    private val identities = arrayOf(
        "australia", "brazil", "canada", "china", "european_union", "hong_kong", "india", "indonesia",
        "japan", "korea_south", "macau", "malaysia", "new_zealand", "philippines", "singapore",
        "switzerland", "taiwan", "thailand", "united_kingdom", "united_states_of_america", "vietnam",
    )

    /** Every flag, in alphabetical order of identity. */
    fun allFlags(): Collection<String> = identities.sorted()

    /** The flags most lists want at the top. */
    fun priorityFlags(): Array<String> = arrayOf("united_states_of_america", "european_union", "japan", "united_kingdom", "china")

    fun getDrawableNames(): List<String> = identities.toList()
}
