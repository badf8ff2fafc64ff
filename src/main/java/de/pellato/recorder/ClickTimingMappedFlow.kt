package de.pellato.recorder

import de.pellato.recorder.audio.RecorderState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects [upstream] mapping each item to its [RecorderState.clickTimingUnknown]
 * flag before forwarding to the downstream collector, via [ClickTimingMapCollector].
 */
internal class ClickTimingMappedFlow(
    private val upstream: kotlinx.coroutines.flow.Flow<RecorderState>,
) : kotlinx.coroutines.flow.Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>
    ) {
        // Each collect call starts a fresh upstream collection, and this flow keeps no state
        // between collections.
        upstream.collect(ClickTimingMapCollector(collector))
    }
}
