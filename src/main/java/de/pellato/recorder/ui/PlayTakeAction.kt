/*
 * Zero-argument callback that forwards its bound take to the play handler.
 */
package de.pellato.recorder.ui

import de.pellato.recorder.storage.Take

internal class PlayTakeAction(private val onPlay: (Take) -> Unit, private val take: Take) :
    () -> Unit {
    override fun invoke() {
        onPlay(take)
    }
}
