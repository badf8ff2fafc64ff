/*
 * Asks the audio decoder whether a take's audio at its URI can be decoded.
 */
package de.pellato.recorder

import android.app.Application

import de.pellato.recorder.audio.AudioDecoder
import de.pellato.recorder.storage.Take

internal suspend fun canDecodeTake(app: Application, take: Take): Boolean =
    AudioDecoder.canDecode(app, take.uri)
