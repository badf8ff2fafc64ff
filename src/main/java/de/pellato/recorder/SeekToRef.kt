/*
 * Forwards a Long value to the view model's seekTo through a Function1 object.
 */
package de.pellato.recorder

private class SeekToRef(private val viewModel: RecorderViewModel) : Function1<Long, Unit> {
    override fun invoke(ms: Long) {
        viewModel.seekTo(ms)
    }
}
