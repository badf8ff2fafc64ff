/*
 * Cleanup half of a resume/pause lifecycle effect. Holding the view model lets the pause or
 * dispose callback stop the tuner, so the tuner is not left running while paused.
 */
package de.pellato.recorder

import androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope

/** Stops the tuner when the lifecycle pauses or the effect is disposed. */
private class StopTunerOnDispose(
    private val scope: LifecycleResumePauseEffectScope,
    private val viewModel: RecorderViewModel,
) : LifecyclePauseOrDisposeEffectResult {
    override fun runPauseOrOnDisposeEffect() {
        viewModel.stopTuner()
    }
}
