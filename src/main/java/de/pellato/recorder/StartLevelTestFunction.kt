/*
 * No-argument callback that calls startLevelTest on the held view model.
 */
package de.pellato.recorder

internal class StartLevelTestFunction(private val viewModel: RecorderViewModel) :
    () -> Unit {
    override fun invoke() = viewModel.startLevelTest()
}
