/*
 * Forwards the trim bounds, copy flag and copy format to RecorderViewModel.trimOpenTake in the
 * same order.
 */
package de.pellato.recorder

import de.pellato.recorder.audio.AudioFormat

internal class TrimOpenTakeFunction(private val viewModel: RecorderViewModel) : (Float, Float, Boolean, AudioFormat) -> Unit {
    /**
     * startFrac and endFrac are passed as given, with no clamping or ordering check.
     */
    override fun invoke(startFrac: Float, endFrac: Float, writeCopy: Boolean, copyAs: AudioFormat) =
        viewModel.trimOpenTake(startFrac, endFrac, writeCopy, copyAs)
}
