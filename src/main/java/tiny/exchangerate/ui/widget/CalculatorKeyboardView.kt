/*
 * Turns taps on a calculator keypad, inflated from a layout, into callbacks. Digit, double-zero
 * and dot keys pass their text to onNumberClickListener, operator keys pass a Key to
 * onOperatorClickListener, and the record key calls onRecordClickListener. All buttons are wired
 * once during construction and looked up through an id-to-view cache. Callers only replace the
 * listener properties later, and taps made before a listener is set are ignored.
 */
package tiny.exchangerate.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.FrameLayout

import androidx.annotation.IdRes
import androidx.appcompat.widget.AppCompatImageButton

import res.ViewIds

import tiny.exchangerate.R

class CalculatorKeyboardView(
    context: Context,
    attrs: AttributeSet,
) : FrameLayout(context, attrs) {

    // ids -> view
    private val viewCache = mutableMapOf<Int, View>()

    /**
     * Kept nullable so the buttons can be wired in init before any caller supplies a handler; each
     * click reads the current value, so replacing a listener needs no rewiring.
     */
    var onNumberClickListener: ((String) -> Unit)? = null
    var onOperatorClickListener: ((key: Key) -> Unit)? = null
    var onRecordClickListener: (() -> Unit)? = null

    // The calculator screen sets the listeners through these.
    @JvmName("listenToNumbers")
    fun setOnNumberClickListener(listener: (String) -> Unit) {
        onNumberClickListener = listener
    }

    /**
     * Each of these setters carries a JvmName because the matching var already generates a JVM
     * setter with the same name and signature; Java callers use the renamed form.
     */
    @JvmName("listenToOperators")
    fun setOnOperatorClickListener(listener: (key: Key) -> Unit) {
        onOperatorClickListener = listener
    }

    @JvmName("listenToRecord")
    fun setOnRecordClickListener(listener: () -> Unit) {
        onRecordClickListener = listener
    }

    /**
     * Operator keys handed to onOperatorClickListener; symbol and label() return the same string,
     * which for DELETE, CLEAR and EQUAL is a word rather than a printed sign.
     */
    enum class Key(private val label: String) {
        DELETE("delete"), CLEAR("clear"), EQUAL("equal"), DIVIDE("÷"), TIMES("×"),
        MINUS("\u2212"), PLUS("+");

        fun label(): String {
            return label
        }

        /** The label, by the name the calculator reads it. */
        val symbol: String
            get() = label
    }

    /**
     * Must stay below viewCache and the listener properties: initializers run in declaration
     * order, and initViews uses the cache.
     */
    init {
        initViews()
    }

    private fun initViews() {
        // Inflating into this view must come first, since every lookup below searches its
        // children; each id must exist with the cast type, or the cast throws during construction.
        inflate(context, R.layout.widget_calculator_keyboard, this)
        (findCachedView(ViewIds.recordButton) as AppCompatImageButton).setOnClickListener {
            onRecordClickListener?.invoke()
        }
        // delete, long click clears
        (findCachedView(ViewIds.deleteButton) as AppCompatImageButton).setOnClickListener {
            onOperatorClickListener?.invoke(Key.DELETE)
        }
        (findCachedView(ViewIds.deleteButton) as AppCompatImageButton).setOnLongClickListener {
            onOperatorClickListener?.invoke(Key.CLEAR)
            // Returning true consumes the long press, so no DELETE follows the CLEAR on release.
            true
        }
        // clear
        (findCachedView(ViewIds.clearButton) as Button).setOnClickListener {
            onOperatorClickListener?.invoke(Key.CLEAR)
        }
        // divide
        (findCachedView(ViewIds.divideButton) as Button).setOnClickListener {
            onOperatorClickListener?.invoke(Key.DIVIDE)
        }
        // times
        (findCachedView(ViewIds.timesButton) as Button).setOnClickListener {
            onOperatorClickListener?.invoke(Key.TIMES)
        }
        // minus
        (findCachedView(ViewIds.minusButton) as Button).setOnClickListener {
            onOperatorClickListener?.invoke(Key.MINUS)
        }
        // plus
        (findCachedView(ViewIds.plusButton) as Button).setOnClickListener {
            onOperatorClickListener?.invoke(Key.PLUS)
        }
        // equal
        (findCachedView(ViewIds.equalButton) as Button).setOnClickListener {
            onOperatorClickListener?.invoke(Key.EQUAL)
        }
        // dot
        (findCachedView(ViewIds.dotButton) as Button).setOnClickListener {
            onNumberClickListener?.invoke(".")
        }
        // 1
        (findCachedView(ViewIds.oneButton) as Button).setOnClickListener {
            onNumberClickListener?.invoke("1")
        }
        // 2
        (findCachedView(ViewIds.twoButton) as Button).setOnClickListener {
            onNumberClickListener?.invoke("2")
        }
        // 3
        (findCachedView(ViewIds.threeButton) as Button).setOnClickListener {
            onNumberClickListener?.invoke("3")
        }
        // 4
        (findCachedView(ViewIds.fourButton) as Button).setOnClickListener {
            onNumberClickListener?.invoke("4")
        }
        // 5
        (findCachedView(ViewIds.fiveButton) as Button).setOnClickListener {
            onNumberClickListener?.invoke("5")
        }
        // 6
        (findCachedView(ViewIds.sixButton) as Button).setOnClickListener {
            onNumberClickListener?.invoke("6")
        }
        // 7
        (findCachedView(ViewIds.sevenButton) as Button).setOnClickListener {
            onNumberClickListener?.invoke("7")
        }
        // 8
        (findCachedView(ViewIds.eightButton) as Button).setOnClickListener {
            onNumberClickListener?.invoke("8")
        }
        // 9
        (findCachedView(ViewIds.nineButton) as Button).setOnClickListener {
            onNumberClickListener?.invoke("9")
        }
        // 0
        (findCachedView(ViewIds.zeroButton) as Button).setOnClickListener {
            onNumberClickListener?.invoke("0")
        }
        // 00
        (findCachedView(ViewIds.doubleZeroButton) as Button).setOnClickListener {
            // Sent as one string, so the receiver gets "00" in a single call rather than two zero
            // taps.
            onNumberClickListener?.invoke("00")
        }
    }

    private fun findCachedView(
        @IdRes id: Int
    ): View? {
        // Returns the cached view if present; otherwise it searches the children and caches only a
        // non-null hit, so a missing id is searched again on each call and yields null.
        return viewCache[id] ?: findViewById<View>(id)?.also {
            viewCache[id] = it
        }
    }
}
