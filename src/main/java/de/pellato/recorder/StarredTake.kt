package de.pellato.recorder

import de.pellato.recorder.storage.Take

/**
 * A starred take. [key] is the take's full storage path; [folder] is the part of [key] before the
 * last '/', or null when the take has no enclosing folder.
 */
data class StarredTake(
    val take: Take,
    val key: String,
) {
    /**
     * "a/b/c.wav" gives "a/b"; "c.wav" and "/c.wav" both give null.
     */
    val folder: String?
        get() = key.substringBeforeLast('/', "").takeIf { it.isNotEmpty() }
}
