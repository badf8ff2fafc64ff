/*
 * Holds a folder navigation path with listing and loading flags, and treats the last path entry as
 * the current folder.
 */
package de.pellato.recorder

import de.pellato.recorder.storage.Folder
import de.pellato.recorder.storage.Listing

data class LibraryState(
    val path: List<Folder> = emptyList(),
    val listing: Listing? = null,
    val loading: Boolean = false,
    val rootMissing: Boolean = false,
    val rootWasSet: Boolean = false,
) {
    val current: Folder? get() = path.lastOrNull()
    /**
     * Going up needs at least two entries, so the first folder is never left; an empty path has no
     * current folder.
     */
    val canGoUp: Boolean get() = path.size > 1
}
