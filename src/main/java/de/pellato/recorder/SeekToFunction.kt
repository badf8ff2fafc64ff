/*
 * Forwards a position in milliseconds to RecorderViewModel.seekTo without clamping or validating
 * it.
 */
package de.pellato.recorder

internal class SeekToFunction(private val viewModel: RecorderViewModel) : (Long) -> Unit {
    override fun invoke(ms: Long) = viewModel.seekTo(ms)
}
