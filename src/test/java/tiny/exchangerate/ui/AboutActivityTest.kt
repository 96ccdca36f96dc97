/*
 * Checks that the about screen's buttons start view intents for their pages and that the Up item
 * finishes the activity.
 */
package tiny.exchangerate.ui

import android.content.Intent
import android.view.MenuItem
import android.widget.Button
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import tiny.exchangerate.R

@RunWith(RobolectricTestRunner::class)
class AboutActivityTest {
    /**
     * A new activity is built for each test, since JUnit creates a new instance per test.
     */
    private val activity = Robolectric.buildActivity(AboutActivity::class.java).setup().get()

    private fun clickAndGetIntent(id: Int): Intent {
        activity.findViewById<Button>(id).performClick()
        // nextStartedActivity takes the recorded intent off the queue, so each click reads its own
        // intent.
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun buttonsOpenTheirPages() {
        val rates = clickAndGetIntent(R.id.exchangeRatesButton)
        assertEquals(Intent.ACTION_VIEW, rates.action)
        assertEquals("https://openexchangerates.org", rates.dataString)
        val policy = clickAndGetIntent(R.id.privacyPolicyButton)
        assertTrue(policy.dataString!!.endsWith("privacy_policy.html"))
    }

    @Test
    fun upClosesTheScreen() {
        // android.R.id.home is the id the Up button is delivered with.
        activity.onOptionsItemSelected(RoboMenuItem(android.R.id.home) as MenuItem)
        assertTrue(activity.isFinishing)
    }
}
