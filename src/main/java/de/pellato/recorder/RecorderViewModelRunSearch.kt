/*
 * Filters the folder's takes through the query, pairs each hit with its star key and publishes
 * that list as the current search results.
 */
package de.pellato.recorder

import de.pellato.recorder.storage.Folder

import kotlinx.coroutines.delay

/**
 * Runs a search in the folder. With [settle] set it waits briefly first (debounce);
 * only takes that have a star key end up in the results.
 */
internal suspend fun RecorderViewModel.runSearch(settle: Boolean, folder: Folder, query: TakeQuery) {
    if (settle) delay(200)
    // Reads the notes map once, so every match checks against the same snapshot.
    val notesIndex = _notes.value
    _searchResults.value =
        store.search(folder.uri) { query.matches(it, notesIndex[it]) }.mapNotNull { take ->
            starKey(take.uri)?.let { KeyedTake(take, it) }
        }
}
