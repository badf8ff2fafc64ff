package de.pellato.recorder

import androidx.compose.runtime.Composable
import androidx.lifecycle.compose.LifecycleResumeEffect

/** Beim Pausieren oder Verlassen wird das Monitoring gestoppt. */
@Composable
internal fun StopMonitoringEffect(vm: RecorderViewModel) {
    // Keyed on Unit, so the stop runs on every pause and on leaving.
    LifecycleResumeEffect(Unit) {
        onPauseOrDispose { vm.stopMonitoring() }
    }
}
