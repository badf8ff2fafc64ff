/*
 * Draws the recorder's main screen in Jetpack Compose: a status line, a live waveform area, a set
 * of buttons chosen by the recording phase, an optional beat display, and the settings row with
 * its dialogs. State flows down from RecorderState and Settings, and every user action flows back
 * up through callbacks. The screen itself keeps only small UI flags, such as which dialog is open,
 * the pending file name and the tempo text being typed. The tempo dialog's helper functions share
 * three MutableState objects owned by TempoDialog: the editing flag, the typed text and the
 * preview flag. Closing that dialog always commits any typed tempo first, then turns the preview
 * off, then dismisses.
 */
package de.pellato.recorder.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Replay
import androidx.compose.material.icons.filled.Save
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import de.pellato.recorder.LevelTest
import de.pellato.recorder.MAX_INPUT_GAIN_DB
import de.pellato.recorder.R
import de.pellato.recorder.Settings
import de.pellato.recorder.audio.RecordPhase
import de.pellato.recorder.audio.RecorderState
import kotlin.ranges.coerceAtLeast
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.remember
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Switch
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import java.util.Locale

/**
 * Apart from the save-dialog flag and the pending name, nothing is stored here. The controls shown
 * are chosen from state.phase, and every action is reported through one of the callbacks.
 */
