package de.pellato.recorder.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import de.pellato.recorder.PlaybackState
import de.pellato.recorder.R
import de.pellato.recorder.StarredTake
import de.pellato.recorder.storage.Take
import kotlinx.coroutines.delay

/** Delay before the progress bar appears while the list is loading. */
private const val ProgressAfterMs = 250L

/**
 * The list body of the starred library: a progress bar while loading (once the read is slow),
 * a hint when empty, otherwise the starred rows with the star filled.
 *
 * - [takes] null means a read is in flight; empty means the library holds no stars.
 */
@Composable
fun StarredList(
    takes: List<StarredTake>?,
    playback: PlaybackState,
    onPlay: (Take) -> Unit,
    onOpen: (Take) -> Unit,
    onToggleStar: (Take) -> Unit,
    onRename: (Take) -> Unit,
    onDelete: (Take) -> Unit,
    onShare: (Take) -> Unit,
    onMove: (Take) -> Unit,
    notedKeys: Set<String> = emptySet(),
    modifier: Modifier = Modifier,
) {
    if (takes == null) {
        // Show the bar only once the read has taken longer than ProgressAfterMs.
        Box(modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
            // The flag lives in this branch only, so leaving it when takes arrives discards it and
            // every later load waits again before the bar shows.
            var waited by remember { mutableStateOf(false) }
            // Runs once per entry into this branch and is cancelled if takes arrives first, so a
            // read faster than ProgressAfterMs never flashes the bar.
            LaunchedEffect(Unit) {
                delay(ProgressAfterMs)
                waited = true
            }
            if (waited) {
                LinearProgressIndicator(Modifier.fillMaxWidth().align(Alignment.TopCenter))
            }
        }
    } else if (takes.isEmpty()) {
        Hint(stringResource(R.string.starred_empty), modifier)
    } else {
        LazyColumn(modifier) {
            // LazyColumn rejects duplicate keys, so each StarredTake key must be unique within the
            // list; keys keep row state attached across reorders.
            items(
                count = takes.size,
                key = { takes[it].key },
                contentType = { null },
            ) { index ->
                val starredTake = takes[index]
                // The divider sits inside the item, so it goes above every row except the first
                // and moves with its row.
                if (index > 0) RowDivider()
                // A take paused at the current uri counts as not playing, since both checks must
                // hold.
                TakeRow(
                    take = starredTake.take,
                    playing = playback.uri == starredTake.take.uri && playback.playing,
                    selected = false,
                    selecting = false,
                    starred = true,
                    hasNote = starredTake.key in notedKeys,
                    onToggleStar = { onToggleStar(starredTake.take) },
                    onPlay = { onPlay(starredTake.take) },
                    onOpen = { onOpen(starredTake.take) },
                    onToggleSelect = {},
                    onRename = { onRename(starredTake.take) },
                    onDelete = { onDelete(starredTake.take) },
                    onShare = { onShare(starredTake.take) },
                    onMove = { onMove(starredTake.take) },
                    folder = starredTake.folder,
                )
            }
        }
    }
}
