/*
 * Holds a description's id, its tagId link, name and userCount, all defaulted.
 */
package app.model

data class Description(
  val id: Int = 0,
  val tagId: Int=0,
  var name: String = "",
  var userCount: Int=0,
)
