/*
 * Binds one take to a play callback, giving a no-argument click handler for it.
 */
package de.pellato.recorder.ui

import de.pellato.recorder.storage.Take

/** Invokes [onPlay] for a fixed [Take]. */
private class TakePlayClick(
    private val onPlay: (Take) -> Unit,
    private val take: Take,
) : () -> Unit {
    override fun invoke() {
        onPlay(take)
    }
}
