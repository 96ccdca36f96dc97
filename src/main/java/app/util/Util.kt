package app.util

import app.calculator.randomString

/** The names the calculator's rows and tutorial call these by. */
typealias CurrencyNames = app.calculator.CurrencyNames

fun randomSuffix(length: Int) = randomString(length)
