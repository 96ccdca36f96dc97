/*
 * Stand-in for the Firebase Realtime Database client (not served here), with only what the app
 * calls. It reads the JSON tree that the system property
 * "firebase.database" names (a file path or a URL, e.g. of a local server) and answers queries over
 * it itself: child paths, ordering by key, startAt/endAt bounds. A single-value listener is called
 * on the caller's thread.
 */
package com.google.firebase.database

import org.json.JSONObject
import java.io.File
import java.net.URL

class FirebaseDatabase private constructor() {
    fun getReference(path: String): DatabaseReference = DatabaseReference(path.split('/').filter { it.isNotEmpty() })

    companion object {
        private val instance = FirebaseDatabase()

        @JvmStatic
        fun getInstance(): FirebaseDatabase = instance

        /** The whole tree, read again at each query so that a changed source is seen. */
        internal fun tree(): JSONObject {
            val source = System.getProperty("firebase.database")
                ?: throw DatabaseException("No database: set the system property firebase.database")
            val text = if (source.contains("://")) URL(source).readText() else File(source).readText()
            return JSONObject(text)
        }
    }
}

open class Query internal constructor(
    internal val path: List<String>,
    private val orderedByKey: Boolean = false,
    private val start: String? = null,
    private val end: String? = null,
) {
    fun orderByKey(): Query = Query(path, true, start, end)

    fun startAt(value: String): Query = Query(path, orderedByKey, value, end)

    fun endAt(value: String): Query = Query(path, orderedByKey, start, value)

    fun addListenerForSingleValueEvent(listener: ValueEventListener) {
        val snapshot = try {
            var node: Any? = FirebaseDatabase.tree()
            for (key in path) node = (node as? JSONObject)?.opt(key)
            DataSnapshot(path.lastOrNull(), bounded(node))
        } catch (e: Exception) {
            listener.onCancelled(DatabaseError(e.message ?: e.toString()))
            return
        }
        listener.onDataChange(snapshot)
    }

    private fun bounded(node: Any?): Any? {
        if (node !is JSONObject || (start == null && end == null && !orderedByKey)) return node
        val kept = JSONObject()
        node.keys().asSequence().sortedWith(KEY_ORDER)
            .filter { (start == null || KEY_ORDER.compare(it, start) >= 0) && (end == null || KEY_ORDER.compare(it, end) <= 0) }
            .forEach { kept.put(it, node.get(it)) }
        return kept
    }

    internal companion object {
        /** Firebase's key order: keys that are 32-bit integers first, numerically, then the rest as text. */
        val KEY_ORDER = Comparator<String> { a, b ->
            val x = a.toIntOrNull()
            val y = b.toIntOrNull()
            when {
                x != null && y != null -> x.compareTo(y)
                x != null -> -1
                y != null -> 1
                else -> a.compareTo(b)
            }
        }
    }
}

class DatabaseReference internal constructor(path: List<String>) : Query(path) {
    fun child(pathString: String): DatabaseReference = DatabaseReference(path + pathString.split('/').filter { it.isNotEmpty() })
}

class DataSnapshot internal constructor(val key: String?, private val node: Any?) {
    fun exists(): Boolean = node != null && node != JSONObject.NULL

    /** A leaf's value (a number, text or boolean); a map for an inner node. */
    val value: Any?
        get() = when (node) {
            null, JSONObject.NULL -> null
            is JSONObject -> children.associate { it.key to it.value }
            else -> node
        }

    val children: Iterable<DataSnapshot>
        get() = (node as? JSONObject)?.let { obj -> obj.keys().asSequence().sortedWith(Query.KEY_ORDER).map { DataSnapshot(it, obj.get(it)) }.toList() }
            ?: emptyList()

    val childrenCount: Long
        get() = (node as? JSONObject)?.length()?.toLong() ?: 0L
}

class DatabaseException(message: String) : RuntimeException(message)
