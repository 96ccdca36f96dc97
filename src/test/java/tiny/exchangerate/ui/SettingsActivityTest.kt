/*
 * Drives the settings screen in Robolectric and checks that what it shows and stores matches the
 * calculator, the older settings screen and the screens its rows open. All the tests share the
 * application's "default" preferences. setUp seeds those preferences before any activity is built.
 * Each activity is built with setup() and then given time to settle before its texts are read.
 * Choices are made by tapping labelled rows, and each result is checked both on screen and in the
 * stored preferences. RxJava hooks are reset after every test so nothing installed during one test
 * reaches the next.
 */
package tiny.exchangerate.ui

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.Vibrator
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.core.AppModule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import rx.plugins.RxJavaHooks
import testing.Io
import testing.LedgerRows
import testing.Screen
import tiny.exchangerate.R
import tiny.exchangerate.data.ExpenseRepositoryImpl
import tiny.exchangerate.ui.accounting.account.AccountActivity
import tiny.exchangerate.ui.accounting.deleted.RecentlyDeletedActivity
import tiny.exchangerate.ui.accounting.description.AccountingDescriptionActivity
import tiny.exchangerate.ui.accounting.tag.AccountingTagActivity
import tiny.exchangerate.ui.calculator.CalculatorActivity
import tiny.exchangerate.ui.customizeRate.ManageExchangeRatesActivity
import tiny.exchangerate.ui.settings.ConverterLayoutActivity
import tiny.exchangerate.ui.settings.FeedbackActivity
import tiny.exchangerate.ui.settings.ShortcutsActivity
import tiny.exchangerate.ui.settings.SyncActivity
import tiny.exchangerate.ui.settings.TutorialActivity
import java.time.Duration

