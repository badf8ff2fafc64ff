/*
 * Shows a long snackbar about the denied microphone permission and opens the app's system details
 * settings page only if the user taps the action.
 */
package de.pellato.recorder

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult

/** Mikrofon-Berechtigung verweigert: Snackbar mit Sprung in die App-Einstellungen. */
internal suspend fun showMicPermissionDenied(snackbar: SnackbarHostState, micDeniedText: String, openSettingsText: String, context: Context) {
    // Suspends until the snackbar is dismissed or its action is pressed, so the result is known
    // before the settings page can open.
    val result = snackbar.showSnackbar(
        message = micDeniedText,
        actionLabel = openSettingsText,
        duration = SnackbarDuration.Long,
    )
    // The cast requires context to be an Activity, and the package URI built from its package name
    // targets this app's own settings entry.
    if (result == SnackbarResult.ActionPerformed) {
        (context as Activity).startActivity(
            Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.packageName, null),
            )
        )
    }
}
