/*
 * Lets the user set a custom exchange rate between two currencies whose identities arrive as
 * intent extras. onCreate checks the extras, then refreshDisplay turns each identity into a symbol
 * and an image, loads stored rates on first use, and fills the views. rateWatcher keeps customRate
 * and its reciprocal customInverseRate in step with the edit field. Swapping exchanges the
 * identities and both rates, and inverts the default. The done action writes both directions to
 * preferences, or removes both when no rate is entered, then finishes with RESULT_OK.
 */
package tiny.exchangerate.ui

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.Toolbar

import app.core.Analytics
import tiny.exchangerate.R
import tiny.exchangerate.RateApplication
import ui.PreferenceStore
import base.BaseActivity

class SetCustomizeRateActivity : BaseActivity() {
    override val layoutId: Int = R.layout.activity_customer_exchange_rate

    lateinit var ratePrefsManager: PreferenceStore
    private lateinit var currencySymbol1 : String
    private lateinit var currencySymbol2 : String
    private lateinit var defaultRate : String
    private lateinit var countryIdentity1 : String
    private lateinit var countryIdentity2 : String
    private var customRate: String? = null
    private var customInverseRate: String? = null

    private fun refreshDisplay() {
        // An identity containing "CUS" is used as the symbol itself; any other identity names a
        // string resource that is looked up at runtime.
        currencySymbol1 = if (countryIdentity1.contains("CUS")) {
            countryIdentity1
        } else {
            this.getString(
                    this.resources.getIdentifier(
                            countryIdentity1,
                            "string",
                            packageName
                    )
            )
        }

        currencySymbol2 = if (countryIdentity2.contains("CUS")) {
            countryIdentity2
        } else {
            this.getString(
                    this.resources.getIdentifier(
                            countryIdentity2,
                            "string",
                            packageName
                    )
            )
        }

        // Identities containing "CUS" have no matching drawable, so a placeholder image is shown
        // instead.
        val drawable1 = if (currencySymbol1.contains("CUS")) {
            R.drawable.ic_broken_image_white_24dp
        } else {
            this.resources.getIdentifier(
                    countryIdentity1,
                    "drawable",
                    packageName
            )
        }
        val drawable2 = if (currencySymbol2.contains("CUS")) {
            R.drawable.ic_broken_image_white_24dp
        } else {
            this.resources.getIdentifier(
                    countryIdentity2,
                    "drawable",
                    packageName
            )
        }

        // Stored rates are loaded only once; afterwards the in-memory values are kept (e.g. across swaps)
        if (customRate == null && customInverseRate == null) {
            // The default is the stored value for symbol2 divided by the stored value for symbol1.
            // For example, stored values 2.0 and 60.0 give "30.0".
            val rate1 = ratePrefsManager.getFloat(currencySymbol1)
            defaultRate =
                (ratePrefsManager.getFloat(
                        currencySymbol2
                ) / rate1).toString()

            // Key "A-B" holds the rate from A to B, and key "B-A" holds its inverse.
            if (ratePrefsManager.contains("$currencySymbol1-$currencySymbol2")) {
                customRate = ratePrefsManager.getFloat("$currencySymbol1-$currencySymbol2")
                    .toString()
                findViewById<TextView>(R.id.tvEquals).text = getString(
                        R.string.equals,
                        currencySymbol1,
                        customRate,
                        currencySymbol2
                )
            }

            if (ratePrefsManager.contains("$currencySymbol2-$currencySymbol1")) {
                customInverseRate = ratePrefsManager.getFloat("$currencySymbol2-$currencySymbol1")
                    .toString()
            }
        }

        findViewById<ImageView>(R.id.ivImage1).setImageResource(drawable1)
        findViewById<ImageView>(R.id.ivImage2).setImageResource(drawable2)
        findViewById<TextView>(R.id.tvTitle1).text = currencySymbol1
        findViewById<TextView>(R.id.tvTitle2).text = currencySymbol2

        findViewById<AppCompatEditText>(R.id.eltRate).apply {
            hint = defaultRate
            // The watcher is detached while the text is reset. Otherwise setText("") would fire
            // afterTextChanged and set customRate to null before append(customRate) reads it.
            removeTextChangedListener(rateWatcher)
            if (customRate.isNullOrBlank()) {
                setText("")
            } else {
                // Clearing and then appending leaves the cursor at the end of the restored rate.
                setText("")
                append(customRate)
            }
            addTextChangedListener(rateWatcher)
        }
        // Shows the custom rate when one is set, otherwise the default rate.
        findViewById<TextView>(R.id.tvEquals).text =
                getString(
                        R.string.equals,
                        currencySymbol1,
                        customRate ?: defaultRate,
                        currencySymbol2
                )
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbarCustomizerate))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.customize_exchange_rate)
    }

    /**
     * Runs on every edit of eltRate, so customRate and customInverseRate always reflect the
     * current input.
     */
    private val rateWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            // Blank input or a lone "." counts as no custom rate. For example, "0.5" gives
            // customRate "0.5" and customInverseRate "2.0".
            customRate = if (s.toString().isBlank() || s.toString() == ".") null else s.toString()
            customInverseRate = if (customRate != null) {
                "${1f / customRate!!.toFloat()}"
            } else {
                null
            }
            findViewById<TextView>(R.id.tvEquals).text = getString(
                    R.string.equals,
                    currencySymbol1,
                    customRate ?: defaultRate,
                    currencySymbol2
            )
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
    }

    override fun onCreate(savedInstance: Bundle?) {
        super.onCreate(savedInstance)
        RateApplication.appComponent().inject(this)
        Analytics.getInstance().logEvent("show_set_custom_rate_view")

        // `or` evaluates both checks. The screen closes if either identity is missing.
        if (!intent.hasExtra("country_identity_1") or !intent.hasExtra("country_identity_2")) {
            finish()
            return
        }
        countryIdentity1 = intent.getStringExtra("country_identity_1")!!
        countryIdentity2 = intent.getStringExtra("country_identity_2")!!

        setupToolbar()

        refreshDisplay()

        // Click listeners are attached after the first refresh, so the identities are already set
        // when they run.
        findViewById<ImageView>(R.id.ibtnSwap).setOnClickListener { swapCountries(it) }
        findViewById<ImageButton>(R.id.ibtnClear).setOnClickListener { clearInput(it) }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.activity_customer_exchange_rate, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
            R.id.action_done -> {
                val key = "$currencySymbol1-$currencySymbol2"
                val inverseKey = "$currencySymbol2-$currencySymbol1"
                val value = customRate
                val inverseValue = customInverseRate

                ratePrefsManager.apply {
                    // The watcher sets both rates together, so they are either both null or both
                    // set. When neither is set, both stored directions are removed.
                    if (value.isNullOrBlank() && inverseValue.isNullOrBlank()) {
                        remove(key)
                        remove(inverseKey)
                    } else {
                        putFloat(key, value!!.toFloat())
                        putFloat(inverseKey, inverseValue!!.toFloat())
                    }
                }
                // Signals to the caller that the stored rates may have changed.
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
        // The superclass is still called after the item has been handled, including after finish.
        return super.onOptionsItemSelected(item)
    }

    private fun swapCountries(view: View) {
        val temp1 = countryIdentity1
        val temp2 = countryIdentity2
        countryIdentity1 = temp2
        countryIdentity2 = temp1

        // The new pair's forward rate is the old inverse rate, so the two values trade places.
        val temp3 = customRate
        customRate = customInverseRate
        customInverseRate = temp3
        // The default for the swapped pair is the inverse of the old one.
        defaultRate = (1f / defaultRate.toFloat()).toString()

        // If either rate is non-null, refreshDisplay keeps the in-memory rates and does not reload
        // them from preferences.
        refreshDisplay()
    }

    private fun clearInput(view: View) {
        // Clearing the field fires rateWatcher, which resets both custom rates to null.
        findViewById<AppCompatEditText>(R.id.eltRate).setText("")
    }

    companion object {
        /**
         * These hold the same extra keys that onCreate reads.
         */
        const val COUNTRY_IDENTITY_1 = "country_identity_1"
        const val COUNTRY_IDENTITY_2 = "country_identity_2"
    }
}
