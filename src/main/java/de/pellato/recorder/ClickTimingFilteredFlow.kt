package de.pellato.recorder

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects [upstream] forwarding only the truthy items to the downstream
 * collector, via [ClickTimingFilterCollector].
 */
internal class ClickTimingFilteredFlow(
    private val upstream: kotlinx.coroutines.flow.Flow<Boolean>,
) : kotlinx.coroutines.flow.Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>
    ) {
        // Each call wraps its own collector in a new filter, so every collection starts a separate
        // upstream collection.
        upstream.collect(ClickTimingFilterCollector(collector))
    }
}
