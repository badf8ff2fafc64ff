/*
 * An activity that holds the latest shortcut as Compose state, asks the user for a recording
 * folder through a dialog, and shares takes with other apps. A new intent updates the shortcut
 * state only when Shortcut.of yields a value. Sharing builds a send intent whose type comes from a
 * chain of fallbacks and opens it through a chooser.
 */
package de.pellato.recorder

import android.content.Intent
import android.webkit.MimeTypeMap
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.res.stringResource
import de.pellato.recorder.audio.AudioFormat
import de.pellato.recorder.storage.Take

class MainActivity : AppCompatActivity() {

    /** The shortcut taken from the latest intent, kept as Compose state for the UI. */
    val shortcut = mutableStateOf<Shortcut?>(null)

    /**
     * Shortcuts reach a running activity here, not in [onCreate].
     * [setIntent] keeps [intent] in step for anything that re-reads it later.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        // A null result leaves the previous shortcut in place, so an intent that yields no
        // shortcut does not clear what the UI shows.
        Shortcut.of(this, intent)?.let { shortcut.value = it }
    }

    /** Asks for the folder the first time, and again if the one on file has gone missing. */
    @Composable
    private fun ChooseFolderDialog(hadFolder: Boolean, onChoose: () -> Unit, onDismiss: () -> Unit) {
        // The cancel button and a dismiss request both call onDismiss. The missing-folder body
        // puts the app name into its text.
        AlertDialog(
            onDismissRequest = onDismiss,
            confirmButton = { TextButton(onChoose) { Text(stringResource(R.string.folder_choose_app)) } },
            dismissButton = { TextButton(onDismiss) { Text(stringResource(R.string.folder_cancel)) } },
            title = {
                Text(
                    if (hadFolder) stringResource(R.string.folder_missing_title)
                    else stringResource(R.string.folder_choose_title),
                )
            },
            text = {
                Text(
                    if (hadFolder) stringResource(R.string.folder_missing_body, stringResource(R.string.app_name))
                    else stringResource(R.string.folder_choose_body),
                )
            },
        )
    }

    /** Hands a take to another app through the system share sheet, granting read access to its URI. */
    fun share(take: Take) {
        val intent = Intent(Intent.ACTION_SEND).apply {
            // For example, a take whose provider reports application/octet-stream is not treated
            // as audio, so its lowercased extension is matched against AudioFormat next.
            type = shareType(take)
            putExtra(Intent.EXTRA_STREAM, take.uri)
            // The read grant lets the receiving app open the content URI without holding its own
            // permission for it.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        // The chooser shows the share title and lets the user pick the target app.
        startActivity(Intent.createChooser(intent, getString(R.string.share_take_title)))
    }

    /**
     * The type to share as: the provider's type if it is audio, else the type of a known format
     * with the file's extension, else the platform's audio guess for it, else a generic audio type.
     */
    private fun shareType(take: Take): String =
        contentResolver.getType(take.uri)?.takeIf { it.startsWith("audio/") }
            ?: AudioFormat.entries.firstOrNull { it.extension == take.name.substringAfterLast('.', "").lowercase() }?.mime
            ?: MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(take.name.substringAfterLast('.', "").lowercase())
                ?.takeIf { it.startsWith("audio/") }
            ?: "audio/*"
}
