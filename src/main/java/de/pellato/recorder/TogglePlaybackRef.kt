/*
 * Exposes togglePlayback as a two-argument function, passing the take and its Long argument
 * straight through to the view model.
 */
package de.pellato.recorder

import de.pellato.recorder.storage.Take

private class TogglePlaybackRef(private val viewModel: RecorderViewModel) : Function2<Take, Long, Unit> {
    override fun invoke(take: Take, atMs: Long) {
        viewModel.togglePlayback(take, atMs)
    }
}
