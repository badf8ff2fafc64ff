package de.pellato.recorder.storage

import android.net.Uri
import android.provider.DocumentsContract
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Renames a document, keeping its extension, and returns the file's new
 * URI: a SAF rename can move a file to a new path, so the URI Android
 * returns is not necessarily the one we had. Blank names are ignored.
 */
suspend fun RecordingStore.rename(uri: Uri, newName: String): Uri? = withContext(Dispatchers.IO) {
    // Trimming first means a name of only spaces counts as blank and returns null.
    val name = newName.trim()
    if (name.isEmpty()) return@withContext null
    // Any exception from the rename becomes null, the same result as a blank name or a null return
    // from renameDocument.
    runCatching {
        DocumentsContract.renameDocument(
            resolver,
            uri,
            keepExtension(uri, name),
        )
    }.getOrNull()
}
