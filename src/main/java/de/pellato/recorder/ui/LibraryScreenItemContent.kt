/*
 * Renders one take's row in a lazy library list: invoke looks up the take by index, derives its
 * playing, selected, starred and noted flags from the shared playback state and key sets, and
 * wraps each per-take callback in a remembered lambda before passing everything to TakeRow. Rename
 * and delete call nothing directly; they write the take and its current name into caller-supplied
 * MutableState holders.
 */
package de.pellato.recorder.ui

import android.net.Uri
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import de.pellato.recorder.PlaybackState
import de.pellato.recorder.storage.Listing
import de.pellato.recorder.storage.Take

// Row content for one take in the library list.
class LibraryScreenItemContent(
    private val items: List<Take>,
    private val listing: Listing,
    private val playback: PlaybackState,
    private val selection: Set<String>,
    private val selecting: Boolean,
    private val starredKeys: Set<String>,
    private val starKeyOf: (Uri) -> String?,
    private val notedKeys: Set<String>,
    private val onToggleStar: (Take) -> Unit,
    private val onPlay: (Take) -> Unit,
    private val onOpen: (Take) -> Unit,
    private val onToggleSelect: (Take) -> Unit,
    private val renaming: MutableState<Take?>,
    private val renamingName: MutableState<String>,
    private val deleting: MutableState<Take?>,
    private val deletingName: MutableState<String>,
    private val onShare: (Take) -> Unit,
    private val onMove: (Take) -> Unit,
) {
    /**
     * The index i must be within items, or the lookup throws.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int){
        val take = items[i]
        // divider between rows; none above the first when there are no folders
        if (i > 0 || listing.folders.isNotEmpty()) RowDivider()
        // A take counts as playing only when both the playback URI matches and playback is active,
        // so a matching but stopped take is shown as not playing.
        val playing = playback.uri == take.uri && playback.playing
        // Selection holds URI strings, so membership is checked against the string form of the
        // take's URI.
        val selected = take.uri.toString() in selection
        val selectingNow = selecting
        // When starKeyOf returns null, the key matches no set entry, so the take shows as neither
        // starred nor noted.
        val starred = starKeyOf(take.uri) in starredKeys
        val noted = starKeyOf(take.uri) in notedKeys
        // Each lambda is keyed on its callback and the take, so it is rebuilt only when one of
        // them changes and TakeRow receives the same instance across recompositions.
        val onStar = remember(onToggleStar, take) { { onToggleStar(take) } }
        val playAction = remember(onPlay, take) { { onPlay(take) } }
        val openAction = remember(onOpen, take) { { onOpen(take) } }
        val onSelect = remember(onToggleSelect, take) { { onToggleSelect(take) } }
        // Sets the rename target and prefills the name field with the take's current name.
        val onRename = remember(renaming, take, renamingName) {
            {
                renaming.value = take
                renamingName.value = take.name
            }
        }
        val onDelete = remember(deleting, take, deletingName) {
            {
                deleting.value = take
                deletingName.value = take.name
            }
        }
        val shareAction = remember(onShare, take) { { onShare(take) } }
        val moveAction = remember(onMove, take) { { onMove(take) } }

        TakeRow(
            take = take,
            playing = playing,
            selected = selected,
            selecting = selectingNow,
            starred = starred,
            hasNote = noted,
            onToggleStar = onStar,
            onPlay = playAction,
            onOpen = openAction,
            onToggleSelect = onSelect,
            onRename = onRename,
            onDelete = onDelete,
            onShare = shareAction,
            onMove = moveAction,
        )
    }
}
