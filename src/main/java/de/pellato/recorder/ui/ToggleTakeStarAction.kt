/*
 * Zero-argument callback that forwards its bound take to the star-toggle handler.
 */
package de.pellato.recorder.ui

import de.pellato.recorder.storage.Take

internal class ToggleTakeStarAction(private val onToggleStar: (Take) -> Unit, private val take: Take) :
    () -> Unit {
    override fun invoke() {
        onToggleStar(take)
    }
}
