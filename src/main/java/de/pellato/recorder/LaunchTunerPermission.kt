/*
 * Launches the RECORD_AUDIO request only when both conditions hold: the tuner screen is shown and
 * the view model reports no mic permission. On any other screen this does nothing.
 */
package de.pellato.recorder

import android.Manifest

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

/** Opening the tuner triggers the mic permission prompt if needed. */
private fun launchTunerPermission(
    vm: RecorderViewModel,
    tunerPermission: ManagedActivityResultLauncher<String, Boolean>,
    screen: MutableState<Screen>,
) {
    if (screen.value == Screen.TUNER && !vm.hasMicPermission) {
        tunerPermission.launch(Manifest.permission.RECORD_AUDIO)
    }
}
