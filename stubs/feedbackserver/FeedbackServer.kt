/*
 * Stand-in for the feedback server, which cannot be had here: a small working HTTP server on this
 * machine that keeps threads per device, with the developer's replies and read marks, in memory.
 * The app reaches it through the "feedback.server" setting (README). Not part of the app proper.
 */
package feedbackserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.UUID

class FeedbackServer(port: Int = 0) {
    private class Message(val text: String, val fromDeveloper: Boolean, val timestamp: Long)
    private class Thread(val id: String, val topic: String, val date: Long, val details: JSONObject) {
        val messages = mutableListOf<Message>()
        var readAt = 0L
    }

    private val threads = mutableMapOf<String, MutableList<Thread>>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    /** The base address to give the app, e.g. http://localhost:4711. */
    val address get() = "http://localhost:${server.address.port}"

    init {
        server.createContext("/devices/") { exchange -> exchange.use { handle(it) } }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    /** The developer answers a thread; the next fetch marks it as having a new reply. */
    @Synchronized
    fun reply(threadId: String, text: String) {
        threads.values.flatten().first { it.id == threadId }.messages += Message(text, true, now())
    }

    /** Every message the server holds for a device, oldest first. */
    @Synchronized
    fun messages(device: String): List<String> = threads[device].orEmpty().flatMap { thread -> thread.messages.map { it.text } }

    private var clock = 0L

    /** Strictly increasing, so a read mark and a reply in the same millisecond stay ordered. */
    private fun now() = maxOf(System.currentTimeMillis(), clock + 1).also { clock = it }

    @Synchronized
    private fun handle(exchange: HttpExchange) {
        // /devices/{device}/threads[/{id}/(messages|read)]
        val parts = exchange.requestURI.path.trim('/').split('/')
        val device = parts.getOrNull(1)
        val body = exchange.requestBody.bufferedReader().readText().ifBlank { "{}" }
        val list = threads.getOrPut(device ?: "") { mutableListOf() }
        val thread = parts.getOrNull(3)?.let { id -> list.firstOrNull { it.id == id } }
        when {
            device == null || parts.getOrNull(2) != "threads" -> send(exchange, 404, "{}")
            parts.size == 3 && exchange.requestMethod == "GET" -> send(exchange, 200, JSONArray(list.map(::toJson)).toString())
            parts.size == 3 && exchange.requestMethod == "POST" -> {
                val json = JSONObject(body)
                val created = Thread(UUID.randomUUID().toString(), json.getString("topic"), now(), json)
                created.messages += Message(json.getString("message"), false, created.date)
                list += created
                send(exchange, 201, toJson(created).toString())
            }
            thread == null || exchange.requestMethod != "POST" -> send(exchange, 404, "{}")
            parts.getOrNull(4) == "messages" -> {
                thread.messages += Message(JSONObject(body).getString("text"), false, now())
                send(exchange, 201, toJson(thread).toString())
            }
            parts.getOrNull(4) == "read" -> {
                thread.readAt = now()
                send(exchange, 200, toJson(thread).toString())
            }
            else -> send(exchange, 404, "{}")
        }
    }

    private fun toJson(thread: Thread) = JSONObject()
        .put("id", thread.id)
        .put("topic", thread.topic)
        .put("date", thread.date)
        .put("status", if (thread.messages.last().fromDeveloper) "answered" else "open")
        .put("hasNewReply", thread.messages.any { it.fromDeveloper && it.timestamp > thread.readAt })
        .put("messages", JSONArray(thread.messages.map {
            JSONObject().put("text", it.text).put("fromDeveloper", it.fromDeveloper).put("timestamp", it.timestamp)
        }))

    private fun send(exchange: HttpExchange, status: Int, text: String) {
        val bytes = text.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
