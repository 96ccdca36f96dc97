package formatting

/** The names the converter and the day records call the number formats by. */
typealias AmountFormatter = app.calculator.AmountFormatter

typealias NumberFormatter = app.calculator.NumberFormatter
