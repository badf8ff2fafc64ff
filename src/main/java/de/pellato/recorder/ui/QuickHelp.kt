/*
 * Shows a quick-help alert with a title, body and one dismiss button from string resources, and
 * renders a help entry as a small heading over dimmed body text.
 */
package de.pellato.recorder.ui

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import de.pellato.recorder.R

@Composable
fun QuickHelpDialog(onDismiss: () -> Unit) {
    // Dismissing from outside and pressing the button both call onDismiss, so the caller must stop
    // composing the dialog there.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.quick_help_title)) },
        text = { Text(stringResource(R.string.quick_help_text)) },
        confirmButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.quick_help_dismiss)) } },
    )
}

@Composable
private fun HelpItem(@StringRes title: Int, @StringRes body: Int) {
    Column {
        Text(stringResource(title), style = MaterialTheme.typography.titleSmall)
        Text(
            text = stringResource(body),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f),
        )
    }
}
