/*
 * Forwards an Int to setBpm unchanged, with no range check here.
 */
package de.pellato.recorder

private class SetBpmRef(private val viewModel: RecorderViewModel) : Function1<Int, Unit> {
    override fun invoke(value: Int) {
        viewModel.setBpm(value)
    }
}
