/*
 * Marks one take as the delete target by writing its uri string and full name into shared states.
 */
package de.pellato.recorder.ui

import androidx.compose.runtime.MutableState
import de.pellato.recorder.storage.Take

/** Requests the delete confirmation for [take]. */
private class TakeDeleteClick(
    private val take: Take,
    private val deleting: MutableState<String?>,
    private val deletingName: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        deleting.value = take.uri.toString()
        // The full name is kept, extension included.
        deletingName.value = take.name
    }
}
