/*
 * Draws the library in one of three modes: search results while searching, the starred list on the
 * STARRED tab, or otherwise the current folder with its breadcrumb path, sub-folders and takes.
 * All library data and every action stay with the caller through callbacks. The only state held
 * here is for dialogs: which take or folder is being renamed or deleted, the edited name, and a
 * pending new-folder name. These holders are handed to the list helpers so a row's menu can fill
 * them, and after the main column they are turned into a NameDialog or DeleteDialog. TakeRow and
 * FolderRow render single entries, with tap to open, long-press to select and an overflow menu.
 */
package de.pellato.recorder.ui

import android.net.Uri
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.DriveFileMove
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.CreateNewFolder
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.StarOutline
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.automirrored.filled.Notes
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import de.pellato.recorder.KeyedTake
import de.pellato.recorder.LibraryState
import de.pellato.recorder.PlaybackState
import de.pellato.recorder.R
import de.pellato.recorder.StarredTake
import de.pellato.recorder.storage.Folder
import de.pellato.recorder.storage.Take

/** The library: the folder's path, sub-folders and takes, or the starred takes, or search results. */
@Composable
fun LibraryScreen(
    library: LibraryState,
    playback: PlaybackState,
    tab: LibraryTab,
    onTab: (LibraryTab) -> Unit,
    starredTakes: List<StarredTake>?,
    starredKeys: Set<String>,
    notedKeys: Set<String>,
    starKeyOf: (Uri) -> String?,
    selection: Set<String>,
    onToggleSelect: (String) -> Unit,
    searching: Boolean,
    searchQuery: String,
    searchResults: List<KeyedTake>,
    onSearchQuery: (String) -> Unit,
    onOpenSearch: () -> Unit,
    onCloseSearch: () -> Unit,
    onOpenFolder: (Folder) -> Unit,
    onCreateFolder: (String) -> Unit,
    onGoTo: (Int) -> Unit,
    onPlay: (Take) -> Unit,
    onOpen: (Take) -> Unit,
    onToggleStar: (Take) -> Unit,
    onShare: (Take) -> Unit,
    onMove: (List<Uri>) -> Unit,
    onRename: (Uri, String) -> Unit,
    onDelete: (Uri) -> Unit,
    onLoadStarred: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Rename target when it is a take; the dialog below gives it priority over a folder target.
    val renamingTake = remember { mutableStateOf<Take?>(null) }
    // Rename target when it is a folder, held as its URI string; an empty string means no folder
    // is being renamed.
    val renamingFolder = remember { mutableStateOf("") }
    // Name being edited in the rename dialog, shared by take and folder targets.
    val renamingName = remember { mutableStateOf("") }
    // Delete target when it is a take, also preferred over a folder target.
    val deletingTake = remember { mutableStateOf<Take?>(null) }
    // Folder delete target as a URI string, where empty means none.
    val deletingFolder = remember { mutableStateOf("") }
    // Name quoted in the delete confirmation text.
    val deletingName = remember { mutableStateOf("") }
    // Null keeps the new-folder dialog closed; any string, even "", opens it with that text in the
    // field.
    val newFolderName = remember { mutableStateOf<String?>(null) }
    // Wraps a single take in a one-element list so the row menu uses the same onMove as a
    // multi-take move.
    val moveOne: (Take) -> Unit = { onMove(listOf(it.uri)) }
    // Seeds the field with the name minus its last extension: "Song 1.wav" becomes "Song 1" and
    // "a.b.wav" becomes "a.b"; a name with no dot is kept whole.
    val renameTake: (Take) -> Unit = { renamingTake.value = it; renamingName.value = it.name.substringBeforeLast('.') }
    // Delete keeps the full file name, extension included, for the confirmation.
    val deleteTake: (Take) -> Unit = { deletingTake.value = it; deletingName.value = it.name }
    Column(modifier.fillMaxSize()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The selected index is the enum ordinal, so the tabs appear in LibraryTab.entries
            // order.
            TabRow(selectedTabIndex = tab.ordinal, Modifier.weight(1f)) {
                // Every click on STARRED, including one on the tab already selected, also calls
                // onLoadStarred, so the starred list is requested again.
                LibraryTab.entries.forEach { t ->
                    Tab(selected = t == tab, onClick = { onTab(t); if (t == LibraryTab.STARRED) onLoadStarred() },
                        text = { Text(stringResource(t.title)) })
                }
            }
            // While searching, the search button is hidden and the close button in the search row
            // takes its place.
            if (!searching) IconButton(onClick = onOpenSearch) { Icon(Icons.Default.Search, stringResource(R.string.cd_search)) }
        }
        // Search takes priority over the tab: results replace both the starred list and the folder
        // view.
        if (searching) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(
                    value = searchQuery, onValueChange = onSearchQuery, singleLine = true, shape = controlShape,
                    modifier = Modifier.weight(1f).padding(12.dp),
                )
                IconButton(onClick = onCloseSearch) { Icon(Icons.Default.Close, stringResource(R.string.action_close)) }
            }
            // library_empty serves as the empty message for search results as well.
            FlatTakeList(searchResults, stringResource(R.string.library_empty), playback, onPlay, onOpen, onToggleStar,
                renameTake, deleteTake, onShare, moveOne, notedKeys, starredKeys)
        } else if (tab == LibraryTab.STARRED) {
            // starredTakes is passed as given, possibly null, so StarredList decides what to show
            // before it is loaded.
            StarredList(starredTakes, playback, onPlay, onOpen, onToggleStar, renameTake, deleteTake, onShare, moveOne, notedKeys)
        } else {
            // Breadcrumb row for the folder view.
            Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                // Breadcrumbs appear only below the root. A path of size 1 shows nothing, and a
                // path of three folders shows three buttons, where tapping the one at index i
                // calls onGoTo(i).
                if (library.path.size > 1) {
                    library.path.forEachIndexed { i, folder ->
                        TextButton(onClick = { onGoTo(i) }) { Text(folder.name, maxLines = 1) }
                    }
                }
                // Pushes the new-folder button to the right end even when no breadcrumbs are
                // shown.
                Spacer(Modifier.weight(1f))
                // A new folder can only be made inside a chosen folder; setting "" opens the
                // dialog further down with an empty field.
                if (library.current != null) IconButton(onClick = { newFolderName.value = "" }) {
                    Icon(Icons.Default.CreateNewFolder, stringResource(R.string.cd_new_subfolder))
                }
            }
            // Read once, so the null and error checks below and the list that follows all see the
            // same listing.
            val listing = library.listing
            // Branch order matters. No folder comes first, then a null listing, which shows as
            // loading, then an error, then emptiness. A listing with an error and no entries
            // therefore shows the error, not the empty hint.
            when {
                library.current == null -> Hint(stringResource(R.string.library_no_folder))
                listing == null -> LinearProgressIndicator(Modifier.fillMaxWidth())
                // The error's string resource is shown as the hint text.
                listing.error != null -> Hint(stringResource(listing.error.message))
                listing.folders.isEmpty() && listing.takes.isEmpty() -> Hint(stringResource(R.string.library_empty))
                else -> {
                    // Selection mode is on while any key is selected; rows then toggle on tap
                    // instead of opening.
                    val selecting = selection.isNotEmpty()
                    // The helpers return item content invoked as (LazyItemScope, index), as the
                    // items calls below show.
                    val folderItem = FolderItemContent(listing.folders, selection, selecting, onOpenFolder, onToggleSelect,
                        renamingFolder, renamingName, deletingFolder, deletingName)
                    // Take rows select by their URI string, so take selection keys are URI
                    // strings; star state is looked up through starKeyOf.
                    val takeItem = LibraryScreenItemContent(listing.takes, listing, playback, selection, selecting, starredKeys,
                        starKeyOf, notedKeys, onToggleStar, onPlay, onOpen, { onToggleSelect(it.uri.toString()) },
                        renamingTake, renamingName, deletingTake, deletingName, onShare, moveOne)
                    LazyColumn(Modifier.fillMaxSize()) {
                        // LazyColumn keys must be unique, and the "f" and "t" prefixes keep folder
                        // keys and take keys apart; folders are listed before takes.
                        items(listing.folders.size, key = { "f" + listing.folders[it].uri }) { folderItem(this, it) }
                        items(listing.takes.size, key = { "t" + listing.takes[it].uri }) { takeItem(this, it) }
                    }
                }
            }
        }
    }
    // A take target wins over a folder target; a folder's string is parsed back to a Uri, and an
    // empty string yields null, so no dialog is shown.
    val renameUri = renamingTake.value?.uri ?: renamingFolder.value.takeIf { it.isNotEmpty() }?.let(Uri::parse)
    if (renameUri != null) {
        // Confirm sends the name as typed and then clears both targets; renamingName is not
        // cleared but is seeded again the next time a take rename opens.
        NameDialog(stringResource(R.string.rename_title), renamingName.value, { renamingName.value = it },
            onConfirm = { onRename(renameUri, renamingName.value); renamingTake.value = null; renamingFolder.value = "" },
            onDismiss = { renamingTake.value = null; renamingFolder.value = "" })
    }
    // The dialog recomposes on each keystroke, so the captured name is always the current text
    // when confirm is pressed.
    newFolderName.value?.let { name ->
        NameDialog(stringResource(R.string.folder_new_title), name, { newFolderName.value = it },
            onConfirm = { onCreateFolder(name); newFolderName.value = null },
            onDismiss = { newFolderName.value = null }, confirm = R.string.action_create)
    }
    // Same precedence as rename: a take target first, then a non-empty folder URI.
    val deleteUri = deletingTake.value?.uri ?: deletingFolder.value.takeIf { it.isNotEmpty() }?.let(Uri::parse)
    if (deleteUri != null) {
        // Confirm deletes by URI and clears both targets; dismissing only clears them.
        DeleteDialog(deletingName.value,
            onConfirm = { onDelete(deleteUri); deletingTake.value = null; deletingFolder.value = "" },
            onDismiss = { deletingTake.value = null; deletingFolder.value = "" })
    }
}

