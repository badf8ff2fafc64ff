/*
 * Forwards a beats-per-bar count to RecorderViewModel.setBeatsPerBar and does not reject zero or
 * negative values.
 */
package de.pellato.recorder

internal class SetBeatsPerBarFunction(private val viewModel: RecorderViewModel) : (Int) -> Unit {
    override fun invoke(beats: Int) = viewModel.setBeatsPerBar(beats)
}
