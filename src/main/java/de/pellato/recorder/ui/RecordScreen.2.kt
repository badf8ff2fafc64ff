package de.pellato.recorder.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import de.pellato.recorder.R
import de.pellato.recorder.Settings

/**
 * Cell row for the take settings. Each cell either reports a change through its callback or opens
 * its own menu or dialog.
 */
@Composable
private fun TakeSettings(
    settings: Settings,
    onSetBpm: (Int) -> Unit,
    onSetCountInBars: (Int) -> Unit,
    onSetBeatsPerBar: (Int) -> Unit,
    onSetVisualMetronome: (Boolean) -> Unit,
    onSetAudioMetronome: (Boolean) -> Unit,
    onSetTempoPreview: (Boolean) -> Unit,
    onLevelTest: () -> Unit,
) {
    // Open dialogs survive recreation; the count-in menu does not.
    var tempoDialog by rememberSaveable { mutableStateOf(false) }
    var countInMenu by remember { mutableStateOf(false) }
    var timeSigDialog by rememberSaveable { mutableStateOf(false) }
    var audioMetronomeDialog by rememberSaveable { mutableStateOf(false) }
    Row(
        modifier = Modifier.fillMaxWidth().height(IntrinsicSize.Min),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        SettingCell(
            label = stringResource(R.string.cell_tempo),
            value = stringResource(R.string.cell_tempo_value, settings.bpm),
            modifier = Modifier.weight(1f),
            onClick = { tempoDialog = true },
        )
        CellDivider()
        // The Box takes the weight so the dropdown menu anchors under the count-in cell.
        Box(modifier = Modifier.weight(1f)) {
            SettingCell(
                label = stringResource(R.string.cell_count_in),
                value = countInLabel(settings.countInBars),
                onClick = { countInMenu = true },
                onLongClick = { timeSigDialog = true },
            )
            DropdownMenu(
                expanded = countInMenu,
                onDismissRequest = { countInMenu = false },
            ) {
                // Offers count-ins of zero, one and two bars.
                for (bars in 0..2) {
                    DropdownMenuItem(
                        text = { Text(countInLabel(bars)) },
                        onClick = {
                            onSetCountInBars(bars)
                            countInMenu = false
                        },
                    )
                }
            }
        }
        CellDivider()
        val metronomeLabel = stringResource(R.string.cell_metronome)
        // A tap toggles only the visual metronome. The audible click is changed through the
        // long-press dialog.
        SettingCell(
            label = metronomeLabel,
            value = stringResource(
                when {
                    // The combined case must be checked first, or either single flag would match
                    // it.
                    settings.visualMetronome && settings.audioMetronome -> R.string.metronome_on_and_click
                    settings.visualMetronome -> R.string.metronome_on
                    settings.audioMetronome -> R.string.metronome_click
                    else -> R.string.metronome_off
                },
            ),
            modifier = Modifier.weight(1f),
            onClick = { onSetVisualMetronome(!settings.visualMetronome) },
            onLongClick = { audioMetronomeDialog = true },
            muted = !settings.visualMetronome && !settings.audioMetronome,
        )
        CellDivider()
        val gainLabel = stringResource(R.string.cell_input)
        SettingCell(
            label = gainLabel,
            value = if (settings.inputGainDb == 0) {
                stringResource(R.string.gain_none)
            } else {
                stringResource(R.string.gain_boost, settings.inputGainDb)
            },
            modifier = Modifier.weight(1f),
            onClick = onLevelTest,
            muted = settings.inputGainDb == 0,
        )
    }
    // Each dialog is shown only while its flag is set. Its dismiss clears the flag, so closing one
    // leaves the others untouched.
    if (audioMetronomeDialog) {
        AudioMetronomeDialog(
            audioMetronome = settings.audioMetronome,
            onSetAudioMetronome = onSetAudioMetronome,
            onDismiss = { audioMetronomeDialog = false },
        )
    }
    if (tempoDialog) {
        TempoDialog(
            bpm = settings.bpm,
            onSetBpm = onSetBpm,
            onSetTempoPreview = onSetTempoPreview,
            onDismiss = { tempoDialog = false },
        )
    }
    // Reached only by long-pressing the count-in cell.
    if (timeSigDialog) {
        TimeSignatureDialog(
            beatsPerBar = settings.beatsPerBar,
            onSetBeatsPerBar = onSetBeatsPerBar,
            onDismiss = { timeSigDialog = false },
        )
    }
}
