package de.pellato.recorder.storage

import android.net.Uri

/** What one folder holds: its sub-folders and its takes. [error] set means unreadable. */
data class Listing(
    val folder: Uri,
    val folders: List<Folder> = emptyList(),
    val takes: List<Take> = emptyList(),
    val error: StorageFailure? = null,
)
