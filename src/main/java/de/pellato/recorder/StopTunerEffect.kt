package de.pellato.recorder

import androidx.compose.runtime.Composable
import androidx.lifecycle.compose.LifecycleResumeEffect

/**
 * Stoppt den Tuner, sobald App oder Screen pausiert oder verlassen werden.
 */
@Composable
internal fun StopTunerEffect(vm: RecorderViewModel) {
    // Keyed on Unit, so the stop runs on every pause and on leaving.
    LifecycleResumeEffect(Unit) {
        onPauseOrDispose { vm.stopTuner() }
    }
}
