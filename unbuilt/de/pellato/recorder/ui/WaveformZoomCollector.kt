package de.pellato.recorder.ui

import androidx.compose.runtime.MutableFloatState
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects the playback position and keeps the playhead inside the visible window while zoomed.
 */
internal class WaveformZoomCollector(
    private val zoom: MutableFloatState,
    private val offset: MutableFloatState,
) : FlowCollector<Float> {

    /** Follow the playhead, slightly back-shifted (10% of the window). */
    override suspend fun emit(fraction: Float) {
        // The visible window covers 1/zoom of the track, e.g. 0.25 at zoom 4.
        val spanFrac = 1f / waveformZoom(zoom)
        if (waveformZoom(zoom) > 1f &&
            (fraction < waveformOffset(offset) || fraction > waveformOffset(offset) + spanFrac)
        ) {
            // Clamped so the window stays inside the track: at zoom 4 with playhead 0.9, 0.875
            // becomes 0.75.
            setWaveformOffset(offset, (fraction - spanFrac * 0.1f).coerceIn(0f, (1f - spanFrac).coerceAtLeast(0f)))
        }
    }

}
