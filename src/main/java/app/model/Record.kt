/*
 * One entry holding travelAmount, rootAmount and travel, account and tag ids; descId and note
 * default to null, and updateAt and createAt default to the construction time in epoch
 * milliseconds.
 */
package app.model

import java.util.Date

data class Record(
  val id: Int = 0,
  var travelAmount: Float,
  var rootAmount: Float,
  var travelId: Int,
  var accountId: Int,
  var tagId: Int,
  var descId: Int? = null,
  var note: String? = null,
  var date: String,
  var updateAt: Long = Date().time,
  val createAt: Long = Date().time,
)
