/*
 * Keeps a capped list of recent keys as a JSON array string in private SharedPreferences, beside a
 * separate last-saved key. Each change reads the list through all(), reshapes it and hands it to
 * write(), so callers get back exactly what was stored. remove and rename fix the last-saved key
 * in their own edit first.
 */
package de.pellato.recorder.storage

import android.content.Context
import androidx.core.content.edit
import org.json.JSONArray

/**
 * The most recently touched keys (most recent first, at most [LIMIT]), plus the key
 * of the last saved take. A key lies under another when it equals it or continues it
 * after a `/`.
 */
class Recents(context: Context) {

    /**
     * The preferences file and the list entry share the name KEY.
     */
    private val prefs =
        context.applicationContext.getSharedPreferences(KEY, Context.MODE_PRIVATE)

    fun all(): List<String> {
        val json = prefs.getString(KEY, null) ?: return emptyList()
        // A missing entry, or text that isn't a JSON array, gives an empty list instead of an
        // exception; empty strings are skipped.
        val array = runCatching { JSONArray(json) }.getOrNull() ?: return emptyList()
        return buildList {
            for (i in 0 until array.length()) array.optString(i).takeIf { it.isNotEmpty() }?.let { add(it) }
        }
    }

    /** Move [key] to the front (deduped), capping at [LIMIT]; returns the new list. */
    fun touch(key: String): List<String> = write(listOf(key) + all().filter { it != key })

    /**
     * Drop [key] — and any key under it — from the list, plus the last-saved
     * key if it lies under [key]. Returns the new list.
     */
    fun remove(key: String): List<String> {
        // Matching respects path segments: with key "a/b", a last-saved "a/b/c" is cleared but
        // "a/bc" is kept.
        lastSaved()?.let { if (under(it, key)) prefs.edit { remove(KEY_LAST_SAVED) } }
        return write(all().filterNot { under(it, key) })
    }

    /**
     * Repoint [from] (and any key under it) to the same location under [to], plus the
     * last-saved key. Returns the new list.
     */
    fun rename(from: String, to: String): List<String> {
        // Only the matched prefix is swapped, so renaming "a" to "x" turns "a/b" into "x/b", both
        // here and in the list below.
        lastSaved()?.let { last ->
            if (under(last, from)) prefs.edit { putString(KEY_LAST_SAVED, to + last.removePrefix(from)) }
        }
        return write(all().map { if (under(it, from)) to + it.removePrefix(from) else it })
    }

    /** The key of the most recently saved take, if any. */
    fun lastSaved(): String? = prefs.getString(KEY_LAST_SAVED, null)

    /** Record [key] as the most recently saved take. */
    fun saved(key: String) = prefs.edit { putString(KEY_LAST_SAVED, key) }

    private fun under(path: String, root: String) = path == root || path.startsWith("$root/")

    private fun write(keys: List<String>): List<String> {
        // Keeps the first LIMIT entries, which are the newest because touch puts its key in front.
        val trimmed = keys.take(LIMIT)
        prefs.edit { putString(KEY, JSONArray(trimmed).toString()) }
        return trimmed
    }

    private companion object {
        const val KEY = "recents"
        const val KEY_LAST_SAVED = "last_saved" // the most recently saved take
        const val LIMIT = 5
    }
}

/** True when this key equals [other] or sits beneath it as a '/'-separated path. */
internal fun String.under(other: String): Boolean = this == other || startsWith("$other/")
