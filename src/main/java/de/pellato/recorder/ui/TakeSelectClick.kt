/*
 * Turns a click into a selection toggle for one take, identified by its uri string.
 */
package de.pellato.recorder.ui

import de.pellato.recorder.storage.Take

/** Toggles [take]'s selection, keyed by its uri string. */
private class TakeSelectClick(
    private val onToggleSelect: (String) -> Unit,
    private val take: Take,
) : () -> Unit {
    override fun invoke() {
        onToggleSelect(take.uri.toString())
    }
}
