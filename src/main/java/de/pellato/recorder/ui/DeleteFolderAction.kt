/*
 * Zero-argument callback that marks a folder as pending deletion by storing its URI string and
 * name in two shared Compose states.
 */
package de.pellato.recorder.ui

import androidx.compose.runtime.MutableState

import de.pellato.recorder.storage.Folder

internal class DeleteFolderAction(
    private val folder: Folder,
    private val deleting: MutableState<String>,
    private val deletingName: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        deleting.value = folder.uri.toString()
        deletingName.value = folder.name
    }
}
