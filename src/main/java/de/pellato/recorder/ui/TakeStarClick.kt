/*
 * Binds one take to a star-toggle callback, giving a no-argument click handler.
 */
package de.pellato.recorder.ui

import de.pellato.recorder.storage.Take

/** Stars/unstars a take. */
private class TakeStarClick(
    private val onToggleStar: (Take) -> Unit,
    private val take: Take,
) : () -> Unit {
    override fun invoke() {
        onToggleStar(take)
    }
}
