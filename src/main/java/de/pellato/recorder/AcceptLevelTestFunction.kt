/*
 * No-argument callback that calls acceptLevelTest on the held view model.
 */
package de.pellato.recorder

internal class AcceptLevelTestFunction(private val viewModel: RecorderViewModel) :
    () -> Unit {
    override fun invoke() = viewModel.acceptLevelTest()
}
