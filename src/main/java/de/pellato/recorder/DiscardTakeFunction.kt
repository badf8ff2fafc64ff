/*
 * Exposes RecorderViewModel.discardTake as a no-argument function and keeps only the view model
 * reference.
 */
package de.pellato.recorder

internal class DiscardTakeFunction(private val viewModel: RecorderViewModel) : () -> Unit {
    override fun invoke() = viewModel.discardTake()
}
