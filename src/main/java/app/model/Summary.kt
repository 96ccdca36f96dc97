/*
 * Mutable row pairing a description, optional note, code string and Float amount, starting empty
 * or zeroed.
 */
package app.model

class Summary {
  var description: String = ""
  var note: String? = null
  var code: String = ""
  var amount: Float = 0f
}
