package de.pellato.recorder

import androidx.compose.runtime.MutableState

/** Drops selected entries that are no longer in the current listing, and clears the selection
 *  entirely when not on the library screen. */
private suspend fun pruneSelection(
    libraryState: androidx.compose.runtime.State<LibraryState>,
    screen: MutableState<Screen>,
    selection: MutableState<Set<String>>,
) {
    val listing = libraryState.value.listing
    // Keys are uri strings of folders and takes; off LIBRARY or with no listing, alive is empty,
    // so everything is dropped.
    val alive =
        if (screen.value == Screen.LIBRARY && listing != null) {
            (listing.folders.map { it.uri.toString() } + listing.takes.map { it.uri.toString() }).toSet()
        } else {
            emptySet()
        }
    selection.value = selection.value.intersect(alive)
}