@Composable
fun RecordScreen(
    state: RecorderState,
    settings: Settings,
    folderLabel: String?,
    onChooseFolder: () -> Unit,
    onRecord: () -> Unit,
    onFinish: () -> Unit,
    onRestart: () -> Unit,
    onDiscard: () -> Unit,
    onSave: (String) -> Unit,
    onSetBpm: (Int) -> Unit,
    onSetCountInBars: (Int) -> Unit,
    onSetBeatsPerBar: (Int) -> Unit,
    onSetVisualMetronome: (Boolean) -> Unit,
    onSetAudioMetronome: (Boolean) -> Unit,
    onSetTempoPreview: (Boolean) -> Unit,
    levelTest: LevelTest?,
    onStartLevelTest: () -> Unit,
    onRestartLevelTest: () -> Unit,
    onAcceptLevelTest: () -> Unit,
    onStopLevelTest: () -> Unit,
    /** Default filename for the take currently in progress. */
    defaultName: () -> String,
    modifier: Modifier = Modifier,
) {
    // rememberSaveable keeps the save dialog open, and the name typed into it, across
    // configuration changes such as rotation.
    var showSaveDialog by rememberSaveable { mutableStateOf(false) }
    var saveName by rememberSaveable { mutableStateOf("") }

    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(horizontal = 20.dp, vertical = 12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Status line + timer
        when (state.phase) {
            // While idle the status line shows only an error message, and shows nothing at all
            // when state.error is null.
            RecordPhase.IDLE -> state.error?.let {
                Text(
                    it,
                    color = MaterialTheme.colorScheme.record,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }

            // The count-in shows its own message instead of the timer.
            RecordPhase.COUNT_IN -> Text(
                stringResource(R.string.record_counting_in),
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f),
                style = MaterialTheme.typography.bodyMedium,
            )

            else -> {
                // Every phase other than IDLE and COUNT_IN lands in this branch. live separates
                // RECORDING, which is drawn in the record colour, from the others, which are
                // labelled as a ready take.
                val live = state.phase == RecordPhase.RECORDING
                Text(
                    formatDuration(state.elapsedMs, signed = true),
                    color = if (live) MaterialTheme.colorScheme.record else MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.displayMedium,
                )
                Text(
                    stringResource(if (live) R.string.record_recording else R.string.record_take_ready),
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f),
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }

        // The lookahead preview is only shown while idle.
        val showLookahead = settings.listenBeforeRecording &&
            state.phase == RecordPhase.IDLE

        // weight(1f) gives the waveform box all the height left over after the status line and the
        // controls below it.
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .padding(vertical = 16.dp),
            contentAlignment = Alignment.Center,
        ) {
            // The waveform is drawn in every phase. The recording, hasTake and lookahead flags
            // only change how it is drawn.
            LiveWaveform(
                level = state.level,
                recording = state.phase == RecordPhase.RECORDING,
                hasTake = state.hasTake,
                lookahead = showLookahead,
            modifier = Modifier.fillMaxSize(),
            )
            // The wordmark sits over the rail while idle, unless the lookahead
            // preview takes the space.
            if (state.phase == RecordPhase.IDLE && !showLookahead) {
                // The wordmark takes 52% of the box width, and TitleWordmark's aspect ratio sets
                // its height from that width.
                TitleWordmark(Modifier.fillMaxWidth(0.52f))
            }
            if (state.phase == RecordPhase.COUNT_IN) {
                // coerceAtLeast(1) keeps the count from reading 0 or less at the very end of the
                // count-in. A value of 0 is shown as "1".
                Text(
                    "${state.countInBeatsLeft.coerceAtLeast(1)}",
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.displayLarge,
                )
            }
        }

        Spacer(Modifier.height(20.dp))

        when (state.phase) {
            RecordPhase.IDLE -> {
                // The settings row appears only while idle, so tempo, count-in, metronome and gain
                // cannot be changed while a take is in progress.
                TakeSettings(
                    settings = settings,
                    onSetBpm = onSetBpm,
                    onSetCountInBars = onSetCountInBars,
                    onSetBeatsPerBar = onSetBeatsPerBar,
                    onSetVisualMetronome = onSetVisualMetronome,
                    onSetAudioMetronome = onSetAudioMetronome,
                    onSetTempoPreview = onSetTempoPreview,
                    onLevelTest = onStartLevelTest,
                )
                Spacer(Modifier.height(16.dp))
                // Recording stays disabled until a folder has been chosen, that is, until
                // folderLabel is non-null. A long press on the same button starts the level test
                // instead.
                BigButton(
                    label = stringResource(R.string.action_record),
                    icon = Icons.Default.Mic,
                    onClick = onRecord,
                    color = MaterialTheme.colorScheme.recordBand,
                    enabled = folderLabel != null,
                    onLongClick = onStartLevelTest,
                )
                // With no folder chosen, this link is the only way forward from the idle screen.
                if (folderLabel == null) {
                    TextButton(onClick = onChooseFolder) {
                        Text(stringResource(R.string.label_choose_folder))
                    }
                }
            }

            RecordPhase.COUNT_IN -> {
                // During the count-in the only button calls onDiscard, which drops the take before
                // any audio is recorded.
                BigButton(
                    label = stringResource(R.string.action_cancel),
                    icon = null,
                    onClick = onDiscard,
                    primary = true,
                )
            }

            RecordPhase.RECORDING -> {
                // Done calls onFinish, and the restart button below it calls onRestart. Both are
                // offered only while recording is live.
                BigButton(
                    label = stringResource(R.string.action_done),
                    icon = Icons.Default.Stop,
                    onClick = onFinish,
                )
                Spacer(Modifier.height(12.dp))
                BigButton(
                    label = stringResource(R.string.action_restart),
                    icon = Icons.Default.Replay,
                    onClick = onRestart,
                    primary = true,
                )
            }

            RecordPhase.PAUSED -> {
                // defaultName() is evaluated at click time, so it reflects the take now in
                // progress. When promptForFilename is set, the name seeds the dialog; otherwise
                // the take is saved at once under that name. The button is disabled while
                // state.hasTake is false.
                BigButton(
                    label = stringResource(R.string.action_save),
                    icon = Icons.Default.Save,
                    onClick = {
                        val defaultName = defaultName()
                        if (settings.promptForFilename) {
                            // The name is set before the dialog opens, so the text field appears
                            // already filled with the default and the user edits from there.
                            saveName = defaultName
                            showSaveDialog = true
                        } else onSave(defaultName)
                    },
                    enabled = state.hasTake,
                )
                Spacer(Modifier.height(12.dp))
                // Restart and discard split the row evenly, because each button has weight(1f).
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    BigButton(
                        label = stringResource(R.string.action_restart),
                        icon = Icons.Default.Replay,
                        onClick = onRestart,
                        modifier = Modifier.weight(1f),
                        primary = true,
                    )
                    BigButton(
                        label = stringResource(R.string.action_discard),
                        icon = null,
                        onClick = onDiscard,
                        modifier = Modifier.weight(1f),
                        primary = true,
                    )
                }
            }
        }

        // Visual metronome driven by the timer; during the count-in it runs
        // against the remaining count-in time.
        if (settings.visualMetronome && state.phase != RecordPhase.IDLE) {
            // Beat dots appear in every phase except IDLE, and only while the visual metronome is
            // on.
            Spacer(Modifier.height(14.dp))
            val inCountIn = state.phase == RecordPhase.COUNT_IN
            // The dots advance only once the count-in has settled, or while recording. In PAUSED
            // they stay visible but stopped.
            val running = (inCountIn && state.countInSettled) ||
                state.phase == RecordPhase.RECORDING
            // During the count-in the offset is negative. For example, 1500 ms of count-in left
            // gives -1500, so the position climbs toward zero, where the take begins. While
            // recording, the offset is the elapsed time.
            BeatDots(
                beats = rememberBeatPosition(
                    offsetMs = if (inCountIn) -state.countInRemainingMs else state.elapsedMs,
                    running = running,
                    bpm = settings.bpm,
                ),
                beatsPerBar = settings.beatsPerBar,
                running = running,
            )
        }
    }

    // Level test dialog while a test is in progress.
    if (levelTest != null) {
        // The dialog stays on screen for as long as levelTest is non-null. Its buttons only report
        // the choice back through the callbacks; nothing here hides the dialog.
        LevelTestDialog(
            test = levelTest,
            onAgain = onRestartLevelTest,
            onAccept = onAcceptLevelTest,
            onDismiss = onStopLevelTest,
        )
    }

    // Save-name dialog (only when the setting asks for it)
    if (showSaveDialog) {
        // Confirming clears the dialog flag first and then calls onSave with the name as edited.
        // Dismissing clears the flag without saving.
        SaveDialog(
            name = saveName,
            folderLabel = folderLabel.orEmpty(),
            durationMs = state.elapsedMs,
            onName = { saveName = it },
            onConfirm = {
                showSaveDialog = false
                onSave(saveName)
            },
            onDismiss = { showSaveDialog = false },
        )
    }
}


