/*
 * Passes an Int to setCountInBars as it is; this wrapper clamps nothing.
 */
package de.pellato.recorder

private class SetCountInBarsRef(private val viewModel: RecorderViewModel) : Function1<Int, Unit> {
    override fun invoke(value: Int) {
        viewModel.setCountInBars(value)
    }
}
