/*
 * Writes library JSON as UTF-8 into a chosen document and reports whether it succeeded.
 */
package de.pellato.recorder

import android.net.Uri

internal suspend fun RecorderViewModel.exportLibraryOk(dest: Uri, json: String): Boolean =
    runCatching {
        // Mode "wt" truncates old content; a null stream throws, so the call returns false.
        val out = resolver.openOutputStream(dest, "wt")
            ?: error("no output stream for $dest")
        out.use { it.write(json.toByteArray(Charsets.UTF_8)) }
    }.isSuccess
