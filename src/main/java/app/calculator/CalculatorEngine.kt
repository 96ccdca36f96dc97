/*
 * Keeps the expression typed on a calculator keypad as one string and recomputes its value after
 * every change. Key presses enter through onButtonPressed, which routes digits, the decimal point,
 * operators, clear and back to helpers. Every edit goes through setInput, which stores the text,
 * runs calculate without touching the input, then hands the text and the result to the registered
 * listener. Pressing = runs calculate so that the result text replaces the input, which passes
 * through setInput once more.
 */
package app.calculator

import logging.ErrorLogger

class CalculatorEngine {
    /**
     * Keys taken as digit input; ".", "0" and "00" go to their own helpers, the rest are appended
     * as typed.
     */
    private val digits = listOf("1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "00", ".")
    /**
     * Keys taken as commands; the same entries are the separators that calculate and lastOperand
     * search the input for.
     */
    private val operators = listOf("=", "+", "−", "×", "÷", "clear", "back")
    private var input: String
    private var result: Double
    private var resultListener: ((String, Double) -> Unit)? = null

    init {
        input = ""
        result = 0.0
    }

    /**
     * Adds a point only when the operand being typed has none, and starts empty input as "0.".
     * After a trailing operator lastOperand is null, so nothing is added.
     */
    private fun appendDecimal() {
        if (input.isNotEmpty()) {
            val lastOperand = lastOperand()
            if (lastOperand != null && !lastOperand.contains(".")) {
                setInput(input + ".")
            }
        } else {
            setInput("0.")
        }
    }

    /**
     * Refuses another zero after an operand that is exactly "0", so a lone "0" never grows to
     * "00". After a trailing operator lastOperand is null and the zero or zeros are appended. On
     * empty input either key gives a single "0".
     */
    private fun appendZero(isDouble: Boolean) {
        if (input.isNotEmpty()) {
            val lastOperand = lastOperand()
            if (lastOperand == "0") return
            setInput(input + if (isDouble) "00" else "0")
        } else {
            setInput("0")
        }
    }

    /**
     * Splits the input into alternating operands and signs, reduces them by precedence into result
     * and, with equal set, replaces the input with the result text.
     */
    private fun calculate(equal: Boolean) {
        ErrorLogger.log("------------------")
        ErrorLogger.log("Current input string $input")

        var trimmedInput = input
        val list = mutableListOf<String>()


        // A trailing operator is dropped, so "12+" evaluates as "12".
        if (trimmedInput.length > 0 && operators.contains(trimmedInput.last().toString())) {
            trimmedInput = trimmedInput.dropLast(1)
        }

        ErrorLogger.log("Temp: $trimmedInput")


        // Each pass cuts at the earliest operator, e.g. "12+3×4" gives ["12","+","3","×","4"].
        // Empty input yields the one entry "".
        do {
            val indexes: List<Int> =
                operators.map { char -> trimmedInput.indexOf(char) }.filter { it != -1 }
            val minIndex = indexes.sorted().firstOrNull()

            if (minIndex != null) {
                list.add(trimmedInput.substring(0, minIndex))
                list.add(trimmedInput.substring(minIndex, minIndex + 1))
                trimmedInput = trimmedInput.substring(minIndex + 1)

            } else {
                list.add(trimmedInput)
                trimmedInput = ""
            }

        } while (trimmedInput.length > 0)

        ErrorLogger.log("List: $list")


        // Reduces × and ÷ first, then + and −, each pair left to right:
        // ["12","+","3","×","4"] becomes ["12","+","12.0"], then ["24.0"].
        if (list.size >= 3) {
            do {

                var index = list.indexOfFirst { it == "×" || it == "÷" }
                var match: Double? = null

                if (index == -1) index = list.indexOfFirst { it == "+" || it == "−" }
                if (index != -1) {
                    // The operands are the sign's neighbours; division by zero follows Double
                    // rules and gives Infinity or NaN rather than an exception.
                    val left = list[index - 1].toDouble()
                    val right = list[index + 1].toDouble()
                    match = when (list[index]) { "×" -> left * right; "÷" -> left / right; "+" -> left + right; else -> left - right }
                }

                if (index != null && match != null) {
                    list[index - 1] = match.toString()
                    val dropUntil = index + 2
                    // Removes the sign and the right operand and leaves the value in the left
                    // slot, so the list shrinks by two on each pass.
                    list.subList(index, dropUntil).clear()
                }

            } while (list.size >= 3)
            this.result = list.first().toDouble()
        } else {
            // A single entry is a lone number; text that doesn't parse, such as the "" from empty
            // input, leaves result at 0.0.
            result = if (AmountFormatter.isNumeric(list.first())) list.first().toDouble() else 0.0
        }

        if (equal) {
            // The result is written in Double's own form, e.g. "3+4" becomes "7.0".
            setInput(this.result.toString())
        }

        ErrorLogger.log("Result: ${this.result}")
    }


    /**
     * Returns the text after the last operator sign, the whole input when there is no sign, or
     * null when the input is empty or ends in a sign.
     */
    private fun lastOperand(): String? {
        if (input.isNotEmpty()) {
            val lastDigit = input.last()
            if (operators.contains(lastDigit.toString())) return null
            val indexes = operators.map { input.lastIndexOf(it) }.filter { it != -1 }
            val position = indexes.maxOrNull()
            if (position == null) return input
            return input.substring(position + 1)
        }
        return null
    }

    /**
     * Ignores blank input. A trailing "." gets a "0" instead of the operator, so the sign must be
     * pressed again. A trailing sign is swapped for the new one, so "5+" followed by × gives "5×".
     */
    private fun applyOperator(op: String) {
        if (input.isNotBlank()) {
            val lastDigit = input.last().toString()
            when (lastDigit) {
                "." -> {
                    setInput("${input}0")
                }

                "+", "×", "÷", "−" -> {
                    val temp = input.substring(0, input.length - 1)
                    setInput("${temp}${op}")
                }

                else -> setInput("${input}${op}")
            }
        }
    }


    fun clear2() {
        setInput("")
        result = 0.0
    }

    fun onButtonPressed(value: String) {
        if (digits.contains(value)) {
            // Digit keys stop once the input reaches 30 characters; operator keys have no such
            // cap.
            if (input.length >= 30) return
            when (value) {
                "." -> appendDecimal()
                "0" -> appendZero(false)
                "00" -> appendZero(true)
                else -> setInput(input + value)
            }
        } else if (operators.contains(value)) {
            when (value) {
                "=" -> calculate(true)
                "clear" -> clear2()
                "back" -> if (input.isNotEmpty()) {
                    setInput(input.dropLast(1))
                    // Deleting the last character does a full clear, which also resets result to
                    // 0.0.
                    if (input.isBlank()) {
                        clear2()
                    }
                }

                else -> {
                    applyOperator(value)
                }
            }
        }
    }

    /**
     * Every edit passes here, so the listener always receives text and result that agree.
     */
    fun setInput(value: String) {
        input = value
        calculate(false)
        resultListener?.invoke(value, result)
    }

    fun getInput(): String {
        return this.input
    }

    fun setResultListener(listener: ((input: String, result: Double) -> Unit)?) {
        this.resultListener = listener
    }

    // The names the presenter and the widget call.
    fun currentText() = getInput()

    fun press(value: String) = onButtonPressed(value)

    fun input(value: String) = onButtonPressed(value)

    fun restore(value: String) = setInput(value)

    /** The input text, which the widget keeps between key presses. */
    fun result() = getInput()

    fun setCalculatingListener(listener: ((input: String, result: Double) -> Unit)?) = setResultListener(listener)

    fun onUpdate(listener: ((input: String, result: Double) -> Unit)?) = setResultListener(listener)
}
