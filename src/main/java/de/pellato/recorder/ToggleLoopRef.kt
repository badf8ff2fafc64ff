/*
 * Presents the view model's argument-less toggleLoop as a Function0 object.
 */
package de.pellato.recorder

private class ToggleLoopRef(private val viewModel: RecorderViewModel) : Function0<Unit> {
    override fun invoke() {
        viewModel.toggleLoop()
    }
}
