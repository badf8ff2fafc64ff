/*
 * Forwards the chosen TunerDisplay to RecorderViewModel.setTunerDisplay as a single-argument
 * function value.
 */
package de.pellato.recorder

internal class SetTunerDisplayFunction(private val viewModel: RecorderViewModel) : (TunerDisplay) -> Unit {
    override fun invoke(mode: TunerDisplay) = viewModel.setTunerDisplay(mode)
}
