/*
 * Forwards the whole Uri list to RecorderViewModel.startMove and passes empty lists on without
 * filtering them.
 */
package de.pellato.recorder

import android.net.Uri

internal class StartMoveFunction(private val viewModel: RecorderViewModel) : (List<Uri>) -> Unit {
    override fun invoke(uris: List<Uri>) = viewModel.startMove(uris)
}
