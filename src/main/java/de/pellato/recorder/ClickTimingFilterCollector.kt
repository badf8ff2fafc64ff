/*
 * Passes only true values on to the wrapped collector and drops every false one, with no
 * buffering.
 */
package de.pellato.recorder

import kotlinx.coroutines.flow.FlowCollector

/** Forwards only the truthy items. */
internal class ClickTimingFilterCollector(
    private val collector: FlowCollector<Boolean>,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value) collector.emit(value)
    }
}
