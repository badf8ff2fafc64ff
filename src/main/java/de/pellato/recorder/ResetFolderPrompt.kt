package de.pellato.recorder

import androidx.compose.runtime.MutableState

/** Once the root folder is valid again, allow the prompt to show again if it goes missing later. */
private suspend fun resetFolderPrompt(
    libraryState: androidx.compose.runtime.State<LibraryState>,
    folderPromptDismissed: MutableState<Boolean>,
) {
    // While the root is still missing, the dismissed flag keeps its value.
    if (!libraryState.value.rootMissing) folderPromptDismissed.value = false
}
