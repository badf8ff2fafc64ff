/*
 * Opens a freshly saved take in the player through enterPlayer, then clears the saved marker so
 * the same take is not opened again.
 */
package de.pellato.recorder

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import de.pellato.recorder.storage.Take

internal fun justSavedEffect(
    justSaved: State<Take?>,
    vm: RecorderViewModel,
    screen: MutableState<Screen>,
    playerReturn: MutableState<Screen>,
) {
    val just = justSaved.value ?: return
    enterPlayer(vm, screen, playerReturn, just)
    vm.clearJustSaved()
}
