/*
 * Binds one take to an open callback so a click forwards that take.
 */
package de.pellato.recorder.ui

import de.pellato.recorder.storage.Take

/** Invokes [onOpen] for a fixed [Take]. */
private class TakeOpenClick(
    private val onOpen: (Take) -> Unit,
    private val take: Take,
) : () -> Unit {
    override fun invoke() {
        onOpen(take)
    }
}
