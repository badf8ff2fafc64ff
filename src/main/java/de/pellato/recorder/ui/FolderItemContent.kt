/*
 * Renders one folder row of a lazy list by index and wires the row's open, select, rename and
 * delete events to small callback objects. Rename and delete write into the shared MutableState
 * pairs, while open and select forward the folder or its URI string to the given lambdas.
 */
package de.pellato.recorder.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import de.pellato.recorder.storage.Folder

class FolderItemContent(
    private val items: List<Folder>,
    private val selection: Set<String>,
    private val selecting: Boolean,
    private val onOpenFolder: (Folder) -> Unit,
    private val onToggleSelect: (String) -> Unit,
    private val renaming: MutableState<String>,
    private val renamingName: MutableState<String>,
    private val deleting: MutableState<String>,
    private val deletingName: MutableState<String>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val folder = items[index]
        // Dividers go only between rows, so the first row has none.
        if (index > 0) {
            RowDivider()
        }
        // Selection is matched by URI string, and remember keyed on the folder and callbacks keeps
        // each action object stable until a key changes.
        FolderRow(
            folder = folder,
            selected = selection.contains(folder.uri.toString()),
            selecting = selecting,
            onOpen = remember(onOpenFolder, folder) { OpenFolderAction(onOpenFolder, folder) },
            onToggleSelect = remember(onToggleSelect, folder) { ToggleFolderSelectAction(onToggleSelect, folder) },
            onRename = remember(renaming, folder, renamingName) {
                RenameFolderAction(folder, renaming, renamingName)
            },
            onDelete = remember(deleting, folder, deletingName) {
                DeleteFolderAction(folder, deleting, deletingName)
            }
        )
    }
}
