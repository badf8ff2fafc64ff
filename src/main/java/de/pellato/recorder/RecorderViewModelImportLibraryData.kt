/*
 * Reads a document's bytes as UTF-8 text and parses them into library data, or null.
 */
package de.pellato.recorder

import android.net.Uri

import de.pellato.recorder.storage.LibraryData

internal suspend fun RecorderViewModel.importLibraryData(src: Uri): LibraryData? {
    // A read failure or missing stream gives null text, so parsing is skipped.
    val text = runCatching {
        resolver.openInputStream(src)?.use { it.readBytes().decodeToString() }
    }.getOrNull()
    return text?.let(LibraryData::fromJson)
}
