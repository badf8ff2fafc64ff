/*
 * No-argument callback that calls stopLevelTest on the held view model.
 */
package de.pellato.recorder

internal class StopLevelTestFunction(private val viewModel: RecorderViewModel) :
    () -> Unit {
    override fun invoke() = viewModel.stopLevelTest()
}
