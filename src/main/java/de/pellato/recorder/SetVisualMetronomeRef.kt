/*
 * Wraps setVisualMetronome so a Boolean flag can be passed as a function.
 */
package de.pellato.recorder

private class SetVisualMetronomeRef(private val viewModel: RecorderViewModel) : Function1<Boolean, Unit> {
    override fun invoke(on: Boolean) {
        viewModel.setVisualMetronome(on)
    }
}
