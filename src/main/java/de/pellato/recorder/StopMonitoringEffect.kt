package de.pellato.recorder

import androidx.compose.runtime.Composable
import androidx.lifecycle.compose.LifecycleResumeEffect
import de.pellato.recorder.audio.RecordPhase

/** Beim Pausieren oder Verlassen wird das Monitoring gestoppt. */
@Composable
internal fun StopMonitoringEffect(vm: RecorderViewModel) {
    // Keyed on Unit, so the stop runs on every pause and on leaving.
    LifecycleResumeEffect(Unit) {
        // Shown or resumed while idle: listens before recording when the setting asks for it.
        if (vm.settings.value.listenBeforeRecording && vm.recorder.value.phase == RecordPhase.IDLE && vm.hasMicPermission) vm.monitor()
        onPauseOrDispose { vm.stopMonitoring() }
    }
}
