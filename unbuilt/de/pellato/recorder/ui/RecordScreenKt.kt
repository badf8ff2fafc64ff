/*
 * Builds Compose pieces for two dialogs. One is a row of time-signature buttons that reports a new
 * choice through onSelect, and the other is a dismiss button. The private tempo dialog keeps its
 * typing, typed-text and preview flags in local remembered state. It hands these, with the
 * caller's callbacks, to helper composables for its confirm, dismiss, outside-dismiss and body
 * slots.
 */
package de.pellato.recorder.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import de.pellato.recorder.R

// Time signature choice dialog content and the tempo dialog.
@Composable
fun timeSignatureDialogLambda1(selected: Int, onSelect: (Int) -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Each of 3, 4 and 6 is formatted into a label such as "4/4" style text. A selected value
        // outside these three leaves all buttons outlined.
        listOf(3, 4, 6).forEach { beats ->
            val label = stringResource(R.string.time_signature_over_four, beats)
            if (selected == beats) {
                // The current choice is drawn filled with an empty click handler, so tapping it
                // again changes nothing.
                Button(onClick = {}, shape = controlShape, colors = brandButtonColors()) { Text(label) }
            } else {
                OutlinedButton(onClick = {
                    onSelect(beats)
                }, shape = controlShape) {
                    Text(label)
                }
            }
        }
    }
}

@Composable
fun timeSignatureDialogLambda0(onDismiss: () -> Unit) {
    TextButton(onClick = onDismiss) { timeSignatureDismissLabel() }
}

@Composable
private fun tempoDialog(
    bpm: Int,
    onSetBpm: (Int) -> Unit,
    onSetPreview: (Boolean) -> Unit,
    onDismiss: () -> Unit,
) {
    // These holders live only while the dialog stays in composition, so reopening it starts over
    // as not typing, with empty text and no preview.
    val typing = remember { mutableStateOf(false) }
    val typed = remember { mutableStateOf("") }
    val previewing = remember { mutableStateOf(false) }
    // The requester goes to the body composable, where the effect below uses it to focus the
    // field.
    val requester = remember { FocusRequester() }

    // Focus the input field once the user switches to typing a value.
    LaunchedEffect(typing.value) { if (typing.value) requester.requestFocus() }

    // Back presses and taps outside go to tempoDialogLeave, which receives the same state holders
    // as the confirm button.
    AlertDialog(
        onDismissRequest = { tempoDialogLeave(onSetPreview, onDismiss, typing, onSetBpm, typed, previewing) },
        confirmButton = { tempoDialogLambda12(onSetBpm, onSetPreview, onDismiss, typing, typed, previewing) },
        dismissButton = { tempoDialogLambda13(onSetPreview, previewing) },
        title = {
            tempoDialogTitle()
        },
        text = { tempoDialogLambda14(bpm, onSetBpm, requester, typing, typed) },
    )
}
