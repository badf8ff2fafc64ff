package de.pellato.recorder

import de.pellato.recorder.storage.Take

/**
 * A [Take] together with its storage key.
 */
data class KeyedTake(val take: Take, val key: String) {
    /** The part of the key before its last '/', or null when there is none. */
    val folder: String? get() = key.substringBeforeLast('/', "").ifEmpty { null }
}
