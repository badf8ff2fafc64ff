/*
 * Forwards a document Uri and a new name, in that order, to RecorderViewModel.renameDocument
 * without checking the name.
 */
package de.pellato.recorder

import android.net.Uri

internal class RenameDocumentFunction(private val viewModel: RecorderViewModel) : (Uri, String) -> Unit {
    override fun invoke(uri: Uri, name: String) = viewModel.renameDocument(uri, name)
}
