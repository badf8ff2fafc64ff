/*
 * Resets the folder prompt's dismissed flag to false whenever the library root is present again.
 */
package de.pellato.recorder

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

internal fun folderPromptEffect(
    library: State<LibraryState>,
    folderPromptDismissed: MutableState<Boolean>,
) {
    if (!library.value.rootMissing) folderPromptDismissed.value = false
}
