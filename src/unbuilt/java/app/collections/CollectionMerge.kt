/*
 * Helpers that merge collections and drop empty scopes, giving insertion-ordered results.
 */
package app.collections

import containers.ScopeSet
import scopes.Scope

/**
 * Returns the receiver, possibly null, when the argument is empty. A LinkedHashSet receiver is
 * changed in place; any other receiver is copied into a new set, which drops duplicates.
 */
fun <T> Collection<T>?.mergeCollections(collection: Collection<T>): Collection<T>? {
    return when {
        collection.isEmpty() -> this
        this == null -> collection

        else -> when (this) {
            is LinkedHashSet<T> -> {
                addAll(collection)
                this
            }
            else -> LinkedHashSet(this).apply { addAll(collection) }
        }
    }
}

fun Iterable<Scope?>.filterValidScopes() : ScopeSet<Scope> {
    val i = iterator()
    val result = ScopeSet<Scope>()
    /** 不在这里使用 filter 函数，因为 filter 不保留集合类型 */
    while (i.hasNext()) {
        val item = i.next()
        // Null items and Scope.Empty, compared by identity, are skipped.
        if (item != null && item !== Scope.Empty) {
            result.add(item)
        }
    }

    return result
}
