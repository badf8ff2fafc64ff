package de.pellato.recorder.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import de.pellato.recorder.R
import de.pellato.recorder.TunerDisplay
import de.pellato.recorder.audio.TunerState
import de.pellato.recorder.audio.Tuning

/**
 * Tuner layout: the needle or strobe face sits in a [TunerFacePanel] window, a
 * fixed-height status line below it, and a row of [SettingCell]s along the bottom.
 * The mode cell is the needle↔strobe switch, the only live control; reference and
 * temperament are read-only. Blanked while a take, playback or an unavailable mic
 * keeps the tuner from being used.
 */
@Composable
fun TunerScreen(
    state: TunerState,
    display: TunerDisplay,
    onDisplayChange: (TunerDisplay) -> Unit,
    /** A take is being recorded. */
    takeInProgress: Boolean,
    /** Playback is running. */
    playbackInProgress: Boolean,
    modifier: Modifier = Modifier,
) {
    // A busy tuner is blanked and can't be tapped. Taps are swallowed (not just
    // visually dimmed), so neither the face nor the cells respond until it frees.
    val busy = takeInProgress || playbackInProgress || state.micUnavailable

    // Stacks the tuner content and, while busy, the blocking overlay in the same bounds.
    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        // The alpha dims the face and the settings strip together. The overlay lies outside this
        // Column, so its message stays at full opacity.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 20.dp, vertical = 12.dp)
                .alpha(if (busy) SilencedAlpha else 1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // weight(1f) hands the face all the height left after the fixed waiting line, the
            // spacer and the settings strip, so only the face grows or shrinks with the screen.
            TunerFacePanel(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .padding(vertical = 16.dp),
            ) {
                // Every display other than NEEDLE falls through to the strobe face.
                if (display == TunerDisplay.NEEDLE) {
                    NeedleTuner(
                        reading = state.reading,
                        modifier = Modifier.fillMaxSize(),
                    )
                } else {
                    StrobeTuner(
                        rings = state.rings,
                        reading = state.reading,
                        modifier = Modifier.fillMaxSize(),
                    )
                }
            }

            // Fixed-height line below the window, so the window's height never
            // depends on what's written here. Shown only while idle and no pitch
            // has been read yet.
            Box(
                modifier = Modifier.height(WaitingLineHeight),
                contentAlignment = Alignment.Center,
            ) {
                // Hidden while busy, because the overlay message takes its place. Once a reading
                // arrives the line empties but keeps its reserved height.
                if (!busy && state.reading == null) {
                    Text(
                        stringResource(R.string.tuner_waiting),
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        textAlign = TextAlign.Center,
                    )
                }
            }

            Spacer(modifier = Modifier.height(20.dp))

            // Settings strip
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(IntrinsicSize.Min),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Mode cell
                SettingCell(
                    label = stringResource(R.string.cell_display),
                    value = stringResource(
                        when (display) {
                            // No else branch, so adding a TunerDisplay value makes this exhaustive
                            // when fail to compile until it gets a label.
                            TunerDisplay.NEEDLE -> R.string.tuner_needle
                            TunerDisplay.STROBE -> R.string.tuner_strobe
                        }
                    ),
                    modifier = Modifier.weight(1f),
                    onClick = if (busy) null else {
                        {
                            // Flips to the other of the two displays, so two taps return to where
                            // it started. Only reachable while idle, because onClick is null when
                            // busy.
                            onDisplayChange(
                                if (display == TunerDisplay.NEEDLE) TunerDisplay.STROBE
                                else TunerDisplay.NEEDLE
                            )
                        }
                    },
                )
                CellDivider()

                // Bezugston cell
                SettingCell(
                    label = stringResource(R.string.cell_reference),
                    value = stringResource(
                        R.string.cell_reference_value,
                        String.format("%.0f", Tuning.A4_HZ),
                    ),
                    modifier = Modifier.weight(1f),
                    readOnly = true,
                )
                CellDivider()

                // Temperatur cell
                SettingCell(
                    label = stringResource(R.string.cell_temperament),
                    value = stringResource(R.string.cell_temperament_value),
                    modifier = Modifier.weight(1f),
                    readOnly = true,
                )
            }
        }

        // While busy the whole face is dimmed and untappable, with a single centred
        // status message on top of it: a take or playback outranks the bare
        // mic-busy fallback.
        if (busy) {
            // A no-ripple click swallows taps on the dimmed face and cells alike,
            // without triggering anything underneath.
            val noRipple = remember { MutableInteractionSource() }
            // Declared after the Column, so this overlay is drawn above it and receives taps
            // first. The empty click handler consumes them before the face or any cell sees them.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .clickable(
                        interactionSource = noRipple,
                        indication = null,
                        onClick = {},
                    )
                    .padding(horizontal = 32.dp),
                contentAlignment = Alignment.Center,
            ) {
                val message = stringResource(
                    when {
                        // Checked in order, so a take in progress wins over playback when both
                        // flags are set, and the mic message appears only when neither is.
                        takeInProgress -> R.string.tuner_busy_recording
                        playbackInProgress -> R.string.tuner_busy_playback
                        else -> R.string.tuner_mic_busy
                    }
                )
                // Clipped before the background is drawn, so the fill follows controlShape instead
                // of a plain rectangle.
                Text(
                    text = message,
                    modifier = Modifier
                        .clip(controlShape)
                        .background(MaterialTheme.colorScheme.surfaceVariant)
                        .padding(horizontal = 20.dp, vertical = 12.dp),
                    style = MaterialTheme.typography.titleMedium,
                    color = MaterialTheme.colorScheme.onSurface,
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
}

/** While silenced, dim the interactive content this far so the state reads at a glance. */
private const val SilencedAlpha = 0.25f

/**
 * The fixed height of the "nothing to show yet" line below the window. Reserving
 * it even while it's empty keeps the face's measured height independent of what's
 * in it.
 */
private val WaitingLineHeight = 24.dp
