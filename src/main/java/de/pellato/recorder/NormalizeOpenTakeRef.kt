/*
 * Packs normalizeOpenTake into a three-argument function object; the mode, the copy flag and
 * the format reach the view model unchanged and in the same order.
 */
package de.pellato.recorder

import de.pellato.recorder.audio.AudioFormat
import de.pellato.recorder.audio.NormalizeMode

private class NormalizeOpenTakeRef(private val viewModel: RecorderViewModel) : Function3<NormalizeMode, Boolean, AudioFormat, Unit> {
    override fun invoke(mode: NormalizeMode, writeCopy: Boolean, format: AudioFormat) {
        viewModel.normalizeOpenTake(mode, writeCopy, format)
    }
}