/**
 * Lays out four equal cells separated by dividers. A short tap does the common action, and a long
 * press on the count-in or metronome cell opens the less common dialog.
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
    // The count-in menu uses plain remember, not rememberSaveable, so it closes when the screen is
    // recreated while the three dialogs reopen.
    var countInMenu by remember { mutableStateOf(false) }
    var timeSigDialog by rememberSaveable { mutableStateOf(false) }
    var audioMetronomeDialog by rememberSaveable { mutableStateOf(false) }
    // IntrinsicSize.Min gives the row the height of its tallest cell, so children that fill the
    // height have a bounded size to fill.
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
        // The Box wraps the count-in cell so the dropdown menu anchors to that cell. The weight is
        // applied to the Box rather than to the cell.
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
                // The menu offers 0, 1 or 2 bars. countInLabel shows 0 as "off".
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
        // The value text covers all four combinations of the two metronome flags. A tap flips only
        // the visual metronome, and a long press opens the dialog for the audio click. The cell is
        // muted only when both flags are off.
        SettingCell(
            label = metronomeLabel,
            value = stringResource(
                when {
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
        // At 0 dB the cell shows the no-gain text and is muted; any other value is shown as a
        // boost with its dB number. Tapping the cell runs the level test rather than editing the
        // gain directly.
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
    // Each dialog is rendered only while its flag is true, and its onDismiss clears that same
    // flag.
    if (audioMetronomeDialog) {
        AudioMetronomeDialog(
            on = settings.audioMetronome,
            onSet = onSetAudioMetronome,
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
    if (timeSigDialog) {
        TimeSignatureDialog(
            beatsPerBar = settings.beatsPerBar,
            onSetBeatsPerBar = onSetBeatsPerBar,
            onDismiss = { timeSigDialog = false },
        )
    }
}


// Closes the open menu, then passes the picked value on.
private fun selectAndClose(
    onSelect: (Int) -> Unit,
    value: Int,
    expanded: MutableState<Boolean>,
) {
    // The menu flag is cleared before the value is reported, so the menu is already closed when
    // onSelect runs.
    expanded.value = false
    onSelect(value)
}

// Flips the visual metronome setting.
private fun toggleVisualMetronome(
    onSetVisualMetronome: (Boolean) -> Unit,
    settings: Settings,
) {
    // Reports the negation of the current setting; for example, false becomes true.
    onSetVisualMetronome(!settings.visualMetronome)
}

/**
 * A count of 0 uses the plain off text. Any other count is both the plural quantity and the format
 * argument; for example, 2 picks the form for 2 and fills in "2".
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
    // The switch reports straight through onSet, and this dialog holds no state of its own. The
    // Done button and a tap outside both call onDismiss.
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
                    // The label describes the current mode: when on, the click plays through the
                    // whole take; when off, it plays during the count-in only.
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
    // The minus and plus buttons pass beatsPerBar - 1 and beatsPerBar + 1 to the callback, with no
    // bounds applied here. The number shown changes only when the caller recomposes this dialog
    // with a new beatsPerBar.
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
                    FilledTonalButton(onClick = { onSetBeatsPerBar(beatsPerBar - 1) }) { Text("−") }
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


/**
 * These are thin accessors, so the tempo helpers read and write the MutableState objects that
 * TempoDialog creates, rather than copies of their values.
 */
