/*
 * Read-only row with amounts as Strings; date and amounts default to empty, the other fields to
 * null.
 */
package app.model

data class TravelRecordHistory(
  val date: String = "",
  val travelAmount: String = "",
  val rootAmount: String = "",
  val account: String? = null,
  val tag: String? = null,
  val description: String? = null,
  val note: String? = null
)
