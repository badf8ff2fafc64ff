package de.pellato.recorder.storage

import android.net.Uri
import de.pellato.recorder.audio.AudioDecoder
import de.pellato.recorder.audio.AudioFormat
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Cuts the section between [startFrac] and [endFrac] (fractions of the
 * recording length) out of a take, as a new file.
 *
 * 16-bit WAV takes are cut straight from their PCM data. Other takes are
 * decoded first, which needs a target folder [copyInto]; without one they
 * fail with [StorageFailure.TRIM_WAV_ONLY].
 */
suspend fun RecordingStore.trim(
    take: Take,
    startFrac: Float,
    endFrac: Float,
    copyInto: Uri?,
    copyAs: AudioFormat,
): Result<Take> = withContext(Dispatchers.IO) {
    // Equal fractions select nothing and fail here too, not only reversed ones.
    if (endFrac <= startFrac) {
        return@withContext Result.failure(StorageException(StorageFailure.NOTHING_SELECTED))
    }
    // Headers that are not 16-bit, or lack a non-empty data chunk, fall through to the decode
    // path.
    val wav = readHeader(take.uri, take.sizeBytes)?.takeIf {
        it.bitsPerSample == 16 && it.dataStart >= 0 && it.dataBytes > 0
    }
    val baseName = take.name.substringBeforeLast('.')
    if (wav != null) {
        // Bytes-per-frame from the header's own layout, not assumed stereo.
        val bytesPerFrame = (wav.channels * wav.bitsPerSample / 8).coerceAtLeast(1)
        // Example: stereo 16-bit gives 2 * 16 / 8 = 4 bytes per frame. A null cut means the
        // selection is too short.
        val cut = cut(wav.dataBytes, bytesPerFrame, startFrac, endFrac)
            ?: return@withContext Result.failure(
                StorageException(StorageFailure.SELECTION_TOO_SHORT),
            )
        // No target folder → plain WAV.
        val format = if (copyInto == null) AudioFormat.WAV else copyAs
        writeTrimmed(take, copyInto, format) { sink ->
            writeCut(
                sink = sink,
                format = format,
                sampleRate = wav.sampleRate,
                channels = wav.channels,
                bits = wav.bitsPerSample,
                length = cut.bytes,
                bpm = take.bpm,
                name = baseName,
                gain = wav.gainDb ?: 0,
            ) { raw ->
                val input = resolver.openInputStream(take.uri)
                    ?: throw StorageException(StorageFailure.CANNOT_READ_FILE)
                input.use {
                    // dataStart is where PCM begins in the file, so the cut offset is added to it.
                    skipExactly(it, wav.dataStart + cut.offset)
                    copyExactly(it, raw, cut.bytes)
                }
            }
        }
    } else if (copyInto == null) {
        // Without a target folder a decoded take has nowhere to be encoded into.
        Result.failure(StorageException(StorageFailure.TRIM_WAV_ONLY))
    } else {
        // Other takes: decode to 16-bit PCM in the cache, slice the
        // region there, then encode it into the target format.
        // A decoder that returns false or throws both end as a failure.
        val tmp = File(appContext.cacheDir, "trim.pcm")
        // The NO_DECODER throw and any decoder exception are both caught here. The stream is
        // closed before tmp.length() is read, so buffered bytes are counted.
        val decoded = runCatching {
            tmp.outputStream().buffered(65536).use { out ->
                RecordingStore.MeasuringPcmWriter(out).also { m ->
                    if (!AudioDecoder.decode(appContext, take.uri, m)) {
                        throw StorageException(StorageFailure.NO_DECODER)
                    }
                }
            }
        }
        // The cache file is removed before every early return.
        val measure = decoded.getOrElse {
            tmp.delete()
            return@withContext Result.failure(it)
        }
        // Decoded PCM is 16-bit, so 2 bytes per channel: mono 2, stereo 4.
        val cut = cut(
            dataBytes = tmp.length(),
            bytesPerFrame = 2 * measure.channels.coerceAtLeast(1),
            startFrac = startFrac,
            endFrac = endFrac,
        )
        // A sample rate of zero or below cannot make a valid file, so it is reported like an empty
        // selection.
        if (cut == null || measure.sampleRate <= 0) {
            tmp.delete()
            return@withContext Result.failure(
                StorageException(StorageFailure.SELECTION_TOO_SHORT),
            )
        }
        val written = writeTrimmed(take, copyInto, copyAs) { sink ->
            writeCut(
                sink = sink,
                format = copyAs,
                sampleRate = measure.sampleRate,
                channels = measure.channels,
                bits = 16,
                length = cut.bytes,
                bpm = take.bpm,
                name = baseName,
                gain = recordedGain(take.uri),
            ) { raw ->
                tmp.inputStream().use {
                    skipExactly(it, cut.offset)
                    copyExactly(it, raw, cut.bytes)
                }
            }
        }
        // Removed once the write has returned, whether or not it succeeded.
        tmp.delete()
        written
    }
}
