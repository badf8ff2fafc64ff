/*
 * Zero-argument callback that forwards its bound take to the open handler.
 */
package de.pellato.recorder.ui

import de.pellato.recorder.storage.Take

internal class OpenTakeAction(private val onOpen: (Take) -> Unit, private val take: Take) :
    () -> Unit {
    override fun invoke() {
        onOpen(take)
    }
}
