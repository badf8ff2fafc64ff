/*
 * Builds the playback-side UI. MiniPlayer shows whatever PlaybackState holds above the tab bar,
 * and CompactTabBar and CompactTab build the bottom tabs. PlayerScreen shows an opened take with
 * its waveform, transport, trim range and normalise dialog, and MoveDialog browses the folders of
 * a MovePicker. Apart from small UI state such as menu flags, the trim range and the normalise
 * dialog, all state stays with the caller. Positions go out in milliseconds and trim bounds as
 * fractions of the take. PlayerScreen compares the playing URI with the open take, so position and
 * pause state apply only when that take is the one loaded.
 */
package de.pellato.recorder.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.DriveFileMove
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Repeat
import androidx.compose.material.icons.filled.Replay
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.RangeSlider
import androidx.compose.material3.Slider
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import de.pellato.recorder.MovePicker
import de.pellato.recorder.OpenTake
import de.pellato.recorder.PlaybackState
import de.pellato.recorder.R
import de.pellato.recorder.audio.AudioFormat
import de.pellato.recorder.audio.NormalizeMode
import de.pellato.recorder.storage.Folder

/** Height of the mini player's timeline. */
internal val TimelineHeight = 4.dp

/** The take that plays, above the tab bar: its name and timeline, play/pause and close. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MiniPlayer(
    playback: PlaybackState,
    onPlayPause: () -> Unit,
    onSeek: (Long) -> Unit,
    onOpen: () -> Unit,
    onStop: () -> Unit,
) {
    // Nothing is drawn when no take is loaded.
    val take = playback.take ?: return
    Surface(tonalElevation = 2.dp) {
        // Tapping anywhere on the bar opens the full player; the icon buttons inside handle their
        // own clicks.
        Column(Modifier.fillMaxWidth().clickable(onClick = onOpen).padding(horizontal = 12.dp, vertical = 4.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onPlayPause) {
                    Icon(if (playback.playing) Icons.Default.Pause else Icons.Default.PlayArrow,
                        stringResource(if (playback.playing) R.string.cd_stop else R.string.cd_play))
                }
                Text(take.name.substringBeforeLast('.'), Modifier.weight(1f), maxLines = 1, overflow = TextOverflow.Ellipsis)
                // Shows the current position and the length of the take.
                Text(stringResource(R.string.mini_player_of, formatDuration(playback.positionMs), formatDuration(playback.durationMs)),
                    style = MaterialTheme.typography.bodySmall)
                IconButton(onClick = onStop, content = ComposableSingletonsMiniPlayer.closeIcon)
            }
            // The range is at least 0..1 so a zero duration never makes an empty 0..0 range; while
            // dragging, each change is sent truncated, so 1234.7 seeks to 1234 ms.
            Slider(
                value = playback.positionMs.toFloat(),
                onValueChange = { onSeek(it.toLong()) },
                valueRange = 0f..playback.durationMs.coerceAtLeast(1).toFloat(),
                thumb = ComposableSingletonsMiniPlayer.emptyThumb,
                track = ComposableSingletonsMiniPlayer.timelineTrack,
                modifier = Modifier.height(16.dp),
            )
        }
    }
}

/** The bar of tabs at the bottom. */
@Composable
fun CompactTabBar(content: @Composable RowScope.() -> Unit) {
    // Slightly raised surface for the tab bar.
    Surface(tonalElevation = 3.dp) {
        // navigationBarsPadding keeps the 64 dp row above the system navigation bar, and the tabs
        // share it evenly.
        Row(Modifier.fillMaxWidth().navigationBarsPadding().height(64.dp), horizontalArrangement = Arrangement.SpaceEvenly, content = content)
    }
}

