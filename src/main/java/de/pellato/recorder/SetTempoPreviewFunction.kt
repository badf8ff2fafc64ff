/*
 * Callback that forwards a Boolean flag to the view model's setTempoPreview.
 */
package de.pellato.recorder

internal class SetTempoPreviewFunction(private val viewModel: RecorderViewModel) :
    (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) = viewModel.setTempoPreview(enabled)
}
