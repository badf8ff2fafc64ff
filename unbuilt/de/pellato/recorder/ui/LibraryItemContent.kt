/*
 * Renders one take entry in a lazy list; the class is itself a composable function over
 * LazyItemScope and an index, so it can be passed wherever item content is expected. Each call
 * reads the take at the index and derives its playing, selected, starred and noted flags from the
 * state passed in. It binds every callback to that take in a remembered action and hands
 * everything to TakeRow. The index must be within items.
 */
package de.pellato.recorder.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import de.pellato.recorder.PlaybackState
import de.pellato.recorder.storage.Listing
import de.pellato.recorder.storage.Take

/** Renders one row of the take list. */
private class LibraryItemContent(
    private val items: List<Take>,
    private val listing: Listing,
    private val playback: PlaybackState,
    private val selection: Set<String>,
    private val selecting: Boolean,
    private val starredKeys: Set<Any>,
    private val starKeyOf: (Any?) -> Any?,
    private val notedKeys: Set<Any>,
    private val onToggleStar: (Take) -> Unit,
    private val onPlay: (Take) -> Unit,
    private val onOpen: (Take) -> Unit,
    private val onToggleSelect: (Take) -> Unit,
    private val renaming: MutableState<*>,
    private val renamingName: MutableState<*>,
    private val deleting: MutableState<*>,
    private val deletingName: MutableState<*>,
    private val onShare: (Take) -> Unit,
    private val onMove: (Take) -> Unit,
) : @Composable (LazyItemScope.(Int) -> Unit) {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        i: Int,
    ) {
        run {
            val item = items[i]
            // Every row after the first gets a divider; when the listing has folders, the row at
            // index 0 gets one as well.
            if (i > 0 || listing.folders.isNotEmpty()) RowDivider()
            // Counts as playing only if the playback uri matches this take and playback is active,
            // so a paused take with the same uri is not marked.
            val isPlaying = playback.uri == item.uri && playback.playing
            // Selection holds uri strings, so the uri is converted before the lookup.
            val isSelected = item.uri.toString() in selection
            val inSelection = selecting
            // Starred and noted are both looked up by the key starKeyOf returns for the uri, not
            // by the uri itself.
            val isStarred = starKeyOf(item.uri) in starredKeys
            val noted = starKeyOf(item.uri) in notedKeys

            // Keyed on the callback and the item, so the action is rebuilt only when one of them
            // changes.
            val onStarClick = remember(onToggleStar, item) { ToggleStarAction(onToggleStar, item) }

            val onClick = remember(onPlay, item) { PlayAction(onPlay, item) }
            val onLongClick = remember(onOpen, item) { OpenAction(onOpen, item) }
            val onToggle = remember(onToggleSelect, item) { ToggleSelectAction(onToggleSelect, item) }

            // Rename and delete actions take the shared MutableState holders instead of a
            // callback; those holders are part of the key, so a new holder yields a new action.
            val onRename =
                remember(renaming, item, renamingName) {
                    RenameAction(item, renaming, renamingName)
                }
            val onDelete =
                remember(deleting, item, deletingName) {
                    DeleteAction(item, deleting, deletingName)
                }
            val onShareItem = remember(onShare, item) { ShareAction(onShare, item) }
            val onMoveItem = remember(onMove, item) { MoveAction(onMove, item) }

            TakeRow(
                item = item,
                isPlaying = isPlaying,
                isSelected = isSelected,
                inSelection = inSelection,
                isStarred = isStarred,
                noted = noted,
                onStarClick = onStarClick,
                onClick = onClick,
                onLongClick = onLongClick,
                onToggleSelect = onToggle,
                onRename = onRename,
                onDelete = onDelete,
                onShare = onShareItem,
                onMove = onMoveItem,
            )
        }
    }
}