private fun isEditing(state: MutableState<Boolean>) = state.value
private fun setEditing(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun tempoText(state: MutableState<String>) = state.value
private fun setTempoText(state: MutableState<String>, value: String) { state.value = value }
private fun dismissRequested(state: MutableState<Boolean>) = state.value
private fun setDismissRequested(state: MutableState<Boolean>, value: Boolean) { state.value = value }

/**
 * Empty or unparsable text leaves the tempo unchanged. For example, "" gives null and nothing is
 * reported, while "150" calls onCommit(150). Editing ends in both cases.
 */
private fun commitTempo(onCommit: (Int) -> Unit, text: MutableState<String>, editing: MutableState<Boolean>) {
    val parsed = tempoText(text).toIntOrNull()
    if (parsed != null) onCommit(parsed)
    setEditing(editing, false)
}

/**
 * Commit an in-progress tempo edit; if the flag is set, clear it and report false;
 * then leave.
 */
private fun leaveTempoDialog(
    editing: MutableState<Boolean>,
    text: MutableState<String>,
    dismissFlag: MutableState<Boolean>,
    onCommit: (Int) -> Unit,
    onLeave: () -> Unit,
    onDismiss: (Boolean) -> Unit,
) {
    // Committing first means a typed tempo that was never confirmed with the keyboard's Done
    // action is still applied when the dialog closes.
    if (isEditing(editing)) commitTempo(onCommit, text, editing)
    // In TempoDialog, dismissFlag is the preview state. Leaving therefore turns a running preview
    // off and reports false through onSetTempoPreview, and does nothing extra when the preview is
    // already off.
    if (dismissRequested(dismissFlag)) {
        setDismissRequested(dismissFlag, false); onDismiss(false)
    }
    onLeave()
}

/** Dialog body: tempo stepper with typed entry and a 40–240 slider. */
@Composable
private fun tempoDialogContent(
    tempo: Int,
    onChange: (Int) -> Unit,
    focusRequester: FocusRequester,
    editing: MutableState<Boolean>,
    text: MutableState<String>,
) {
    // The shown tempo always comes from the tempo parameter; the typed text exists only while
    // editing. Below the row, a slider covers 40 to 240, and dragging it ends editing without
    // parsing the text. It truncates the value, so 119.7 becomes 119.
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
            // The minus button commits any open edit first, which also leaves editing mode, and
            // then reports tempo - 1.
            OutlinedButton(onClick = { if (isEditing(editing)) commitTempo(onChange, text, editing); onChange(tempo - 1) }, shape = controlShape) { RepeatIcon(Icons.Default.Remove) }
            if (isEditing(editing)) {
                // Input keeps only digits and at most three of them. For example, "1a2b34" becomes
                // "123", so the field can hold up to 999; only the slider has a range.
                OutlinedTextField(
                    value = text.value,
                    onValueChange = { setTempoText(text, it.filter(Char::isDigit).take(3)) },
                    modifier = Modifier.width(128.dp).focusRequester(focusRequester),
                    textStyle = MaterialTheme.typography.headlineSmall.copy(textAlign = TextAlign.Center),
                    singleLine = true,
                    keyboardOptions = androidx.compose.foundation.text.KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Done),
                    keyboardActions = androidx.compose.foundation.text.KeyboardActions(onDone = { commitTempo(onChange, text, editing) }),
                    shape = controlShape,
                )
            } else {
                // Tapping the number enters editing mode, with the text seeded from the current
                // tempo so the field starts out matching what was displayed.
                Text(
                    stringResource(R.string.cell_tempo_value, tempo),
                    style = MaterialTheme.typography.headlineSmall, textAlign = TextAlign.Center,
                    color = MaterialTheme.colorScheme.primary,
                    modifier = Modifier.width(128.dp)
                        .clip(controlShape)
                        .clickable { setTempoText(text, tempo.toString()); setEditing(editing, true) }
                        .padding(vertical = 8.dp),
                )
            }
            // The plus button works like minus: it commits any open edit first, then reports tempo
            // + 1.
            OutlinedButton(onClick = { if (isEditing(editing)) commitTempo(onChange, text, editing); onChange(tempo + 1) }, shape = controlShape) { RepeatIcon(Icons.Default.Add) }
        }
        // Dimmed inactive track.
        Slider(
            value = tempo.toFloat(),
            onValueChange = { setEditing(editing, false); onChange(it.toInt()) },
            valueRange = 40f..240f,
            colors = SliderDefaults.colors(
                inactiveTrackColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.2f),
            ),
        )
    }
}


