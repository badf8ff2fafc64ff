/*
 * Shows the pending message, if any, as a snackbar, then clears it in the view model after the
 * snackbar is dismissed.
 */
package de.pellato.recorder

import android.content.res.Resources
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.State

internal suspend fun snackbarMessageEffect(
    message: State<Message?>,
    snackbar: SnackbarHostState,
    resources: Resources,
    vm: RecorderViewModel,
) {
    val current = message.value ?: return
    snackbar.showSnackbar(current.resolve(resources))
    vm.clearMessage()
}
