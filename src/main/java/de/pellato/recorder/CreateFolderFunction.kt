/*
 * Wraps RecorderViewModel.createFolder as a (String) -> Unit value and forwards the name
 * unchanged.
 */
package de.pellato.recorder

internal class CreateFolderFunction(private val viewModel: RecorderViewModel) : (String) -> Unit {
    override fun invoke(name: String) = viewModel.createFolder(name)
}