@Composable
private fun TempoPreviewButton(onPreview: (Boolean) -> Unit, preview: MutableState<Boolean>) {
    // The label follows preview.value, so it switches as soon as the toggle flips the state.
    TextButton(onClick = { togglePreview(onPreview, preview) }) {
        Text(stringResource(
            if (preview.value) de.pellato.recorder.R.string.tempo_preview_on
            else de.pellato.recorder.R.string.tempo_preview_off
        ))
    }
}

// Flips the preview state and reports the new value.
private fun togglePreview(onPreview: (Boolean) -> Unit, preview: MutableState<Boolean>) {
    // The state is flipped before the callback runs, so the callback receives the new value; for
    // example, false becomes true and onPreview(true) is called.
    preview.value = !preview.value
    onPreview(preview.value)
}

@Composable
private fun TempoConfirmButton(
    onConfirm: () -> Unit
) {
    TextButton(
        onClick = onConfirm,
        content = ComposableSingletonsRecordScreen.tempoDoneLabel
    )
}

/**
 * The dialog holds no state: the name belongs to the caller, each keystroke goes out through
 * onName, and the new text comes back in as name.
 */
@Composable
private fun SaveDialog(
    name: String,
    folderLabel: String,
    durationMs: Long,
    onName: (String) -> Unit,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = onConfirm,
                content = ComposableSingletonsRecordScreen.saveLabel
            )
        },
        dismissButton = {
            TextButton(
                onClick = onDismiss,
                content = ComposableSingletonsRecordScreen.saveCancelLabel
            )
        },
        title = ComposableSingletonsRecordScreen.saveTakeTitle,
        text = {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                OutlinedTextField(
                    value = name,
                    onValueChange = onName,
                    label = ComposableSingletonsRecordScreen.saveTakeNameLabel,
                    singleLine = true,
                    shape = controlShape
                )
                Spacer(Modifier.height(8.dp))
                // The detail line combines the duration, as formatted by formatDuration, with the
                // folder label.
                Text(
                    stringResource(
                        de.pellato.recorder.R.string.save_take_detail,
                        formatDuration(durationMs),
                        folderLabel
                    ),
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
    )
}

/** Shows the result of the guided level test with its suggested gain; offers to run it again or accept it. */
@Composable
private fun LevelTestDialog(
    test: LevelTest,
    onAgain: () -> Unit,
    onAccept: () -> Unit,
    onDismiss: () -> Unit
) {
    // suggestedGainDb is read once and passed to both the body and the confirm button, so the two
    // always show the same value.
    val suggestedGainDb = test.suggestedGainDb

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            LevelTestConfirmButton(onAccept, suggestedGainDb)
        },
        dismissButton = {
            LevelTestDismissButton(onDismiss)
        },
        title = ComposableSingletonsRecordScreen.levelTitle,
        text = { LevelTestContent(test, suggestedGainDb, onAgain) }
    )
}


