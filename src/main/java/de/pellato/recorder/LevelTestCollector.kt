package de.pellato.recorder

import de.pellato.recorder.audio.RecorderState

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/** Tracks the level-test peak and live level from a state stream while a level test is running. */
internal class LevelTestCollector(
    private val model: RecorderViewModel,
) : FlowCollector<RecorderState> {
    override suspend fun emit(state: RecorderState) {
        // A null level test stays null, so levels that arrive while no test is running are
        // ignored.
        model._levelTest.update { current -> current?.copy(peak = maxOf(current.peak, state.level), heard = state.level) }
    }
}
