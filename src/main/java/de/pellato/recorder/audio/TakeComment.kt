package de.pellato.recorder.audio

/**
 * The single line of text in a take file's user-comment tag: everything the file
 * itself has to say about how it was made. Example — "bpm=96 gain=+15".
 */
object TakeComment {
    /**
     * The '=' in each key lets substringAfter land right on the value.
     */
    private const val BPM_KEY = "bpm="
    private const val GAIN_KEY = "gain="

    /**
     * `"bpm=96 gain=+15"` — whichever parts exist.
     */
    fun format(bpm: Float?, gainDb: Int): String = buildString {
        // A null bpm is simply left out.
        if (bpm != null) append(BPM_KEY).append(trimZeros(bpm))
        if (gainDb != 0) {
            // The space goes in only if bpm was written.
            if (isNotEmpty()) append(' ')
            // Int.toString prints only the minus sign, so the plus is added by hand. Zero gain is
            // never written, so gainDb reads it back as null.
            append(GAIN_KEY).append(if (gainDb > 0) "+" else "").append(gainDb)
        }
    }

    /** The bpm a comment says, or null if it never did. */
    fun bpm(text: String): Float? =
        text.substringAfter(BPM_KEY, "")
            .takeWhile { it.isDigit() || it == '.' }
            .toFloatOrNull()

    /** The gain a comment says, or null if it never did. */
    fun gainDb(text: String): Int? =
        text.substringAfter(GAIN_KEY, "")
            .takeWhile { it.isDigit() || it == '+' || it == '-' }
            .removePrefix("+")
            .toIntOrNull()

    /** 96.0 is written `96`, not `96.0`. */
    fun trimZeros(bpm: Float): String {
        val whole = bpm.toInt()
        return if (bpm == whole.toFloat()) whole.toString() else bpm.toString()
    }
}
