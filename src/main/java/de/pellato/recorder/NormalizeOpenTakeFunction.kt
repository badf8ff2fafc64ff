package de.pellato.recorder

import de.pellato.recorder.audio.AudioFormat
import de.pellato.recorder.audio.NormalizeMode

/**
 * Mode, copy flag and copy format keep their order; none are checked here.
 */
internal class NormalizeOpenTakeFunction(private val viewModel: RecorderViewModel) : (NormalizeMode, Boolean, AudioFormat) -> Unit {
    override fun invoke(mode: NormalizeMode, writeCopy: Boolean, copyAs: AudioFormat) = viewModel.normalizeOpenTake(mode, writeCopy, copyAs)
}
