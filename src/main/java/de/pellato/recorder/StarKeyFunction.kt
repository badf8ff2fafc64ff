/*
 * Returns the result of RecorderViewModel.starKey for a Uri unchanged, including a null result.
 */
package de.pellato.recorder

import android.net.Uri

internal class StarKeyFunction(private val viewModel: RecorderViewModel) : (Uri) -> String? {
    override fun invoke(uri: Uri): String? = viewModel.starKey(uri)
}
