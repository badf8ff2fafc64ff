package de.pellato.recorder.storage

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit

/** Free text attached to a title, by title path. */
class Notes(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences("notes", Context.MODE_PRIVATE)

    /**
     * Values that are not strings are left out.
     */
    fun all(): Map<String, String> = prefs.all.mapNotNull { (key, value) ->
        (value as? String)?.let { key to it }
    }.toMap()

    /**
     * A title with no note reads as an empty string.
     */
    fun get(key: String): String = prefs.getString(key, null).orEmpty()

    /** Stores [text] for a title; blank text removes the note. */
    fun set(key: String, text: String): Map<String, String> {
        val cleaned = text.trim()
        prefs.edit {
            if (cleaned.isEmpty()) remove(key) else putString(key, cleaned)
        }
        return all()
    }

    /**
     * Adds the [incoming] notes for titles that have none here, and keeps any
     * local note already present.
     */
    fun fillMissing(incoming: Map<String, String>): Map<String, String> {
        // Any stored key counts as present, whatever its value type.
        val existing = prefs.all.keys
        // Stored text is trimmed, the same as what set writes.
        val additions = incoming
            .filter { (key, text) -> key.isNotBlank() && text.trim().isNotEmpty() && key !in existing }
            .mapValues { (_, text) -> text.trim() }
        if (additions.isNotEmpty()) {
            prefs.edit { additions.forEach { (key, text) -> putString(key, text) } }
        }
        return all()
    }

    /** Removes the note at [key] and those under it. */
    fun remove(key: String): Map<String, String> {
        val doomed = prefs.all.keys.filter { under(it, key) }
        if (doomed.isNotEmpty()) prefs.edit { doomed.forEach { remove(it) } }
        return all()
    }

    /**
     * Moves the notes at [from] and under it to [to]; the full path is the key,
     * so a note follows its renamed title or folder. A note already at the
     * target is overwritten.
     */
    fun rename(from: String, to: String): Map<String, String> {
        val moved = prefs.all.mapNotNull { (key, value) ->
            val text = value as? String ?: return@mapNotNull null
            if (under(key, from)) key to text else null
        }
        if (moved.isEmpty()) return all()
        prefs.edit {
            moved.forEach { (key, text) ->
                remove(key)
                // For from "a/b" and to "x", key "a/b" becomes "x" and "a/b/c" becomes "x/c".
                val target = if (key == from) to else to + key.removePrefix(from)
                putString(target, text)
            }
        }
        return all()
    }

    /**
     * Matches the key itself or paths below it: "a/b" covers "a/b/c" but not "a/bc".
     */
    private fun under(key: String, other: String) = key == other || key.startsWith("$other/")
}
