/*
 * Forwards to CalculatorActivity with ACTION_TUTORIAL and then finishes at once, so it never shows
 * a screen of its own.
 */
package tiny.exchangerate.ui.settings

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import tiny.exchangerate.ui.calculator.CalculatorActivity

/** Plays the calculator's tutorial: brings the calculator back with the action that starts it. */
class TutorialActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // CLEAR_TOP with SINGLE_TOP reuses a calculator already on the task, which receives this
        // intent through onNewIntent, rather than stacking a second one.
        startActivity(
            Intent(this, CalculatorActivity::class.java).setAction(ACTION_TUTORIAL)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP),
        )
        finish()
    }

    companion object {
        const val ACTION_TUTORIAL = "tiny.exchangerate.action.TUTORIAL"
    }
}
