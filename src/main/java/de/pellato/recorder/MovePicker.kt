package de.pellato.recorder

import android.net.Uri

import de.pellato.recorder.storage.Folder

/**
 * Mehrere Aufnahmen in einen Ordner verschieben.
 */
data class MovePicker(
    val uris: List<Uri>,
    /** Root bis Ziel. */
    val path: List<Folder>,
    val folders: List<Folder> = emptyList(),
    val loading: Boolean = true,
) {
    /**
     * path must be non-empty; last() throws on an empty list.
     */
    val destination: Folder get() = path.last()
    /**
     * With only the root in path (size 1) there is nowhere up.
     */
    val canGoUp: Boolean get() = path.size > 1
}
