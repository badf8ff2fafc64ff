/*
 * Zero-argument callback that marks a folder for renaming by storing its URI string and current
 * name as the rename state.
 */
package de.pellato.recorder.ui

import androidx.compose.runtime.MutableState

import de.pellato.recorder.storage.Folder

internal class RenameFolderAction(
    private val folder: Folder,
    private val renaming: MutableState<String>,
    private val renamingName: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        renaming.value = folder.uri.toString()
        renamingName.value = folder.name
    }
}
