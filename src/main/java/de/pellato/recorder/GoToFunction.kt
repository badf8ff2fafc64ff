/*
 * Forwards a page index to RecorderViewModel.goTo unchanged, with no range check here.
 */
package de.pellato.recorder

internal class GoToFunction(private val viewModel: RecorderViewModel) : (Int) -> Unit {
    override fun invoke(pageIndex: Int) = viewModel.goTo(pageIndex)
}
