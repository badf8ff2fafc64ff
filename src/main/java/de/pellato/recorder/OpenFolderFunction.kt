/*
 * Exposes RecorderViewModel.openFolder as a (Folder) -> Unit value and passes the folder through
 * untouched.
 */
package de.pellato.recorder

import de.pellato.recorder.storage.Folder

internal class OpenFolderFunction(private val viewModel: RecorderViewModel) : (Folder) -> Unit {
    override fun invoke(folder: Folder) = viewModel.openFolder(folder)
}
