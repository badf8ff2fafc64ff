package de.pellato.recorder.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import de.pellato.recorder.LevelTest

@Composable
private fun TempoPreviewButton(onPreview: (Boolean) -> Unit, preview: MutableState<Boolean>) {
    // The label always matches the current preview state, and each click flips it.
    TextButton(onClick = { togglePreview(onPreview, preview) }) {
        Text(stringResource(
            if (preview.value) de.pellato.recorder.R.string.tempo_preview_on
            else de.pellato.recorder.R.string.tempo_preview_off
        ))
    }
}

// Flips the preview state and reports the new value.
private fun togglePreview(onPreview: (Boolean) -> Unit, preview: MutableState<Boolean>) {
    // The state is flipped before the callback runs, so onPreview always receives the new value
    // rather than the old one.
    preview.value = !preview.value
    onPreview(preview.value)
}

@Composable
private fun TempoConfirmButton(
    onConfirm: () -> Unit
) {
    TextButton(
        onClick = onConfirm,
        content = `ComposableSingletons$RecordScreenKt`.`lambda$1672172478`
    )
}

@Composable
private fun SaveDialog(
    name: String,
    folderLabel: String,
    durationMs: Long,
    onName: (String) -> Unit,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit
) {
    // A request to close the dialog is handled exactly like the dismiss button.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = onConfirm,
                content = `ComposableSingletons$RecordScreenKt`.`lambda$-1679417806`
            )
        },
        dismissButton = {
            TextButton(
                onClick = onDismiss,
                content = `ComposableSingletons$RecordScreenKt`.`lambda$-1261529104`
            )
        },
        title = `ComposableSingletons$RecordScreenKt`.`lambda$430525387`,
        text = {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The field shows only what the caller stores, so onName must write the text back
                // or typing will not appear.
                OutlinedTextField(
                    value = name,
                    onValueChange = onName,
                    label = `ComposableSingletons$RecordScreenKt`.`lambda$240525338`,
                    singleLine = true,
                    shape = controlShape
                )
                Spacer(Modifier.height(8.dp))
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
    // Read once so the confirm button and the dialog text show the same suggested gain.
    val suggestedGainDb = test.suggestedGainDb

    // Tapping outside and the dismiss button both call onDismiss, and the rerun action is offered
    // only inside the text.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            LevelTestConfirmButton(onAccept, suggestedGainDb)
        },
        dismissButton = {
            LevelTestDismissButton(onDismiss)
        },
        title = `ComposableSingletons$RecordScreenKt`.`lambda$-1838878473`,
        text = { LevelTestText(test, suggestedGainDb, onAgain) }
    )
}
