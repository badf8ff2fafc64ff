package de.pellato.recorder

import android.Manifest

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

/**
 * Steht der Screen auf dem Tuner und das Mikro ist noch nicht gewährt,
 * wird die Mikro-Berechtigung angefragt.
 */
internal suspend fun requestTunerPermission(
    vm: RecorderViewModel,
    tunerPermission: ManagedActivityResultLauncher<String, Boolean>,
    screen: MutableState<Screen>,
) {
    // Asks only on the tuner screen and only while the mic is ungranted, so a granted mic never
    // triggers a prompt.
    if (screen.value == Screen.TUNER && !vm.hasMicPermission) tunerPermission.launch(Manifest.permission.RECORD_AUDIO)
}
