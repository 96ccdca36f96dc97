/*
 * Holds a travel's name, travel and root currency identities, and an optional String budget.
 */
package app.model

data class Travel(
  val id: Int = 0,
  var name: String = "",
  var travelCurrencyIdentity: String = "",
  var rootCurrencyIdentity: String = "",
  var budget: String? = null
)
