/*
 * Handles a pending shortcut request from the activity. It consumes the request, clears the
 * library selection, closes the drawer without animation and routes to the matching screen. Most
 * screen changes go through switchScreen, so an open take is closed when the player is left.
 */
package de.pellato.recorder

import androidx.compose.material3.DrawerState
import androidx.compose.material3.DrawerValue
import androidx.compose.runtime.MutableState
import de.pellato.recorder.ui.LibraryTab

internal suspend fun shortcutEffect(
    activity: MainActivity,
    drawerState: DrawerState,
    vm: RecorderViewModel,
    selection: MutableState<Set<String>>,
    screen: MutableState<Screen>,
    libraryTab: MutableState<LibraryTab>,
    playerReturn: MutableState<Screen>,
) {
    val request = activity.shortcut.value ?: return
    // The request is cleared before routing, so a rerun of the effect does not handle the same
    // request twice.
    activity.shortcut.value = null
    selection.value = emptySet()
    if (drawerState.isOpen) drawerState.snapTo(DrawerValue.Closed)
    when (request) {
        // If a last take opens, the player returns to the library. Otherwise the library is shown
        // when takes exist, and the record screen when there are none.
        Shortcut.LAST_TAKE -> vm.openLastTake(
            {
                playerReturn.value = Screen.LIBRARY
                screen.value = Screen.PLAYER
            },
            { hasTakes ->
                switchScreen(vm, screen, if (hasTakes) Screen.LIBRARY else Screen.RECORD)
            },
        )
        Shortcut.STARRED -> {
            libraryTab.value = LibraryTab.STARRED
            switchScreen(vm, screen, Screen.LIBRARY)
        }
        Shortcut.TUNER -> switchScreen(vm, screen, Screen.TUNER)
    }
}

// Closes the open take when leaving the player screen.
private fun switchScreen(vm: RecorderViewModel, screen: MutableState<Screen>, target: Screen) {
    if (screen.value == Screen.PLAYER) vm.closeTake()
    screen.value = target
}
