package de.pellato.recorder

import android.app.Application
import android.media.MediaPlayer

import de.pellato.recorder.storage.Take

/**
 * Set the data source, prepare and (optionally) seek to [fromMs], then start playback. Returns
 * `false` when any of these steps fails.
 */
fun startPlayback(player: MediaPlayer, application: Application, take: Take, fromMs: Long): Boolean =
    runCatching {
        // runCatching turns any exception from these calls into a false result instead of
        // throwing.
        player.setDataSource(application, take.uri)
        player.prepare()
        // A zero or negative offset skips the seek, so playback starts from the beginning.
        if (fromMs > 0) player.seekTo(fromMs.toInt())
        player.start()
    }.isSuccess
