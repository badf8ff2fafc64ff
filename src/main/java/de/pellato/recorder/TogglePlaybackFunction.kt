/*
 * Forwards a take and a start offset in milliseconds to RecorderViewModel.togglePlayback, keeping
 * the argument order.
 */
package de.pellato.recorder

import de.pellato.recorder.storage.Take

internal class TogglePlaybackFunction(private val viewModel: RecorderViewModel) : (Take, Long) -> Unit {
    override fun invoke(take: Take, startMs: Long) = viewModel.togglePlayback(take, startMs)
}
