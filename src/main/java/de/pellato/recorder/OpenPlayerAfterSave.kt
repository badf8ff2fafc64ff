package de.pellato.recorder

import androidx.compose.runtime.MutableState

import de.pellato.recorder.storage.Take

/** After a new recording is saved, open the player on it automatically. */
private suspend fun openPlayerAfterSave(
    justSaved: androidx.compose.runtime.State<Take?>,
    vm: RecorderViewModel,
    screen: MutableState<Screen>,
    playerReturn: MutableState<Screen>,
) {
    val take = justSaved.value
    if (take != null) {
        enterPlayer(vm, screen, playerReturn, take)
        // Cleared after entering the player, so the same take does not reopen it on the next run.
        vm.clearJustSaved()
    }
}
