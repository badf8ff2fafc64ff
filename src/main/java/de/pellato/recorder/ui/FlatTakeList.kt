/*
 * Renders one of three states from the nullable take list: a delayed progress line while loading,
 * a hint when empty, or a lazy column of rows. Each row gets per-take flags computed from the
 * shared playback state and the starred and noted key sets. Each row also gets callbacks that
 * close over its own take, so the caller's handlers receive the Take rather than the wrapper.
 */
package de.pellato.recorder.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import de.pellato.recorder.KeyedTake
import de.pellato.recorder.PlaybackState
import de.pellato.recorder.storage.Take
import kotlinx.coroutines.delay

/**
 * Milliseconds to wait before showing the loading line, so loads finishing sooner never flash it.
 */
private const val ProgressAfterMs = 250L

/**
 * A flat take list: a loading progress line while [takes] is `null`, the [empty]
 * hint when it has no entries, otherwise a divider-separated [TakeRow] per take.
 */
@Composable
fun FlatTakeList(
    takes: List<KeyedTake>?,
    empty: String,
    playback: PlaybackState,
    onPlay: (Take) -> Unit,
    onOpen: (Take) -> Unit,
    onToggleStar: (Take) -> Unit,
    onRename: (Take) -> Unit,
    onDelete: (Take) -> Unit,
    onShare: (Take) -> Unit,
    onMove: (Take) -> Unit,
    notedKeys: Set<String> = emptySet(),
    /** Star keys; `null` means "all are starred" — see [TakeRow]'s `starred`. */
    starredKeys: Set<String>? = null,
    modifier: Modifier = Modifier,
) {
    if (takes == null) {
        Box(modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
            // The progress line only appears once loading has taken longer than ProgressAfterMs.
            var showProgress by remember { mutableStateOf(false) }
            // Keyed on Unit, so it runs once per entry into the loading branch; leaving the branch
            // cancels the delay and drops the remembered flag, so a later reload waits again.
            LaunchedEffect(Unit) {
                delay(ProgressAfterMs)
                showProgress = true
            }
            if (showProgress) {
                LinearProgressIndicator(
                    modifier = Modifier
                        .fillMaxWidth()
                        .align(Alignment.TopCenter)
                )
            }
        }
    } else if (takes.isEmpty()) {
        Hint(empty, modifier)
    } else {
        LazyColumn(modifier) {
            // Keys come from KeyedTake so row state follows a take when the list reorders; two
            // takes with the same key would make LazyColumn throw.
            itemsIndexed(takes, key = { _, kt -> kt.key }) { index, kt ->
                if (index > 0) RowDivider()
                // Both must hold: a paused take whose uri matches still shows as not playing.
                val playing = playback.uri == kt.take.uri && playback.playing
                // With starredKeys null every row shows starred; with an empty set none does.
                val starred = starredKeys == null || kt.key in starredKeys
                TakeRow(
                    kt.take,
                    playing,
                    false,
                    false,
                    starred,
                    kt.key in notedKeys,
                    { onToggleStar(kt.take) },
                    { onPlay(kt.take) },
                    { onOpen(kt.take) },
                    {},
                    { onRename(kt.take) },
                    { onDelete(kt.take) },
                    { onShare(kt.take) },
                    { onMove(kt.take) },
                    kt.folder,
                )
            }
        }
    }
}
