/*
 * Turns trimOpenTake into a four-argument function; the two Float bounds, the flag and the format
 * pass through unchanged and in order.
 */
package de.pellato.recorder

import de.pellato.recorder.audio.AudioFormat

private class TrimOpenTakeRef(private val viewModel: RecorderViewModel) : Function4<Float, Float, Boolean, AudioFormat, Unit> {
    override fun invoke(startFrac: Float, endFrac: Float, writeCopy: Boolean, format: AudioFormat) {
        viewModel.trimOpenTake(startFrac, endFrac, writeCopy, format)
    }
}
