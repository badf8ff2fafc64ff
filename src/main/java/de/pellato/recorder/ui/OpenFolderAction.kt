/*
 * Zero-argument callback that binds one folder and forwards it to the open handler.
 */
package de.pellato.recorder.ui

import de.pellato.recorder.storage.Folder

internal class OpenFolderAction(private val onOpenFolder: (Folder) -> Unit, private val folder: Folder) :
    () -> Unit {
    override fun invoke() {
        onOpenFolder(folder)
    }
}
