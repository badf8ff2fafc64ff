/*
 * Wraps one take's uri in a single-element list so a callback taking many uris handles one take.
 */
package de.pellato.recorder.ui

import android.net.Uri
import de.pellato.recorder.storage.Take

/** Invokes [onMove] with just [take]'s uri. */
private class TakeMoveClick(
    private val onMove: (List<Uri>) -> Unit,
    private val take: Take,
) : () -> Unit {
    override fun invoke() {
        onMove(listOf(take.uri))
    }
}
