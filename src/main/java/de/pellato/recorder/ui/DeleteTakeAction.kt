/*
 * Zero-argument callback that marks a take as pending deletion by storing its URI string and full
 * name, extension included, in shared Compose state.
 */
package de.pellato.recorder.ui

import androidx.compose.runtime.MutableState

import de.pellato.recorder.storage.Take

internal class DeleteTakeAction(
    private val take: Take,
    private val deleting: MutableState<String>,
    private val deletingName: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        deleting.value = take.uri.toString()
        deletingName.value = take.name
    }
}
