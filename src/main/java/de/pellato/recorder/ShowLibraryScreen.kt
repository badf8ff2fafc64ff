/*
 * Writes the shared screen state; Compose readers of that MutableState then recompose.
 */
package de.pellato.recorder

import androidx.compose.runtime.MutableState

/** Switches back to the library screen. */
private fun showLibraryScreen(screen: MutableState<Screen>) {
    screen.value = Screen.LIBRARY
}
