package tiny.exchangerate.ledger

/**
 * A trip with its own currency. Its flag is that of its foreign currency; legacyId is the id the
 * old screens know it by (legacy_id_map), when it has one. Money is kept as text.
 */
data class Travel(
    val id: String,
    val name: String,
    val foreignCurrency: String,
    val budget: String?,
    val deletedAt: Long?,
    val legacyId: Int?,
) {
    val flag get() = foreignCurrency
}

/** An expense, in the travel's foreign currency, spent on a "yyyy-MM-dd" day. */
data class Record(
    val id: String,
    val travelId: String,
    val accountId: String,
    val tagId: String,
    val descriptionId: String?,
    val amount: String,
    val currency: String,
    val spentOn: String,
    val deletedAt: Long?,
)

data class Tag(val id: String, val name: String, val deletedAt: Long?)

data class Account(val id: String, val name: String, val deletedAt: Long?)

/** A remembered description of a tag (column name). */
data class Description(val id: String, val tagId: String, val text: String, val deletedAt: Long?)
