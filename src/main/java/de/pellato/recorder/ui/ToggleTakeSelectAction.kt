/*
 * Callback that toggles a take's selection and passes the take's URI string as its identifier.
 */
package de.pellato.recorder.ui

import de.pellato.recorder.storage.Take

internal class ToggleTakeSelectAction(
    private val onToggleSelect: (String) -> Unit,
    private val take: Take
) : () -> Unit {
    override fun invoke() {
        onToggleSelect(take.uri.toString())
    }
}
