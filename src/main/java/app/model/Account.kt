/*
 * Holds an account id and mutable name, both defaulted so Account() needs no arguments.
 */
package app.model

data class Account(
  val id: Int=0,
  var name: String = ""
)
