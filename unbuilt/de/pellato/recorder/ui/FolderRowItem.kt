/*
 * Renders one folder of a lazy list as a row, with a divider above it unless it is the first.
 * Selection is matched by the folder's uri string. Rename and delete clicks do not call back; they
 * write the folder's uri string and name into shared mutable states.
 */
package de.pellato.recorder.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import de.pellato.recorder.storage.Folder

/** Renders the folder at index [i] of [items] — a `LazyListScope.itemsIndexed` content receiver. */
private class FolderRowItem(
    private val items: List<Folder>,
    private val selection: Set<String>,
    private val selecting: Boolean,
    private val onOpenFolder: (Folder) -> Unit,
    private val onToggleSelect: (String) -> Unit,
    private val renaming: MutableState<String?>,
    private val renamingName: MutableState<String>,
    private val deleting: MutableState<String?>,
    private val deletingName: MutableState<String>,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        i: Int,
    ) {
        // Indexes items directly, so i must lie within its bounds.
        val folder = items[i]
        // Divider between consecutive folder rows.
        if (i > 0) RowDivider()
        // Unlike the take rename handler, the folder rename prefill keeps the whole name with
        // nothing stripped.
        FolderRow(
            folder = folder,
            selected = folder.uri.toString() in selection,
            selecting = selecting,
            onOpen = { onOpenFolder(folder) },
            onToggleSelect = { onToggleSelect(folder.uri.toString()) },
            onRename = {
                renaming.value = folder.uri.toString()
                renamingName.value = folder.name
            },
            onDelete = {
                deleting.value = folder.uri.toString()
                deletingName.value = folder.name
            },
        )
    }
}