/** One tab of the [CompactTabBar]. */
@Composable
fun RowScope.CompactTab(selected: Boolean, onClick: () -> Unit, label: String, icon: @Composable () -> Unit) {
    // The selected tab's label and icon use the brand colour.
    val color = if (selected) MaterialTheme.colorScheme.brandFill else MaterialTheme.colorScheme.onSurfaceVariant
    // weight(1f) gives each tab an equal share of the bar and makes the whole cell clickable.
    Column(
        Modifier.weight(1f).fillMaxSize().clickable(onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        // Providing LocalContentColor lets an Icon inside the slot take the tab colour without its
        // own tint.
        androidx.compose.runtime.CompositionLocalProvider(LocalContentColor provides color) { icon() }
        Text(label, color = color, style = MaterialTheme.typography.labelSmall)
    }
}

/** The player's menu: rename, share, move, delete. */
@Composable
fun PlayerOverflowAction(onRename: () -> Unit, onShare: () -> Unit, onMove: () -> Unit, onDelete: () -> Unit) {
    // Same four actions as TakeRow's menu, but with share placed before move.
    var menu by remember { mutableStateOf(false) }
    IconButton(onClick = { menu = true }) {
        Icon(Icons.Default.MoreVert, stringResource(R.string.cd_more))
        DropdownMenu(expanded = menu, onDismissRequest = { menu = false }) {
            DropdownMenuItem({ Text(stringResource(R.string.action_rename)) }, { menu = false; onRename() }, leadingIcon = { Icon(Icons.Default.Edit, null) })
            DropdownMenuItem({ Text(stringResource(R.string.action_share)) }, { menu = false; onShare() }, leadingIcon = { Icon(Icons.Default.Share, null) })
            DropdownMenuItem({ Text(stringResource(R.string.action_move_to)) }, { menu = false; onMove() }, leadingIcon = { Icon(Icons.AutoMirrored.Filled.DriveFileMove, null) })
            DropdownMenuItem({ Text(stringResource(R.string.action_delete)) }, { menu = false; onDelete() }, leadingIcon = { Icon(Icons.Default.Delete, null) })
        }
    }
}

/** The open take: waveform with the play position, transport, trim and normalise, and its note. */
@Composable
fun PlayerScreen(
    take: OpenTake,
    playback: PlaybackState,
    note: String,
    onPlayPause: () -> Unit,
    onSeek: (Long) -> Unit,
    onRestart: () -> Unit,
    onToggleLoop: () -> Unit,
    onTrim: (Float, Float, Boolean, AudioFormat) -> Unit,
    onNormalize: (NormalizeMode, Boolean, AudioFormat) -> Unit,
    onEditNote: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // True only when playback holds this take; otherwise the playhead, slider and play icon show a
    // stopped take at 0.
    val here = playback.uri == take.take.uri
    // At least 1 ms, so the division for the playhead and the slider range never use zero.
    val duration = take.take.durationMs.coerceAtLeast(1)
    // Keyed on the URI, so opening another take resets the trim range to the whole take, while the
    // same take keeps it across recompositions.
    var selection by remember(take.take.uri) { mutableStateOf(0f..1f) }
    var normalizing by remember { mutableStateOf(false) }
    // Any name not ending in .flac (case-insensitive) gets WAV as the output format, so an .mp3
    // take is trimmed or normalised to WAV.
    val format = if (take.take.name.endsWith(".flac", true)) AudioFormat.FLAC else AudioFormat.WAV
    // Checked separately from format: "x.flac" has format FLAC and wav false, and "x.mp3" has
    // format WAV and also wav false, so both show the warning.
    val wav = take.take.name.endsWith(".wav", true)
    Column(modifier.fillMaxSize().padding(16.dp)) {
        Text(take.take.name.substringBeforeLast('.'), style = MaterialTheme.typography.titleLarge)
        Text(formatDuration(take.take.durationMs), style = MaterialTheme.typography.bodySmall)
        val peaks = take.peaks
        val wave = MaterialTheme.colorScheme.primary
        val head = MaterialTheme.colorScheme.record
        // The hint shows only once loading has finished without peaks; the canvas below is still
        // drawn with just the playhead.
        if (peaks == null && !take.loading) Hint(stringResource(R.string.player_no_waveform))
        Canvas(Modifier.fillMaxWidth().height(160.dp).padding(vertical = 12.dp)) {
            // Each peak is a vertical line centred on mid and scaled by half the height, so p = 1
            // spans the full height and p = 0.5 spans the middle half.
            val mid = size.height / 2
            peaks?.forEachIndexed { i, p ->
                val x = size.width * i / peaks.size
                drawLine(wave, Offset(x, mid - p * mid), Offset(x, mid + p * mid), 2f)
            }
            // Playhead x is width × position / duration: 30 000 ms of 60 000 ms on 400 px gives
            // 200; for another take the line sits at the left edge.
            val at = if (here) size.width * playback.positionMs / duration else 0f
            drawLine(head, Offset(at, 0f), Offset(at, size.height), 3f)
        }
        // Seeking is sent even when this take is not the one loaded; the caller decides what that
        // does.
        Slider(
            value = if (here) playback.positionMs.toFloat() else 0f,
            onValueChange = { onSeek(it.toLong()) },
            valueRange = 0f..duration.toFloat(),
        )
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
            IconButton(onClick = onRestart) { Icon(Icons.Default.Replay, stringResource(R.string.action_restart)) }
            IconButton(onClick = onPlayPause) {
                Icon(if (here && playback.playing) Icons.Default.Pause else Icons.Default.PlayArrow,
                    stringResource(if (here && playback.playing) R.string.cd_stop else R.string.cd_play))
            }
            // The loop tint follows playback.loop whether or not this take is the one loaded.
            IconButton(onClick = onToggleLoop) {
                Icon(Icons.Default.Repeat, stringResource(if (playback.loop) R.string.msg_looping else R.string.msg_loop_off),
                    tint = if (playback.loop) MaterialTheme.colorScheme.brandFill else LocalContentColor.current)
            }
        }
        Text(stringResource(R.string.trim_title), style = MaterialTheme.typography.titleSmall)
        // RangeSlider's default range is 0..1, so the bounds are fractions of the take: 0.25..0.5
        // on a 60 s take marks 15 s to 30 s.
        RangeSlider(value = selection, onValueChange = { selection = it })
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // true saves a trimmed copy and false overwrites the take, the same sense as the
            // !overwrite flag passed to onNormalize.
            OutlinedButton(onClick = { onTrim(selection.start, selection.endInclusive, true, format) }, shape = controlShape) {
                Text(stringResource(R.string.action_save_trimmed))
            }
            OutlinedButton(onClick = { onTrim(selection.start, selection.endInclusive, false, format) }, shape = controlShape) {
                Text(stringResource(R.string.action_overwrite_take))
            }
        }
        // Shown whenever the take is not WAV, before either trim button is pressed.
        if (!wav) WavOnlyWarning(R.string.trim_wav_warning_before, R.string.trim_wav_warning_after)
        OutlinedButton(onClick = { normalizing = true }, shape = controlShape) { Text(stringResource(R.string.normalise_title)) }
        // The button shows the note itself, or the add-note label when the note is empty.
        TextButton(onClick = onEditNote) { Text(note.ifEmpty { stringResource(R.string.note_add_title) }) }
    }
    if (normalizing) {
        // Remembered inside the if block, so it is forgotten when the dialog closes and starts off
        // each time it opens.
        var overwrite by remember { mutableStateOf(false) }
        AlertDialog(
            onDismissRequest = { normalizing = false },
            title = { Text(stringResource(R.string.normalise_title)) },
            text = {
                Column {
                    Text(stringResource(R.string.normalise_body))
                    // The whole row toggles overwrite; the Switch has no onCheckedChange, so it
                    // only displays the state.
                    Row(Modifier.fillMaxWidth().toggleable(overwrite, onValueChange = { overwrite = it }).padding(vertical = 8.dp),
                        horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                        Text(stringResource(R.string.action_overwrite_take))
                        Switch(checked = overwrite, onCheckedChange = null, colors = brandSwitchColors())
                    }
                    // In this dialog the warning appears only once overwrite is switched on for a
                    // non-WAV take.
                    if (overwrite && !wav) WavOnlyWarning(R.string.normalise_wav_warning_before, R.string.normalise_wav_warning_after)
                }
            },
            confirmButton = {
                Row {
                    // The dialog closes before onNormalize is called, and its second argument is
                    // true when a new copy is wanted.
                    TextButton(onClick = { normalizing = false; onNormalize(NormalizeMode.PEAK, !overwrite, format) }) { Text(stringResource(R.string.normalise_peak)) }
                    TextButton(onClick = { normalizing = false; onNormalize(NormalizeMode.LOUDNESS, !overwrite, format) }) { Text(stringResource(R.string.normalise_loudness)) }
                }
            },
            dismissButton = { TextButton(onClick = { normalizing = false }) { Text(stringResource(R.string.action_cancel)) } },
        )
    }
}

