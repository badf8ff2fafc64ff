/*
 * Creates a new audio document in a tree folder, streams the caller's bytes into it on the IO
 * dispatcher, and reports the outcome as a Result. Failures to create, open or write all become
 * failed results. After a failed write, the half-written document is deleted.
 */
package de.pellato.recorder.storage

import android.net.Uri
import android.provider.DocumentsContract
import de.pellato.recorder.audio.AudioFormat
import java.io.OutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Create a `.[format.extension]` take under [folder] via the streaming write, deleting the
 * document again if writing fails. The name gets the extension appended if it doesn't already
 * carry it. Failures come back as a failed [Result] rather than being thrown.
 */
internal suspend fun RecordingStore.writeTakeResult(
    format: AudioFormat,
    name: String,
    folder: Uri,
    write: (OutputStream) -> Unit,
): Result<Take> = withContext(Dispatchers.IO) {
    val ext = ".${format.extension}"
    // A name that already ends in the extension, in any letter case, is kept as it is; any other
    // name gets the extension appended.
    val fileName = if (name.endsWith(ext, ignoreCase = true)) name else "$name$ext"
    val uri = runCatching {
        DocumentsContract.createDocument(resolver, folder, format.mime, fileName)
    }.getOrNull() ?: return@withContext Result.failure(StorageException(StorageFailure.CANNOT_CREATE_FILE))
    runCatching {
        resolver.openOutputStream(uri, "w").use { out ->
            if (out == null) throw StorageException(StorageFailure.CANNOT_OPEN_NEW_FILE)
            write(out)
        }
    }.onFailure {
        // Errors from the delete are ignored, so the caller sees the original write failure.
        runCatching { DocumentsContract.deleteDocument(resolver, uri) }
        return@withContext Result.failure(it)
    }
    // If describe can't read the new document back, a Take is built from the uri, the file name
    // and the current time, with the other values zero or null.
    Result.success(
        describe(uri)
            ?: Take(uri, fileName, 0L, System.currentTimeMillis(), 0L, null),
    )
}
