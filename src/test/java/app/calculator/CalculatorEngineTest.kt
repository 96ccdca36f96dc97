/*
 * Checks CalculatorEngine by pressing keys given as strings, then reading getInput or the result
 * listener. press feeds keys in order to one shared engine. resultOf appends "=", keeps the last
 * result the listener saw, and clears with clear2 so the next call starts fresh.
 */
package app.calculator

import org.junit.Assert.assertEquals
import org.junit.Test

class CalculatorEngineTest {
    private val engine = CalculatorEngine()

    private fun press(vararg keys: String): CalculatorEngine {
        keys.forEach { engine.onButtonPressed(it) }
        return engine
    }

    private fun resultOf(vararg keys: String): Double {
        var last = Double.NaN
        // last stays NaN if the listener never fires, and NaN fails any numeric assertion.
        engine.setResultListener { _, result -> last = result }
        press(*keys, "=")
        val result = last
        engine.clear2()
        return result
    }

    @Test
    fun operatorsOfOneRankApplyLeftToRight() {
        // 10−2+3 is 11 and 8÷4×2 is 4; grouping from the right would give 5 and 1.
        assertEquals(11.0, resultOf("1", "0", "−", "2", "+", "3"), 0.0)
        assertEquals(4.0, resultOf("8", "÷", "4", "×", "2"), 0.0)
    }

    @Test
    fun multiplicationBindsBeforeAddition() {
        press("2", "+", "3", "×", "4", "=")
        // 2+3×4 is 14; plain left-to-right order would give 20.
        assertEquals("14.0", engine.getInput())
    }

    @Test
    fun decimalPointGoesToTheOperandBeingTyped() {
        press("2", "×", "3", ".", "5", "+", "4", ".")
        assertEquals("2×3.5+4.", engine.getInput())
        // Both points are refused: 4. already has one, and so does 4.5.
        press(".", "5", ".")
        assertEquals("2×3.5+4.5", engine.getInput())
    }

    @Test
    fun inputRulesRefuseWhatTheyCheck() {
        press(".")
        assertEquals("0.", engine.getInput())
        engine.clear2()
        press("+", "0", "00", "+", "×")
        assertEquals("0×", engine.getInput())
        engine.clear2()
        press("2", ".", "+")
        // An operator after a bare trailing point leaves "2.0" rather than "2.+".
        assertEquals("2.0", engine.getInput())
        engine.clear2()
        repeat(40) { press("9") }
        // Input is capped at 30 characters, so the last 10 presses are dropped.
        assertEquals(30, engine.getInput().length)
    }

    @Test
    fun deletingTheLastCharacterResetsTheResult() {
        var shown = Pair("", Double.NaN)
        engine.setResultListener { input, result -> shown = input to result }
        press("7", "back")
        assertEquals("" to 0.0, shown)
        press("back")
        assertEquals("", engine.getInput())
    }
}
