/*
 * Wraps restartPlayback as a one-argument function that forwards the given take.
 */
package de.pellato.recorder

import de.pellato.recorder.storage.Take

private class RestartPlaybackRef(private val viewModel: RecorderViewModel) : Function1<Take, Unit> {
    override fun invoke(take: Take) {
        viewModel.restartPlayback(take)
    }
}
