/*
 * Binds one take to a share callback, giving a no-argument click handler that forwards it.
 */
package de.pellato.recorder.ui

import de.pellato.recorder.storage.Take

/** Invokes [onShare] for a fixed [Take]. */
private class TakeShareClick(
    private val onShare: (Take) -> Unit,
    private val take: Take,
) : () -> Unit {
    override fun invoke() {
        onShare(take)
    }
}
