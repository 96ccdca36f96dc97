/*
 * Holds a tag's id, name and userCount, all defaulted so Tag() is valid.
 */
package app.model

data class Tag(
  val id: Int = 0,
  var name: String = "",
  var userCount: Int=0,
)
