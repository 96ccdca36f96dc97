/*
 * Robolectric tests that drive the feedback compose, inbox and thread screens and the app's
 * feedback repository against a local FeedbackServer. Before each test the server's address goes
 * into the feedback.server system property, and after each test the server is stopped and the
 * property cleared. Tests send through the repository or the screens, then check three things: the
 * screens' texts, the threads fetched back, and the messages the server recorded for the device id
 * that the app keeps in the default preferences. The server field can be replaced mid-test, and
 * the property must then be pointed at the new address.
 */
package tiny.exchangerate.ui.settings

import android.app.Activity
import feedbackserver.FeedbackServer
import kotlinx.coroutines.runBlocking
import of.DeviceInfo
import of.FeedbackCategory
import of.FeedbackResult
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testing.Screen
import tiny.exchangerate.RateApplication

@RunWith(RobolectricTestRunner::class)
class FeedbackTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use asks the current RateApplication for its repository instead of
     * capturing one when the test object is built.
     */
    private val repository get() = RateApplication.instance().feedbackRepository()
    /**
     * JUnit builds a new test object for each test, so each test starts its own server; it is a
     * var so the retry test can swap in a new one, which the After method then stops.
     */
    private var server = FeedbackServer().start()
    private val device = DeviceInfo("android", "5.0.7", "Android 15 (SDK 35)", "robolectric", "en-US")

    /**
     * Read on each use, so it gives whatever id the app has stored by then; an absent key reads as
     * the empty default.
     */
    private val deviceId get() = app.getSharedPreferences("default", 0).getString("feedback_device_id", "")!!

    @Before
    fun pointTheAppAtTheServer() {
        Screen.reviveFrames()
        // Set before any screen is built or message sent, so they see this test's server address.
        System.setProperty("feedback.server", server.address)
    }

    @After
    fun stopTheServer() {
        server.stop()
        System.clearProperty("feedback.server")
    }

    /**
     * runBlocking waits on the test thread for the suspending send; every send here is a bug
     * report, and the empty string is the email.
     */
    private fun send(message: String) = runBlocking { repository.send(FeedbackCategory.BUG, message, "", device) }

    /**
     * fetchThreads may give null; the !! makes that fail the test at the call.
     */
    private fun threads() = runBlocking { repository.fetchThreads()!! }

    /**
     * Exact membership among the texts Screen collects, not a substring search.
     */
    private fun Activity.shows(text: String) = text in Screen.texts(this)

    @Test
    fun aMessageSentFromTheScreenReachesTheServerAndOpensTheInbox() {
        // setup() takes the activity through create, start and resume before the test types into
        // it.
        val activity = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        Screen.click(activity, "Bug")
        Screen.type(activity, "What would you like to tell us?", "The widget shows yesterday")
        Screen.type(activity, "Email (optional)", "me@example.com")
        Screen.click(activity, "Send")
        // The toast, the server record, the single BUG thread and the started inbox are checked
        // only after the screen is finishing.
        Screen.waitFor { activity.isFinishing }
        assertEquals("Thanks, your feedback was sent", ShadowToast.getTextOfLatestToast())
        // The server records only the message text; the email typed above is not among the
        // messages.
        assertEquals(listOf("The widget shows yesterday"), server.messages(deviceId))
        assertEquals(FeedbackCategory.BUG, threads().single().topic)
        assertEquals(FeedbackInboxActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun theServiceTurnsBadInputAndAnUnreachableServerIntoResults() {
        // Each bad input returns its own result value, and the check after these three shows that
        // none of them reached the server.
        assertEquals(FeedbackResult.Empty, send("  \n"))
        assertEquals(FeedbackResult.TooLong, send("x".repeat(2001)))
        assertEquals(FeedbackResult.InvalidEmail, runBlocking { repository.send(FeedbackCategory.OTHER, "Hi", "not an address", device) })
        assertEquals(emptyList<String>(), server.messages(deviceId))
        // With the server down, send still returns a result, of type Failed, instead of throwing.
        server.stop()
        assertTrue(send("Hi") is FeedbackResult.Failed)
    }

    @Test
    fun theInboxListsTheDevicesThreadsAndMarksTheOnesWithANewReply() {
        // Before the device has any threads, feedback opens the compose screen.
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        FeedbackInboxActivity.launch(caller)
        assertEquals(FeedbackActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        send("First")
        send("Second")
        // Only the first listed thread gets a reply, so exactly one thread should carry the New
        // reply mark.
        server.reply(threads().first().id, "Thanks, fixed in the next version")
        val inbox = Robolectric.buildActivity(FeedbackInboxActivity::class.java).setup().get()
        // Waiting for the second message means the fetched list is on screen before the reply text
        // is checked.
        Screen.waitFor { inbox.shows("Second") }
        assertTrue(inbox.shows("Thanks, fixed in the next version"))
        assertEquals(1, Screen.texts(inbox).count { it == "New reply" })
        // Now that threads exist, launch opens the inbox instead of the compose screen.
        FeedbackInboxActivity.launch(caller)
        assertEquals(FeedbackInboxActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun aReplyFromTheThreadScreenReachesTheServerAndTheThreadIsMarkedRead() {
        send("Can I export to CSV?")
        val id = threads().single().id
        server.reply(id, "Yes, from the ledger menu")
        val thread = Robolectric.buildActivity(FeedbackThreadActivity::class.java, FeedbackThreadActivity.createIntent(app, id))
            .setup().get()
        // Both conditions must hold: the reply is on screen, and the repository reports that the
        // thread has no unread reply once it has been opened.
        Screen.waitFor { thread.shows("Yes, from the ledger menu") && !threads().single().hasUnread }
        assertTrue(thread.shows("Answered"))
        Screen.type(thread, "Reply", "Found it, thanks")
        Screen.click(thread, "Send")
        // The draft is cleared (the hint is back) and the reply is a bubble of the thread.
        Screen.waitFor { thread.shows("Reply") && thread.shows("Found it, thanks") }
        // The server keeps the whole exchange in order: the device's message, the server's reply,
        // then the reply sent from this screen.
        assertEquals(listOf("Can I export to CSV?", "Yes, from the ledger menu", "Found it, thanks"), server.messages(deviceId))
    }

    @Test
    fun aFailedFetchKeepsWhatWasLoadedAndTheInboxOffersARetry() {
        send("Hello")
        val id = threads().single().id
        // The controller is kept so the test can drive the activity's lifecycle later.
        val controller = Robolectric.buildActivity(FeedbackThreadActivity::class.java, FeedbackThreadActivity.createIntent(app, id)).setup()
        Screen.waitFor { controller.get().shows("Hello") }
        server.stop()
        // Pause then resume with the server stopped, so the screen goes through a resume that
        // cannot reach the server.
        controller.pause().resume()
        Screen.settle()
        // Settle, wait 200 ms for background work, and settle again, so results posted back to the
        // main thread are handled before the checks.
        Thread.sleep(200)
        Screen.settle()
        assertTrue(controller.get().shows("Hello"))
        assertFalse(controller.get().shows("Could not load your feedback."))

        val inbox = Robolectric.buildActivity(FeedbackInboxActivity::class.java).setup().get()
        Screen.waitFor { inbox.shows("Could not load your feedback.") }
        // A fresh server has no messages for this device, so after Retry the inbox should show its
        // empty state instead of the error; the property must be re-pointed because the new server
        // has its own address.
        server = FeedbackServer().start()
        System.setProperty("feedback.server", server.address)
        Screen.click(inbox, "Retry")
        Screen.waitFor { inbox.shows("You have not sent any feedback yet.") }
    }
}
