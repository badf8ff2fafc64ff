package de.pellato.recorder.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import de.pellato.recorder.R

private fun isEditing(state: MutableState<Boolean>) = state.value
private fun setEditing(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun tempoText(state: MutableState<String>) = state.value
private fun dismissRequested(state: MutableState<Boolean>) = state.value
private fun setDismissRequested(state: MutableState<Boolean>, value: Boolean) { state.value = value }

/**
 * Edit mode always closes here, even when the text is empty and so nothing is committed.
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
    // An open edit is committed before the dismiss report and before leaving, so a typed tempo is
    // not lost when the dialog closes.
    if (isEditing(editing)) commitTempo(onCommit, text, editing)
    // The flag is cleared before onDismiss runs, so a request is reported only once, and always as
    // false.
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
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
            // Any open edit is committed and closed before the step is applied.
            OutlinedButton(onClick = { if (isEditing(editing)) commitTempo(onChange, text, editing); onChange(tempo - 1) }, shape = controlShape) { RepeatIcon(Icons.Default.Remove) }
            if (isEditing(editing)) {
                // The field keeps only digits, at most three, so parsing gives a value in 0..999,
                // or nothing when the field is empty. The value is not limited to the slider's
                // range.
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
                // Tapping the value copies the current tempo into the field before edit mode
                // opens, so the field never shows stale text.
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
            // Same order as the minus button: commit and close any edit, then step.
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