@Composable
private fun LevelTestContent(test: LevelTest, suggestedGainDb: Int?, onRetest: () -> Unit) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(
            stringResource(R.string.level_body),
            style = MaterialTheme.typography.bodyMedium,
        )
        Spacer(Modifier.height(20.dp))
        // The meter is driven by test.heard.
        LevelMeter(test.heard)
        Spacer(Modifier.height(20.dp))
        // The peak is shown with no decimals in the default locale; for example, -12.4 is shown as
        // "-12". Until a peak exists, the listening message is shown instead.
        Text(
            test.peakDb?.let { stringResource(R.string.level_peak, "%.0f".format(Locale.getDefault(), it)) }
                ?: stringResource(R.string.level_listening),
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.titleMedium,
        )
        Spacer(Modifier.height(4.dp))
        // Suggested gain: none heard, already loud enough, too quiet to fix, or a usable boost
        Text(
            when {
                // Checks run in order, so null and 0 are handled before the MAX_INPUT_GAIN_DB
                // threshold is compared.
                suggestedGainDb == null -> stringResource(R.string.level_nothing_heard)
                suggestedGainDb == 0 -> stringResource(R.string.level_loud_enough)
                suggestedGainDb >= MAX_INPUT_GAIN_DB -> stringResource(R.string.level_very_quiet)
                else -> stringResource(R.string.level_quiet, suggestedGainDb)
            },
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f),
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodySmall,
        )
        // The retest link appears only after a peak has been measured.
        if (test.peakDb != null) {
            TextButton(onClick = onRetest) {
                Text(stringResource(R.string.level_retest))
            }
        }
    }
}

@Composable
private fun LevelTestConfirmButton(onClick: () -> Unit, suggestedGainDb: Int?) {
    // Confirming stays disabled until a gain has been worked out. A gain of 0 shows the keep-zero
    // label. Unlike the body text, gains of MAX_INPUT_GAIN_DB or more still show the record-at
    // label with that number.
    TextButton(onClick = onClick, enabled = suggestedGainDb != null) {
        // With null, the button shows the keep-zero text but stays disabled. With 0, it shows the
        // keep-zero text. With 8, it shows the record-at text filled with 8.
        Text(
            suggestedGainDb?.takeIf { it != 0 }?.let { stringResource(R.string.level_record_at, it) }
                ?: stringResource(R.string.level_keep_zero),
        )
    }
}

@Composable
private fun LevelTestDismissButton(onClick: () -> Unit) {
    TextButton(onClick = onClick) { Text(stringResource(R.string.level_cancel)) }
}

/** The title wordmark, drawn as a faint watermark. */
@Composable
private fun TitleWordmark(modifier: Modifier = Modifier) {
  // ContentScale.Fit inside a fixed 51:62 box keeps the drawable's proportions. An alpha of 0.16
  // makes it a faint watermark behind the waveform.
  Image(
    painter = painterResource(R.drawable.title_wordmark),
    contentDescription = null,
    modifier = modifier.aspectRatio(51f / 62f),
    contentScale = ContentScale.Fit,
    alpha = 0.16f,
  )
}

/** The tempo dialog: stepper, typed entry and slider, with a preview of the click. */
@Composable
private fun TempoDialog(
    bpm: Int,
    onSetBpm: (Int) -> Unit,
    onSetTempoPreview: (Boolean) -> Unit,
    onDismiss: () -> Unit,
) {
    // These states use plain remember, so the editing mode, the typed text and the preview reset
    // if the dialog is recreated, even though TakeSettings reopens the dialog itself.
    val editing = remember { mutableStateOf(false) }
    val text = remember { mutableStateOf("") }
    val preview = remember { mutableStateOf(false) }
    val focusRequester = remember { FocusRequester() }
    // The same leave lambda serves both the outside-tap dismiss and the Done button. Both paths
    // therefore commit a typed tempo and stop the preview before closing.
    val leave = { leaveTempoDialog(editing, text, preview, onSetBpm, onDismiss, onSetTempoPreview) }
    // The dismiss slot holds the preview toggle, not a cancel button, so every way of closing this
    // dialog goes through leave.
    AlertDialog(
        onDismissRequest = leave,
        confirmButton = { TempoConfirmButton(leave) },
        dismissButton = { TempoPreviewButton(onSetTempoPreview, preview) },
        title = ComposableSingletonsRecordScreen.tempoTitle,
        text = { tempoDialogContent(bpm, onSetBpm, focusRequester, editing, text) },
    )
}
