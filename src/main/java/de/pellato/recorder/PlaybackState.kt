package de.pellato.recorder

import android.net.Uri
import de.pellato.recorder.storage.Take

/** The take that plays (or is paused), where it stands and whether it loops. */
data class PlaybackState(
    val take: Take? = null,
    val playing: Boolean = false,
    val positionMs: Long = 0L,
    val durationMs: Long = 0L,
    val loop: Boolean = false,
) {
    val uri: Uri? get() = take?.uri
}
