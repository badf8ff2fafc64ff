package de.pellato.recorder.storage

import android.net.Uri

/** One folder shown when browsing the library. */
data class Folder(val uri: Uri, val name: String)
