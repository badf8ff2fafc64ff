/*
 * Maps each recorder state to its click-timing-unknown flag and emits that flag downstream, one
 * value per state, unfiltered.
 */
package de.pellato.recorder

import de.pellato.recorder.audio.RecorderState

import kotlinx.coroutines.flow.FlowCollector

/** Forwards just [RecorderState.clickTimingUnknown] to the downstream collector. */
internal class ClickTimingMapCollector(
    private val collector: FlowCollector<Boolean>,
) : FlowCollector<RecorderState> {
    override suspend fun emit(state: RecorderState) {
        collector.emit(state.clickTimingUnknown)
    }
}
