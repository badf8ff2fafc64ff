/*
 * Exposes RecorderViewModel.deleteDocument as a (Uri) -> Unit value and forwards the Uri directly.
 */
package de.pellato.recorder

import android.net.Uri

internal class DeleteDocumentFunction(private val viewModel: RecorderViewModel) : (Uri) -> Unit {
    override fun invoke(uri: Uri) = viewModel.deleteDocument(uri)
}
