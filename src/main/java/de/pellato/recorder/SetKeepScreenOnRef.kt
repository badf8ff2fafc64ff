/*
 * Wraps the view model's keep-screen-on setter as a one-argument function object.
 */
package de.pellato.recorder

private class SetKeepScreenOnRef(private val viewModel: RecorderViewModel) : Function1<Boolean, Unit> {
    override fun invoke(on: Boolean) {
        viewModel.setKeepScreenOn(on)
    }
}