// The settings icons draw into bitmaps, which need the native graphics.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SettingsActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Both settings screens and the calculator read this "default" file, so a test can assert on
     * stored values directly and any screen built later sees them.
     */
    private val prefs = app.getSharedPreferences("default", Context.MODE_PRIVATE)

    @Before
    fun setUp() {
        Screen.reviveFrames()
        Io.install()
        // Marks consent as given and the tutorial as seen, so opening the calculator leads to
        // neither prompt. commit() writes synchronously, so the values are in place before any
        // activity reads them.
        prefs.edit().putBoolean("set_GDPR_consent_value", true).putBoolean("v3_tutorial", true).commit()
    }

    @After
    fun reset() = RxJavaHooks.reset()

    /**
     * setup() takes the activity through create, start and resume. Screen.settle then runs before
     * the screen is returned.
     */
    private fun settings() = Robolectric.buildActivity(SettingsActivity::class.java).setup().get().also { Screen.settle() }

    /**
     * Takes an intent so that a test can launch the calculator from an intent another screen
     * started, as the tutorial test does.
     */
    private fun calculator(intent: Intent = Intent(app, CalculatorActivity::class.java)) =
        Robolectric.buildActivity(CalculatorActivity::class.java, intent).setup().get().also { Io.settle() }

    @Test
    fun settingsPickedHereAreWhatTheCalculatorShows() {
        // Each pair of clicks opens a choice and picks one value. The two single clicks flip
        // switches that begin switched on.
        val settings = settings()
        Screen.click(settings, "Decimal places")
        Screen.click(settings, "4 decimal places")
        Screen.click(settings, "Default amount")
        Screen.click(settings, "10")
        Screen.click(settings, "Show currency sign")
        Screen.click(settings, "Vibrate on key press")
        Screen.click(settings, "Appearance")
        Screen.click(settings, "Dark")
        assertTrue(Screen.texts(settings).containsAll(listOf("4 decimal places", "10", "Dark")))
        assertFalse(Screen.isOn(settings, "Show currency sign"))
        // Appearance is stored as the upper-case name of the chosen option, so "Dark" is kept as
        // "DARK".
        assertEquals("DARK", prefs.getString("appearance", ""))

        // The calculator is built only after the choices are stored, so it picks them up at
        // startup: four decimal places in the first row's result, a hidden currency sign, and no
        // vibration on a key press.
        val calculator = calculator()
        val rows = calculator.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals("321.0000", rows.getChildAt(0).findViewById<TextView>(R.id.resultText).text.toString())
        assertEquals(View.GONE, rows.getChildAt(0).findViewById<View>(R.id.currencySignText).visibility)
        calculator.findViewById<View>(R.id.twoButton).performClick()
        assertFalse(shadowOf(app.getSystemService(Vibrator::class.java)).isVibrating)
    }

    @Test
    fun theOldSettingsScreenAndTheNewOneShowTheSameSettings() {
        // The older screen writes to the same preferences, which is what lets the new screen,
        // built afterwards, show the same choices.
        val old = Robolectric.buildActivity(CalculatorSettingsActivity::class.java).setup().get()
        // Opens a row's list dialog and picks one item by index. It then idles the main looper so
        // the click's work runs before the next step.
        fun choose(row: Int, index: Int) {
            old.findViewById<View>(row).performClick()
            (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, index, 0)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Index 0 of decimal places must appear on the new screen as "0 decimal places", and index
        // 1 of the default amount as "1".
        choose(R.id.decimalPlacesLayout, 0)
        choose(R.id.currencyValueLayout, 1)
        // Only vibration is toggled here. The currency sign is left alone, so it must still read
        // as on.
        old.findViewById<View>(R.id.vibrateSwitch).performClick()

        val settings = settings()
        assertTrue(Screen.texts(settings).containsAll(listOf("0 decimal places", "1")))
        assertFalse(Screen.isOn(settings, "Vibrate on key press"))
        assertTrue(Screen.isOn(settings, "Show currency sign"))
    }

    @Test
    fun theLayoutScreenPreviewsTheUsersRowsAndItsChoicePersists() {
        // The calculator is opened first so that its startup has run before the layout screen
        // builds its preview of the rows.
        calculator()
        val layout = Robolectric.buildActivity(ConverterLayoutActivity::class.java).setup().get().also { Screen.settle() }
        assertTrue(Screen.texts(layout).containsAll(listOf("NT$ 3,210.00", "₩ 135,000.00")))
        Screen.click(layout, "Pair")
        // Picking "Pair" stores two things: that a layout has been chosen, and which one.
        assertTrue(prefs.getBoolean("converter_layout_chosen", false))
        assertEquals("PAIR", prefs.getString("converter_layout", ""))
        // On the settings screen, the text right after the "Converter layout" label is that row's
        // value, so the next item in the text list is compared.
        assertEquals("Pair", Screen.texts(settings()).let { it[it.indexOf("Converter layout") + 1] })
        Screen.click(layout, "‹ Back")
        assertTrue(layout.isFinishing)
    }

    @Test
    fun everyRowOpensItsScreenAndRecentlyDeletedCountsWhatItHolds() {
        // Only the travel and the tag are given the current time, while the account gets null. The
        // Recently deleted row must then read "2 items".
        val now = System.currentTimeMillis()
        LedgerRows.insert(app, LedgerRows.travel("t1", "Tokyo", "JPY", null, now), LedgerRows.account("a1", "Cash", null), LedgerRows.tag("g1", "Food", now))
        val settings = settings()
        // Waits until the text appears rather than reading the screen once.
        Screen.waitFor { "2 items" in Screen.texts(settings) }
        val rows = mapOf(
            "Converter layout" to ConverterLayoutActivity::class.java, "Custom rates" to ManageExchangeRatesActivity::class.java,
            "Shortcuts" to ShortcutsActivity::class.java, "Sync" to SyncActivity::class.java, "Accounts" to AccountActivity::class.java,
            "Tags" to AccountingTagActivity::class.java, "Descriptions" to AccountingDescriptionActivity::class.java,
            "Recently deleted" to RecentlyDeletedActivity::class.java, "Tutorial" to TutorialActivity::class.java,
            "Feedback" to FeedbackActivity::class.java, "About" to AboutActivity::class.java,
        )
        // Each click starts one activity, and nextStartedActivity takes started intents in order,
        // so each check sees the intent from its own click. The row name serves as the failure
        // message.
        for ((row, screen) in rows) {
            Screen.click(settings, row)
            assertEquals(row, screen.name, shadowOf(app).nextStartedActivity.component!!.className)
        }
        Screen.click(settings, "‹ Converter")
        assertTrue(settings.isFinishing)
    }

    @Test
    fun shortcutsAndSyncShowAndEditWhatTheirRowsRead() {
        val shortcuts = Robolectric.buildActivity(ShortcutsActivity::class.java).setup().get().also { Screen.settle() }
        // Turning on a single currency makes the settings row summarise it as "1 on".
        Screen.click(shortcuts, "JPY")
        assertTrue(Screen.isOn(shortcuts, "JPY"))
        assertTrue("1 on" in Screen.texts(settings()))

        val sync = Robolectric.buildActivity(SyncActivity::class.java).setup().get().also { Screen.settle() }
        // The sign-in attempt is expected to fail: a toast reports it and the status stays "Sync
        // off".
        Screen.click(sync, "Sign in to sync")
        assertEquals("Could not sign in", ShadowToast.getTextOfLatestToast())
        assertTrue("Sync off" in Screen.texts(sync))
        // The back label is built from the settings title string rather than written out, so it
        // follows that resource.
        Screen.click(sync, "‹ " + app.getString(R.string.set_title))
        assertTrue(sync.isFinishing)
    }

    @Test
    fun theTutorialRowPlaysTheCalculatorsTutorialAndDescriptionsShowTheFirstTag() {
        // The tutorial screen's started intent is taken and used to build the calculator, so any
        // extras it carries reach the calculator.
        Robolectric.buildActivity(TutorialActivity::class.java).setup()
        val calculator = calculator(shadowOf(app).nextStartedActivity)
        // The main looper is advanced two seconds so that delayed tutorial steps have run before
        // the first coach mark's text is looked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(app.getString(R.string.add_row_intro) in Screen.texts(calculator))

        val repository = ExpenseRepositoryImpl(AppModule(app).provideDatabase())
        // Default data has to exist before the descriptions screen opens without extras. Its title
        // then names the food tag.
        Io.run { repository.createDefaultData(app).toBlocking().single() }
        val descriptions = Robolectric.buildActivity(AccountingDescriptionActivity::class.java).setup().get().also { Io.settle() }
        assertEquals(app.getString(R.string.edit_descriptions_title, app.getString(R.string.food)), descriptions.title.toString())
    }
}