/** A dialog asking for a name, for a new folder or a rename. */
@Composable
fun NameDialog(title: String, name: String, onName: (String) -> Unit, onConfirm: () -> Unit, onDismiss: () -> Unit, confirm: Int = R.string.action_done) {
    // Confirm is disabled for blank or whitespace-only names, so those never reach onConfirm; the
    // name is not trimmed here.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = { OutlinedTextField(value = name, onValueChange = onName, singleLine = true, shape = controlShape) },
        confirmButton = { TextButton(onClick = onConfirm, enabled = name.isNotBlank()) { Text(stringResource(confirm)) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.action_cancel)) } },
    )
}

/** Asks before [name] is deleted. */
@Composable
fun DeleteDialog(name: String, onConfirm: () -> Unit, onDismiss: () -> Unit) {
    // The message for the named item is followed on a new line by the no-undo warning; confirm
    // deletes at once with no further check.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.delete_one_title)) },
        text = { Text(stringResource(R.string.delete_one_message, name) + "\n" + stringResource(R.string.warning_no_undo)) },
        confirmButton = { TextButton(onClick = onConfirm) { Text(stringResource(R.string.action_delete)) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.action_cancel)) } },
    )
}

/** One take in a list: play, name and details, star, and a menu of what can be done to it. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun TakeRow(
    take: Take,
    playing: Boolean,
    selected: Boolean,
    selecting: Boolean,
    starred: Boolean,
    hasNote: Boolean,
    onToggleStar: () -> Unit,
    onPlay: () -> Unit,
    onOpen: () -> Unit,
    onToggleSelect: () -> Unit,
    onRename: () -> Unit,
    onDelete: () -> Unit,
    onShare: () -> Unit,
    onMove: () -> Unit,
    folder: String? = null,
) {
    // Menu open flag, kept separately for each row.
    var menu by remember { mutableStateOf(false) }
    // A tap opens the take, or toggles selection while selecting; a long-press always toggles,
    // which is how selection mode starts.
    Row(
        Modifier.fillMaxWidth()
            .combinedClickable(onClick = if (selecting) onToggleSelect else onOpen, onLongClick = onToggleSelect)
            .padding(horizontal = 8.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // In selection mode the play button is replaced by a check icon, filled with the brand
        // colour when selected, so a take cannot be played from the list while selecting.
        if (selecting) {
            Icon(Icons.Default.CheckCircle, stringResource(if (selected) R.string.cd_selected else R.string.cd_not_selected),
                tint = if (selected) MaterialTheme.colorScheme.brandFill else MaterialTheme.colorScheme.outlineVariant,
                modifier = Modifier.padding(12.dp))
        } else {
            IconButton(onClick = onPlay) {
                // The pause icon is described with cd_stop.
                Icon(if (playing) Icons.Default.Pause else Icons.Default.PlayArrow, stringResource(if (playing) R.string.cd_stop else R.string.cd_play))
            }
        }
        Column(Modifier.weight(1f)) {
            // Shown without the extension, like the rename field.
            Text(take.name.substringBeforeLast('.'), maxLines = 1, overflow = TextOverflow.Ellipsis)
            // Duration, BPM and folder are joined with the separator, and null parts are dropped.
            // A bpm of 120.6 shows as 120 because toInt truncates; with no bpm and no folder only
            // the duration remains.
            val meta = listOfNotNull(
                formatDuration(take.durationMs),
                take.bpm?.let { stringResource(R.string.take_meta_bpm, it.toInt()) },
                folder,
            ).joinToString(stringResource(R.string.take_meta_separator))
            Text(meta, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        // The note marker is shown only when the take has a note.
        if (hasNote) Icon(Icons.AutoMirrored.Filled.Notes, stringResource(R.string.cd_has_note), Modifier.padding(4.dp))
        IconButton(onClick = onToggleStar) {
            Icon(if (starred) Icons.Default.Star else Icons.Outlined.StarOutline,
                stringResource(if (starred) R.string.cd_unstar else R.string.cd_star),
                tint = if (starred) MaterialTheme.colorScheme.brandFill else MaterialTheme.colorScheme.onSurfaceVariant)
        }
        // The menu sits inside the IconButton so it opens anchored to the button.
        IconButton(onClick = { menu = true }) {
            Icon(Icons.Default.MoreVert, stringResource(R.string.cd_more))
            DropdownMenu(expanded = menu, onDismissRequest = { menu = false }) {
                // Each menu item closes the menu before running its action.
                DropdownMenuItem({ Text(stringResource(R.string.action_rename)) }, { menu = false; onRename() }, leadingIcon = { Icon(Icons.Default.Edit, null) })
                DropdownMenuItem({ Text(stringResource(R.string.action_move_to)) }, { menu = false; onMove() }, leadingIcon = { Icon(Icons.AutoMirrored.Filled.DriveFileMove, null) })
                DropdownMenuItem({ Text(stringResource(R.string.action_share)) }, { menu = false; onShare() }, leadingIcon = { Icon(Icons.Default.Share, null) })
                DropdownMenuItem({ Text(stringResource(R.string.action_delete)) }, { menu = false; onDelete() }, leadingIcon = { Icon(Icons.Default.Delete, null) })
            }
        }
    }
}

/** One sub-folder in the library list. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun FolderRow(
    folder: Folder,
    selected: Boolean,
    selecting: Boolean,
    onOpen: () -> Unit,
    onToggleSelect: () -> Unit,
    onRename: () -> Unit,
    onDelete: () -> Unit,
) {
    // Menu open flag for this folder row.
    var menu by remember { mutableStateOf(false) }
    // Same tap and long-press rules as TakeRow.
    Row(
        Modifier.fillMaxWidth()
            .combinedClickable(onClick = if (selecting) onToggleSelect else onOpen, onLongClick = onToggleSelect)
            .padding(horizontal = 8.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Only a folder that is selected shows the check; an unselected folder keeps its folder
        // icon even in selection mode, unlike a take row.
        Icon(if (selecting && selected) Icons.Default.CheckCircle else Icons.Default.Folder, null,
            tint = MaterialTheme.colorScheme.brandFill, modifier = Modifier.padding(12.dp))
        Text(folder.name, Modifier.weight(1f), maxLines = 1, overflow = TextOverflow.Ellipsis)
        // Folders offer only rename and delete, without move or share.
        IconButton(onClick = { menu = true }) {
            Icon(Icons.Default.MoreVert, stringResource(R.string.cd_more))
            DropdownMenu(expanded = menu, onDismissRequest = { menu = false }) {
                DropdownMenuItem({ Text(stringResource(R.string.action_rename)) }, { menu = false; onRename() })
                DropdownMenuItem({ Text(stringResource(R.string.action_delete)) }, { menu = false; onDelete() })
            }
        }
    }
}
