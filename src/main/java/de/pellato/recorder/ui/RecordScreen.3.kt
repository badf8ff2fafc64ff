package de.pellato.recorder.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import de.pellato.recorder.R
import de.pellato.recorder.Settings

// Closes the open menu, then passes the picked value on.
private fun selectAndClose(
    onSelect: (Int) -> Unit,
    value: Int,
    expanded: MutableState<Boolean>,
) {
    // Closed first, so the menu is already shut even if onSelect throws or triggers a
    // recomposition.
    expanded.value = false
    onSelect(value)
}

// Flips the visual metronome setting.
private fun toggleVisualMetronome(
    onSetVisualMetronome: (Boolean) -> Unit,
    settings: Settings,
) {
    // Sends the inverse of the settings value passed in, so a stale snapshot flips the old value.
    onSetVisualMetronome(!settings.visualMetronome)
}

/**
 * Zero bars shows the "off" text instead of a plural. Otherwise bars is passed twice: once to pick
 * the plural form, once as the format argument, e.g. 2 gives the "other" form filled with 2.
 */
@Composable
private fun countInLabel(bars: Int): String =
    if (bars == 0) stringResource(R.string.count_in_off)
    else pluralStringResource(R.plurals.count_in_bars, bars, bars)

@Composable
private fun AudioMetronomeDialog(
    on: Boolean,
    onSet: (Boolean) -> Unit,
    onDismiss: () -> Unit,
) {
    // Both dismissing and the Done button call onDismiss. The switch already applied its change
    // through onSet, so nothing waits to be saved.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onDismiss) { Text(stringResource(R.string.sheet_done)) } },
        title = { Text(stringResource(R.string.audio_metronome)) },
        text = {
            Column {
                Text(stringResource(R.string.click_dialog_body))
                Spacer(Modifier.height(16.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The label follows the current value: on means the click runs through the
                    // take, off means the click plays during the count-in only.
                    Text(
                        stringResource(
                            if (on) R.string.click_through_take else R.string.click_count_in_only
                        ),
                        style = MaterialTheme.typography.bodyLarge,
                    )
                    Switch(
                        checked = on,
                        onCheckedChange = onSet,
                        colors = brandSwitchColors(),
                    )
                }
            }
        },
    )
}

@Composable
private fun TimeSignatureDialog(
    beatsPerBar: Int,
    onSetBeatsPerBar: (Int) -> Unit,
    onDismiss: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onDismiss) { Text(stringResource(R.string.sheet_done)) } },
        title = { Text(stringResource(R.string.time_signature)) },
        text = {
            Column(verticalArrangement = Arrangement.Center) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceAround,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Sends beatsPerBar ± 1 without clamping. At 1, minus sends 0, so any range
                    // limit belongs to onSetBeatsPerBar.
                    FilledTonalButton(onClick = { onSetBeatsPerBar(beatsPerBar - 1) }) { Text("−") }
                    // Shows the value passed in, so it changes only after the caller recomposes
                    // with the new count.
                    Text(
                        "$beatsPerBar",
                        style = MaterialTheme.typography.headlineMedium,
                        modifier = Modifier.padding(horizontal = 24.dp),
                    )
                    FilledTonalButton(onClick = { onSetBeatsPerBar(beatsPerBar + 1) }) { Text("+") }
                }
                Spacer(Modifier.height(12.dp))
                Text(
                    stringResource(R.string.beats_per_bar_note, beatsPerBar),
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        },
    )
}