/** Tells that only WAV takes are rewritten in place: [before] and [after] stand around the format's name. */
@Composable
private fun WavOnlyWarning(before: Int, after: Int) {
    // The format's label is placed between the two strings with a single space on each side.
    Text("${stringResource(before)} ${AudioFormat.WAV.label} ${stringResource(after)}",
        style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
}

/** Picks the folder the selected takes move into. */
@Composable
fun MoveDialog(
    picker: MovePicker,
    onOpenFolder: (Folder) -> Unit,
    onGoUp: () -> Unit,
    onConfirm: () -> Unit,
    onCancel: () -> Unit,
) {
    // One take shows a title naming the destination folder. Any other count, including 0, uses the
    // plural string with the count as both the quantity and the format argument.
    AlertDialog(
        onDismissRequest = onCancel,
        title = {
            Text(if (picker.uris.size == 1) stringResource(R.string.move_title_one, picker.destination.name)
            else androidx.compose.ui.res.pluralStringResource(R.plurals.move_title_many, picker.uris.size, picker.uris.size))
        },
        text = {
            LazyColumn(Modifier.height(280.dp)) {
                // The up entry is shown only when the picker can go up.
                if (picker.canGoUp) item {
                    TextButton(onClick = onGoUp) { ComposableSingletonsMoveDialog.upIcon(); Text(stringResource(R.string.move_up_one_level)) }
                }
                // The no-subfolders hint waits until loading ends, so it does not appear while the
                // list is still being fetched.
                if (!picker.loading && picker.folders.isEmpty()) item(content = ComposableSingletonsMoveDialog.noSubfoldersHint)
                // Tapping a folder only calls onOpenFolder; the move itself is chosen with the
                // confirm button.
                items(picker.folders) { folder ->
                    TextButton(onClick = { onOpenFolder(folder) }) { ComposableSingletonsMoveDialog.folderIcon(); Text(folder.name) }
                }
            }
        },
        confirmButton = { TextButton(onClick = onConfirm, content = ComposableSingletonsMoveDialog.moveHereLabel) },
        dismissButton = { TextButton(onClick = onCancel, content = ComposableSingletonsMoveDialog.cancelLabel) },
    )
}
