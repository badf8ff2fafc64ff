/*
 * Passes the enabled flag straight to RecorderViewModel.setListenBeforeRecording as a (Boolean) ->
 * Unit value.
 */
package de.pellato.recorder

internal class SetListenBeforeRecordingFunction(private val viewModel: RecorderViewModel) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) = viewModel.setListenBeforeRecording(enabled)
}
