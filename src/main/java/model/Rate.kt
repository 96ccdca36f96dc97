package model

/**
 * One currency's rate, in units of that currency per 1 USD, as the rate node holds it.
 */
data class Rate(val currency: String, val rate: Double)
