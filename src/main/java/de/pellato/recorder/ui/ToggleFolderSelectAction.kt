/*
 * Callback that toggles a folder's selection and identifies the folder to the handler by its URI
 * string.
 */
package de.pellato.recorder.ui

import de.pellato.recorder.storage.Folder

internal class ToggleFolderSelectAction(
    private val onToggleSelect: (String) -> Unit,
    private val folder: Folder
) : () -> Unit {
    override fun invoke() {
        onToggleSelect(folder.uri.toString())
    }
}
