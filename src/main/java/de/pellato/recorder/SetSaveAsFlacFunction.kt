/*
 * Callback that forwards a Boolean flag to the view model's setSaveAsFlac.
 */
package de.pellato.recorder

internal class SetSaveAsFlacFunction(private val viewModel: RecorderViewModel) :
    (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) = viewModel.setSaveAsFlac(enabled)
}
