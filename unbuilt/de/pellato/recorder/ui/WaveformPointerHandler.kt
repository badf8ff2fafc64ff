/*
 * Turns pointer input on the waveform canvas into view changes by running a WaveformGesture for
 * each gesture. The companion helpers share one model: the visible window starts at the offset and
 * spans 1/zoom of the recording, so pixel x maps to offset + x / width / zoom.
 */
package de.pellato.recorder.ui

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.State
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlin.math.abs

/**
 * Interaction on the waveform canvas, all in one [awaitEachGesture]: scrubbing, pinch zoom,
 * panning, the scrollbar and the trim handles.
 */
internal class WaveformPointerHandler(
    private val haptic: HapticFeedback,
    private val onScrub: (Float) -> Unit,
    private val zoom: MutableFloatState,
    private val offset: MutableFloatState,
    private val currentSelection: State<ClosedFloatingPointRange<Float>?>,
    private val grabbed: State<() -> Unit>,
    private val onHandleDrag: (TrimEdge, Float) -> Unit,
    private val beatFrac: Float,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        val touchSlop = viewConfiguration.touchSlop
        // The touch sizes are converted with the scope's density so the gesture can compare them
        // directly with pointer positions in pixels.
        val handleTouchPx = HandleTouch.toPx()
        val scrollbarTouchPx = ScrollbarTouch.toPx()

        awaitEachGesture(WaveformGesture(
            scrollbarTouchPx, touchSlop, haptic, onScrub, zoom, this, offset,
            handleTouchPx, currentSelection, grabbed, onHandleDrag, beatFrac
        ))
    }

    internal companion object {
        /**
         * Keeps the window inside the recording: offset ranges over 0..1 - 1/zoom, e.g. 0..0.75 at
         * zoom 4 and only 0 at zoom 1.
         */
        private fun clampOffset(zoom: MutableFloatState, f: Float): Float =
            f.coerceIn(0f, (1f - 1f / waveformZoom(zoom)).coerceAtLeast(0f))

        fun xToFrac(scope: PointerInputScope, offset: MutableFloatState, zoom: MutableFloatState, f: Float): Float {
            val width = scope.size.width.toFloat()
            // Before layout the width is zero, and returning early avoids dividing by it.
            if (width <= 0f) return 0f
            return (waveformOffset(offset) + f / width / waveformZoom(zoom)).coerceIn(0f, 1f)
        }

        fun applyZoom(
            scope: PointerInputScope,
            zoom: MutableFloatState,
            offset: MutableFloatState,
            f: Float,
            f1: Float,
        ) {
            val width = scope.size.width.toFloat()
            if (width <= 0f) return
            val newZoom = (waveformZoom(zoom) * f).coerceIn(1f, 40f)
            // The anchor is the recording fraction under pixel f1, and the new offset keeps it
            // under that same pixel, e.g. width 1000, zoom 1, f1 500 and factor 2 give anchor 0.5
            // and offset 0.25.
            val anchor = waveformOffset(offset) + f1 / width / waveformZoom(zoom)
            setWaveformZoom(zoom, newZoom)
            setWaveformOffset(offset, clampOffset(zoom, anchor - (f1 / width) / newZoom))
        }

        fun applyPan(
            scope: PointerInputScope,
            offset: MutableFloatState,
            zoom: MutableFloatState,
            f: Float
        ) {
            val width = scope.size.width.toFloat()
            if (width <= 0f) return
            // Subtracting moves the content with the finger: dragging right by width / zoom pixels
            // shifts the window one full span earlier.
            setWaveformOffset(offset, clampOffset(zoom, waveformOffset(offset) - f / (width * waveformZoom(zoom))))
        }

        fun scrollTo(scope: PointerInputScope, zoom: MutableFloatState, offset: MutableFloatState, f: Float) {
            val width = scope.size.width.toFloat()
            if (width <= 0f) return
            // Centres the window on the scrollbar position, e.g. x 500 of 1000 at zoom 4 gives
            // offset 0.5 - 0.125 = 0.375.
            setWaveformOffset(offset, clampOffset(zoom, f / width - 1f / waveformZoom(zoom) / 2f))
        }

        fun handleNear(
            scope: PointerInputScope,
            f: Float,
            selection: State<ClosedFloatingPointRange<Float>?>,
            offset: MutableFloatState,
            zoom: MutableFloatState,
            f1: Float,
        ): TrimEdge? {
            val range = waveformSelection(selection) ?: return null
            val width = scope.size.width.toFloat()
            fun px(frac: Float) = (frac - waveformOffset(offset)) * width * waveformZoom(zoom)
            val dStart = abs(f1 - px(range.start))
            val dEnd = abs(f1 - px(range.endInclusive))
            return when {
                // An edge matches within f pixels. If both edges match, the nearer one wins and a
                // tie goes to START.
                dStart <= f && dStart <= dEnd -> TrimEdge.START
                dEnd <= f -> TrimEdge.END
                else -> null
            }
        }
    }
}
