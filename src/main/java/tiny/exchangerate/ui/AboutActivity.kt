/*
 * Shows an about screen whose toolbar has an up arrow and whose two buttons each open a fixed web
 * page through an implicit view intent.
 */
package tiny.exchangerate.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.widget.Toolbar
import base.BaseActivity
import app.core.ResourceIds
import tiny.exchangerate.R

/**
 *The activity to show some information about the App and show options like privacy policy.
 *
 */
class AboutActivity : BaseActivity() {

    /**
     * Layout resource handed to BaseActivity through this override.
     */
    override val layoutId: Int
        get() = R.layout.activity_about

    override fun onCreate(savedInstance: Bundle?) {
        super.onCreate(savedInstance)

        val toolbar = findViewById<Toolbar>(ResourceIds.toolbar)
        setSupportActionBar(toolbar)
        val ab = supportActionBar
        // supportActionBar can be null, so the title and up arrow are set only when an action bar
        // exists.
        if (ab != null) {
            ab.setTitle(R.string.about)
            ab.setDisplayHomeAsUpEnabled(true)
        }

        findViewById<Button>(ResourceIds.exchangeRatesButton).setOnClickListener {
            openExchangeRatesSite(it)
        }

        findViewById<Button>(ResourceIds.privacyPolicyButton).setOnClickListener {
            openPrivacyPolicy(it)
        }
    }

    private fun openExchangeRatesSite(view: View) {
        // startActivity lets the system choose the app that handles the web page; if no app can
        // handle the intent, Android throws ActivityNotFoundException.
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse("https://openexchangerates.org")
        startActivity(intent)
    }

    private fun openPrivacyPolicy(view: View) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse("http://pics.app.example/currency_exchange_rate_privacy_policy.html")
        startActivity(intent)
    }


}
