/*
 * Exposes RecorderViewModel.restartPlayback as a (Take) -> Unit value and forwards the take
 * directly.
 */
package de.pellato.recorder

import de.pellato.recorder.storage.Take

internal class RestartPlaybackFunction(private val viewModel: RecorderViewModel) : (Take) -> Unit {
    override fun invoke(take: Take) = viewModel.restartPlayback(take)
}
