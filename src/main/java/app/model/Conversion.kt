/*
 * Mutable holder of amount, rate and currency; as a plain class it gets no generated equals or
 * copy.
 */
package app.model

class Conversion {
  var amount: Float = 0f
  var rate: Float = 0f
  var currency: String = ""
}
