/*
 * Writes LIBRARY into the shared screen state; the call never actually suspends.
 */
package de.pellato.recorder

import androidx.compose.runtime.MutableState

/** Wechselt auf den Library-Screen. */
internal suspend fun selectLibraryScreen(screen: MutableState<Screen>) {
    screen.value = Screen.LIBRARY
}
