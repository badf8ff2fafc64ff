package de.pellato.recorder

import java.text.Normalizer
import java.util.Locale

/**
 * One library search: the words the user typed, matched against a take's key
 * and note. Diacritics count as equal, so "banjo" finds "Banjóé". Build one
 * with [of], then test each take with [matches].
 */
 class TakeQuery private constructor(
    private val words: List<String>,
) {
    /** Whether the take — its [key] plus [note], diacritics ignored — matches. */
    fun matches(key: String, note: String?): Boolean {
        // Query words never hold whitespace, so the newline keeps a word from matching across the
        // end of the key and the start of the note.
        val target = normalizeSearch(if (note.isNullOrEmpty()) key else "$key\n$note")
        return words.all(target::contains)
    }

    companion object {
        /** The query for [text], or null when it holds no word. */
        fun of(text: String): TakeQuery? {
            // The filter drops the empty piece that leading whitespace leaves, so blank input
            // yields null.
            val words = normalizeSearch(text).split(Regex("\\s+")).filter(String::isNotEmpty)
            return words.takeIf { it.isNotEmpty() }?.let(::TakeQuery)
        }

        /** [s] lower-cased with diacritics decomposed and stripped ("Banjóé" -> "banjoe"). */
        private fun normalizeSearch(s: String): String =
            Normalizer.normalize(s, Normalizer.Form.NFD).replace(MARKS_TO_DROP, "").lowercase(Locale.ROOT)

        private val MARKS_TO_DROP = Regex("\\p{Mn}+")
    }
}
