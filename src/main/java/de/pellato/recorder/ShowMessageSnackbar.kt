package de.pellato.recorder

import androidx.compose.material3.SnackbarHostState

/** Shows the ViewModel's pending message in a snackbar, then clears it. */
private suspend fun showMessageSnackbar(
    messageState: androidx.compose.runtime.State<Message?>,
    snackbar: SnackbarHostState,
    resources: android.content.res.Resources,
    vm: RecorderViewModel,
) {
    val message = messageState.value
    if (message != null) {
        // showSnackbar suspends until the snackbar is dismissed, so the message is cleared only
        // afterwards.
        snackbar.showSnackbar(message.resolve(resources))
        vm.clearMessage()
    }
}
