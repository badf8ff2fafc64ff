/*
 * Holds the set of starred keys as a string set in its own SharedPreferences file. Each change
 * reads the current set, builds a new one, writes a copy back and returns the set it wrote. keyFor
 * turns a document uri into the relative key these methods expect. Lookups therefore match only
 * when callers derive their keys through keyFor.
 */
package de.pellato.recorder.storage

import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract
import androidx.core.content.edit

/**
 * Starred documents. Each entry is a document id relative to the root's tree document id
 * (see [Companion.keyFor]), stored in its own SharedPreferences.
 */
class Stars(context: Context) {

    private val prefs = context.applicationContext.getSharedPreferences("stars", Context.MODE_PRIVATE)

    /** All starred keys. */
    fun all(): Set<String> = prefs.getStringSet(KEY, emptySet()) ?: emptySet()

    fun isStarred(key: String) = key in all()

    /** Toggle [key]; returns the new set. */
    fun toggle(key: String): Set<String> = all().toMutableSet()
        .apply { if (!remove(key)) add(key) }.also(::write)

    /** Drop [key] and anything under it. */
    fun remove(key: String): Set<String> = all().filterNot { it.under(key) }.toSet().also(::write)

    /** Repoint [from] and anything under it to [to]. */
    fun rename(from: String, to: String): Set<String> =
        all().map { p -> when { p == from -> to; p.under(from) -> to + p.removePrefix(from); else -> p } }
            .toSet().also(::write)

    /** Merge [keys] into the set; returns the new set. */
    fun addAll(keys: Collection<String>): Set<String> =
        if (keys.isEmpty()) all() else all().union(keys).also(::write)

    /**
     * Stores a fresh HashSet, because a set returned by getStringSet must not be modified or
     * stored back.
     */
    private fun write(next: Set<String>) =
        prefs.edit { putStringSet(KEY, HashSet(next)) }

    /** True when this key equals [other] or lies below it. */
    private fun String.under(other: String): Boolean = this == other || startsWith("$other/")

    companion object {
        private const val KEY = "starred"

        /**
         * The star key for [uri] — its document id relative to [root]'s tree document id.
         * Returns null when [root] is unset, either id can't be read, or [uri] isn't under [root].
         */
        fun keyFor(root: Uri?, uri: Uri): String? {
            if (root == null) return null
            // If either id can't be parsed, the uri has no key and the result is null.
            val rootId = runCatching { DocumentsContract.getTreeDocumentId(root) }.getOrNull() ?: return null
            val docId = runCatching { DocumentsContract.getDocumentId(uri) }.getOrNull() ?: return null
            return when {
                // The root itself maps to the empty key.
                docId == rootId -> ""
                // With root id "p:Music", the document id "p:Music/a/b.wav" gives "a/b.wav", while
                // the sibling id "p:Music2/x" gives null.
                docId.startsWith("$rootId/") -> docId.removePrefix("$rootId/")
                else -> null
            }
        }
    }
}
