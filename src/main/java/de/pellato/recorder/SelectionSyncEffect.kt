/*
 * Keeps the selection consistent with the library. On the library screen with a listing, it keeps
 * only the URIs still listed as folders or takes. Elsewhere, or without a listing, it empties the
 * selection.
 */
package de.pellato.recorder

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

internal fun selectionSyncEffect(
    library: State<LibraryState>,
    screen: MutableState<Screen>,
    selection: MutableState<Set<String>>,
) {
    val listing = library.value.listing
    selection.value =
        if (screen.value == Screen.LIBRARY && listing != null) {
            selection.value.intersect(
                (listing.folders.map { it.uri.toString() } +
                    listing.takes.map { it.uri.toString() }).toSet(),
            )
        } else {
            emptySet()
        }
}
