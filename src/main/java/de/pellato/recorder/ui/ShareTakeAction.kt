/*
 * Zero-argument callback that forwards its bound take to the share handler.
 */
package de.pellato.recorder.ui

import de.pellato.recorder.storage.Take

internal class ShareTakeAction(private val onShare: (Take) -> Unit, private val take: Take) :
    () -> Unit {
    override fun invoke() {
        onShare(take)
    }
}
