/*
 * Passes an Int to setBeatsPerBar as it is; this wrapper validates nothing.
 */
package de.pellato.recorder

private class SetBeatsPerBarRef(private val viewModel: RecorderViewModel) : Function1<Int, Unit> {
    override fun invoke(value: Int) {
        viewModel.setBeatsPerBar(value)
    }
}
