package de.pellato.recorder.storage

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/** The star and note maps as one portable JSON document. */
data class LibraryData(val stars: Set<String>, val notes: Map<String, String>) {

    /**
     * Keys are sorted so the same maps always give the same text; the output is indented two
     * spaces.
     */
    fun toJson(): String = JSONObject().apply {
        put(MARKER, 1)
        put(STARS, JSONArray(stars.toSortedSet()))
        put(NOTES, JSONObject(notes.toSortedMap()))
    }.toString(2)

    companion object {
        // Present on every export; absent from anything else. It is what tells
        // some other JSON file apart from one of these.
        private const val MARKER = "titletrack_stars_notes"
        private const val STARS = "stars"
        private const val NOTES = "notes"

        /** The two maps from [text], or null when it is not data this app wrote. */
        fun fromJson(text: String): LibraryData? = try {
            val root = JSONObject(text)
            // Only the marker's presence is checked, not its value.
            if (!root.has(MARKER)) null else LibraryData(
                stars = root.optJSONArray(STARS).strings().toSet(),
                notes = (root.optJSONObject(NOTES) ?: JSONObject()).let { notes ->
                    notes.keys()
                        .asSequence()
                        // Blank keys and empty notes are dropped.
                        .mapNotNull { key ->
                            notes.optString(key).trim().takeIf { key.isNotBlank() && it.isNotEmpty() }
                                ?.let { key to it }
                        }.toMap()
                },
            )
        } catch (e: JSONException) {
            // Text that is not JSON, or whose root is not an object, gives null instead of
            // throwing.
            null
        }

        // A missing array gives an empty list; entries are trimmed and blank ones dropped.
        private fun JSONArray?.strings(): List<String> =
            this?.let { array -> (0 until array.length()).mapNotNull { array.optString(it).trim().takeIf(String::isNotBlank) } } ?: emptyList()
    }
}
