package de.pellato.recorder.storage

import android.net.Uri

/** One recording in the library folder; [bpm] comes from the file's comment, if it has one. */
data class Take(
    val uri: Uri,
    val name: String,
    val sizeBytes: Long,
    val modifiedAt: Long,
    val durationMs: Long,
    val bpm: Float?,
)
