package feedback

import android.util.Patterns
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import of.DeviceInfo
import of.FeedbackCategory
import of.FeedbackResult
import org.json.JSONArray
import org.json.JSONObject
import ui.PreferenceStore
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID

data class FeedbackMessage(val text: String, val fromDeveloper: Boolean, val timestamp: Long)

/**
 * A conversation with the developer. hasNewReply (the inbox's name) and hasUnread (the thread
 * screen's) are the same flag: a developer message came after the thread was last read.
 */
data class FeedbackThread(
    val id: String,
    val topic: FeedbackCategory,
    val date: Long,
    val status: String,
    val hasNewReply: Boolean,
    val messages: List<FeedbackMessage>,
) {
    val hasUnread get() = hasNewReply
}

enum class SendResult { Success, Empty, TooLong, Failed }

/** The threads last fetched, kept in the default store; null before any. */
class FeedbackStore(private val prefs: PreferenceStore) {
    var snapshot: String?
        get() = prefs.getString("feedback_snapshot", "").ifEmpty { null }
        set(value) = prefs.putString("feedback_snapshot", value.orEmpty())
}

class FeedbackModule(val store: FeedbackStore, val repository: FeedbackRepository)

/**
 * The client of the feedback server: new messages, the device's threads, replies and read marks.
 * The server's base address comes from the "feedback.server" setting (a system property); without
 * it every call fails. Threads are kept per device, under an id made once and stored.
 */
class FeedbackRepository(private val prefs: PreferenceStore, private val store: FeedbackStore) {
    private val deviceId: String
        get() = prefs.getString("feedback_device_id", "").ifEmpty {
            UUID.randomUUID().toString().also { prefs.putString("feedback_device_id", it) }
        }

    /** The rules come first: a blank message, one over MAX_LENGTH, or an email that is not one. */
    suspend fun send(category: FeedbackCategory, message: String, email: String, device: DeviceInfo): FeedbackResult {
        when {
            message.isBlank() -> return FeedbackResult.Empty
            message.length > MAX_LENGTH -> return FeedbackResult.TooLong
            email.isNotBlank() && !Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches() -> return FeedbackResult.InvalidEmail
        }
        val body = JSONObject().put("topic", category.name).put("message", message).put("email", email.trim())
            .put("platform", device.platform).put("appVersion", device.appVersion).put("osVersion", device.osVersion)
            .put("device", device.device).put("locale", device.locale)
        return try {
            call("POST", "threads", body)
            FeedbackResult.Sent
        } catch (e: IOException) {
            FeedbackResult.Failed
        }
    }

    /** Null when the server cannot be reached or answers with an error. */
    suspend fun fetchThreads(): List<FeedbackThread>? = try {
        val json = JSONArray(call("GET", "threads", null))
        store.snapshot = json.toString()
        (0 until json.length()).map { parse(json.getJSONObject(it)) }
    } catch (e: IOException) {
        null
    }

    /** Whether a thread of the device has a reply not read yet; the settings screen's feedback row shows it. */
    inner class ReplyStatus {
        suspend fun hasNewReply(): Boolean = fetchThreads()?.any { it.hasNewReply } ?: false
    }

    val replyStatus = ReplyStatus()

    suspend fun sendReply(threadId: String, text: String): SendResult {
        if (text.isBlank()) return SendResult.Empty
        if (text.length > MAX_LENGTH) return SendResult.TooLong
        return try {
            call("POST", "threads/$threadId/messages", JSONObject().put("text", text))
            SendResult.Success
        } catch (e: IOException) {
            SendResult.Failed
        }
    }

    suspend fun markRead(threadId: String) {
        try {
            call("POST", "threads/$threadId/read", JSONObject())
        } catch (e: IOException) {
            // The mark is sent again on the next visit while the thread is still unread.
        }
    }

    private fun parse(json: JSONObject): FeedbackThread {
        val messages = json.getJSONArray("messages")
        return FeedbackThread(
            json.getString("id"),
            FeedbackCategory.valueOf(json.getString("topic")),
            json.getLong("date"),
            json.getString("status"),
            json.getBoolean("hasNewReply"),
            (0 until messages.length()).map { messages.getJSONObject(it) }.map {
                FeedbackMessage(it.getString("text"), it.getBoolean("fromDeveloper"), it.getLong("timestamp"))
            },
        )
    }

    private suspend fun call(method: String, path: String, body: JSONObject?): String = withContext(Dispatchers.IO) {
        val base = System.getProperty("feedback.server") ?: throw IOException("no feedback.server setting")
        val connection = URL("${base.trimEnd('/')}/devices/$deviceId/$path").openConnection() as HttpURLConnection
        try {
            connection.requestMethod = method
            connection.connectTimeout = 10_000
            connection.readTimeout = 10_000
            if (body != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                connection.outputStream.use { it.write(body.toString().toByteArray()) }
            }
            if (connection.responseCode !in 200..299) throw IOException("HTTP ${connection.responseCode}")
            connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            connection.disconnect()
        }
    }

    companion object {
        const val MAX_LENGTH = 2000
    }
}
