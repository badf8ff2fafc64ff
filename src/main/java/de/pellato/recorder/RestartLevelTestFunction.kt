/*
 * No-argument callback that calls restartLevelTest on the held view model.
 */
package de.pellato.recorder

internal class RestartLevelTestFunction(private val viewModel: RecorderViewModel) :
    () -> Unit {
    override fun invoke() = viewModel.restartLevelTest()
}
