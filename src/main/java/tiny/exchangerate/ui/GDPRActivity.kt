/*
 * Shows a consent disclaimer and stores whether the user agreed under one preference key, then
 * swaps the disclaimer for a result message. A continue button marks the question as answered
 * under a second key and opens the calculator. The two keys are written separately, so the choice
 * and the fact that it was made are stored independently.
 */
package tiny.exchangerate.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import app.core.Analytics
import app.core.ResourceIds
import javax.inject.Inject
import tiny.exchangerate.R
import tiny.exchangerate.RateApplication
import tiny.exchangerate.ui.calculator.CalculatorActivity
import ui.PreferenceStore

/**
 * The activity to handle the "Permission" in the European Union
 *
 *
 * Display the disclaimer to let user know what the app want to do,
 *
 * also provide options to let user select agree or not.
 */
class GDPRActivity : AppCompatActivity() {

    /**
     * Injected in the init block, so it is set before any click handler can run.
     */
    @Inject
    lateinit var defaultStorage: PreferenceStore

    init {
        RateApplication.appComponent.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gdpr)

        Analytics.getInstance().logEvent("show_gdpr_view")

        val continueBtn = findViewById<AppCompatButton>(ResourceIds.agreeButton)
        continueBtn.setOnClickListener { this.onAgreeClicked(it) }
        val disagree = findViewById<TextView>(ResourceIds.disagreeText)
        disagree.setOnClickListener { this.onDisagreeClicked(it) }
        val gotIt = findViewById<AppCompatButton>(ResourceIds.continueButton)
        gotIt.setOnClickListener { this.onContinueClicked(it) }
    }

    private fun onAgreeClicked(view: View) {
        // Repeated taps just overwrite the stored choice with the latest one.
        defaultStorage.putBoolean("GDPR_consent_value", true)
        val resultText = getString(R.string.gdpr_agree_text)
        showResult(resultText)
    }

    private fun onDisagreeClicked(view: View) {
        defaultStorage.putBoolean("GDPR_consent_value", false)
        val resultText = getString(R.string.gdpr_disagree_text)
        showResult(resultText)
    }

    private fun onContinueClicked(view: View) {
        // Written only here, so leaving the screen without tapping continue leaves this key unset
        // even after a choice was stored.
        defaultStorage.putBoolean("set_GDPR_consent_value", true)
        startActivity(Intent(this, CalculatorActivity::class.java))
        // finish removes this screen from the back stack, so pressing back from the calculator
        // does not return here.
        finish()
    }

    private fun showResult(resultText: String) {
        // Hides the disclaimer and reveals the result panel in its place.
        findViewById<ScrollView>(ResourceIds.disclaimerScrollView).visibility = View.GONE
        findViewById<LinearLayout>(ResourceIds.resultLayout).visibility = View.VISIBLE
        (findViewById<TextView>(ResourceIds.resultText)).text = resultText
    }

}
