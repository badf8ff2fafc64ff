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
import de.pellato.recorder.R
import de.pellato.recorder.Settings
import de.pellato.recorder.audio.RecordPhase
import de.pellato.recorder.audio.RecorderState
import kotlin.ranges.coerceAtLeast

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
    // rememberSaveable keeps the open dialog across configuration changes such as rotation.
    var showSaveDialog by rememberSaveable { mutableStateOf(false) }
    // The partly typed name is kept across configuration changes, along with the dialog state.
    var saveName by rememberSaveable { mutableStateOf("") }

    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(horizontal = 20.dp, vertical = 12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Status line + timer
        when (state.phase) {
            // While idle the status area shows only an error, if there is one, and is empty
            // otherwise.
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
                // This branch covers RECORDING and PAUSED. Only RECORDING counts as live and tints
                // the timer with the record colour.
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

        // weight(1f) gives the waveform all height left over after the status line and the
        // controls.
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .padding(vertical = 16.dp),
            contentAlignment = Alignment.Center,
        ) {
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
                // The wordmark is limited to about half the width so the waveform rail stays
                // visible on both sides.
                TitleWordmark(Modifier.fillMaxWidth(0.52f))
            }
            if (state.phase == RecordPhase.COUNT_IN) {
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
                TakeSettings(
                    settings = settings,
                    onSetBpm = onSetBpm,
                    onSetCountInBars = onSetCountInBars,
                    onSetBeatsPerBar = onSetBeatsPerBar,
                    onSetVisualMetronome = onSetVisualMetronome,
                    onSetAudioMetronome = onSetAudioMetronome,
                    onSetTempoPreview = onSetTempoPreview,
                    onStartLevelTest = onStartLevelTest,
                )
                Spacer(Modifier.height(16.dp))
                // Recording needs a chosen folder, so the button stays disabled while folderLabel
                // is null.
                BigButton(
                    label = stringResource(R.string.action_record),
                    icon = Icons.Default.Mic,
                    onClick = onRecord,
                    color = MaterialTheme.colorScheme.recordBand,
                    enabled = folderLabel != null,
                    onLongClick = onStartLevelTest,
                )
                // The folder chooser appears only in the one case that disables the record button.
                if (folderLabel == null) {
                    TextButton(onClick = onChooseFolder) {
                        Text(stringResource(R.string.label_choose_folder))
                    }
                }
            }

            RecordPhase.COUNT_IN -> {
                // Cancelling the count-in reuses onDiscard, since no audio has been kept yet.
                BigButton(
                    label = stringResource(R.string.action_cancel),
                    icon = null,
                    onClick = onDiscard,
                    primary = true,
                )
            }

            RecordPhase.RECORDING -> {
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
                BigButton(
                    label = stringResource(R.string.action_save),
                    icon = Icons.Default.Save,
                    onClick = {
                        val defaultName = defaultName()
                        if (settings.promptForFilename) {
                            // Pre-fill the editable name with the default, so the dialog opens on
                            // it and the user only edits if needed.
                            saveName = defaultName
                            showSaveDialog = true
                        } else onSave(defaultName)
                    },
                    enabled = state.hasTake,
                )
                Spacer(Modifier.height(12.dp))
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
            Spacer(Modifier.height(14.dp))
            val inCountIn = state.phase == RecordPhase.COUNT_IN
            // In the count-in the dots only run once the count-in has settled. Until then they are
            // shown but inactive.
            val running = (inCountIn && state.countInSettled) ||
                state.phase == RecordPhase.RECORDING
            BeatDots(
                position = rememberBeatPosition(
                    offsetMs = if (inCountIn) -state.countInRemainingMs else state.elapsedMs,
                    running = running,
                    bpm = settings.bpm,
                ),
                beatsPerBar = settings.beatsPerBar,
                active = running,
            )
        }
    }

    // Level test dialog while a test is in progress.
    if (levelTest != null) {
        LevelTestDialog(
            test = levelTest,
            onRestart = onRestartLevelTest,
            onAccept = onAcceptLevelTest,
            onStop = onStopLevelTest,
        )
    }

    // Save-name dialog (only when the setting asks for it)
    if (showSaveDialog) {
        SaveDialog(
            name = saveName,
            folderLabel = folderLabel.orEmpty(),
            elapsedMs = state.elapsedMs,
            onNameChange = { saveName = it },
            onSave = {
                showSaveDialog = false
                onSave(saveName)
            },
            onDismiss = { showSaveDialog = false },
        )
    }
}
